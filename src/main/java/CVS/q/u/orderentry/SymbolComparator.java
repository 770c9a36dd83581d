/*
 * Orders Securities by the compareTo order of their getSymbol() values; the dialog argument is
 * only checked for null and is not kept.
 */
package CVS.q.u.orderentry;

import CVS.util.ObjectComparator;
import CVS.contract.Security;

import java.util.Objects;

class SymbolComparator implements ObjectComparator
{
    SymbolComparator(final ProductSelectionDialog psd)
    {
        
        Objects.<ProductSelectionDialog>requireNonNull(psd);
    }

    public int compareSymbols(Security obj1, Security obj2)
    {
        return obj1.getSymbol().compareTo(obj2.getSymbol());
    }

    @Override
    public int compare(Object obj1, Object obj2)
    {
        return compareSymbols((Security)obj1, (Security)obj2);
    }
}
