/*
 * Declares a contract field that passes its title with fixed arguments 2, true and false.
 */
package CVS.options.allmonths;

import CVS.contract.ContractField;

public class AllMonthsContentType extends ContractField {

    public AllMonthsContentType(String title) {
        super(title, 2, true, false);
    }

}
