/*
 * Offers completion popup entries for symbols that carry a quarter code, on top of the shared
 * popup base. Text is accepted once a quarter code is found anywhere in it, and it can be selected
 * only when that code ends the text. buildItems lists the option strategies that the quote handler
 * caches for the product before the code. Each strategy is converted to display form and kept when
 * its name starts with the typed text. Items sort by name, and the first one listed is taken as
 * the selection.
 */
package CVS.contracts;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.Alignment2;
import CVS.contract.Contract;
import CVS.contract.ContractPopupBase;
import CVS.contract.ExchangesData;
import CVS.contract.PopupSelectionMode;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.ProductCategory;
import CVS.quotes.ContractConverter;
import CVS.quotes.ServerAPI;

import javax.swing.text.JTextComponent;

public class QuarterAutoComplete
        extends
        ContractPopupBase {

    public QuarterAutoComplete(String title,
                               ProductCategory category,
                               JTextComponent form,
                               PopupSelectionMode mode,
                               Alignment2 al) {
        super(title, category, form, mode, al);
    }

    @Override
    protected int compareContracts(Contract f1, Contract f2) {
        // Plain case-sensitive String order of the names.
        return f1.getName().compareTo(f2.getName());
    }

    @Override
    protected ObjectList buildItems(String filter) {
        ObjectList items = new ObjectList();

        // findQuarterCodeIndex never returns 0, so q > 0 means a code was found; otherwise the
        // list stays empty. Example: "AB'Q325" gives q = 3, prefix "AB'" becomes "AB", and code
        // becomes "ABQ325".
        int q = QuarterContracts.findQuarterCodeIndex(filter);
        if (q > 0) {
            String code = filter;
            String prefix = filter.substring(0, q);
            // A quote before the quarter code is optional, so also match without it
            if (prefix.endsWith("'")) {
                prefix = prefix.substring(0, prefix.length() - 1);
                code = filter.substring(0, prefix.length()) + filter.substring(prefix.length() + 1);
            }

            Security sym = ExchangesData.getInstance().getProductById(prefix);

            Iterable<Strategy> options = (Iterable<Strategy>) ServerAPI.getInstance().getQuoteHandler().getOptions().getCache()
                    .getStrategiesForSymbol(sym);
            for (Strategy f : options) {
                // Names are compared in display form, so each strategy is converted before its
                // name is read.
                f = (Strategy) ContractConverter.toGui(f);
                String s = f.getName();
                if (s.startsWith(filter)) {
                    items.add(f);
                } else if (s.startsWith(code)) {
                    items.add(f);
                }
            }
        }
        return items;
    }

    @Override
    protected Contract findSelected(ObjectListView p) {
        return (Contract) p.first();
    }

    @Override
    public boolean isAccepted(String tested) {
        return QuarterContracts.findQuarterCodeIndex(tested) >= 0;
    }

    @Override
    public boolean canSelect(String mask) {
        int q = QuarterContracts.findQuarterCodeIndex(mask);
        if (q >= 0) {
            // The code is four characters ('Q', the quarter digit and two year digits), so it must
            // end the mask. For "AB'Q325" (length 7) q is 3 = 7 - 4, while "AB'Q325X" is rejected.
            if (q == mask.length() - 4) {
                return true;
            }
        }
        return false;
    }

}
