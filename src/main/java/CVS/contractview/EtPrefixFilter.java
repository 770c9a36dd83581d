/*
 * Spread filter that accepts only option roots whose text form begins with "ET".
 */
package CVS.contractview;

import CVS.contract.OptionRoot;

import java.util.Objects;

class EtPrefixFilter implements SpreadFilter {

EtPrefixFilter(SettlementPanel thepanel)
{
    super();
    Objects.requireNonNull(thepanel);
}

@Override
public boolean accepts(OptionRoot root)
{
    return root.toString().startsWith("ET");
}

}
