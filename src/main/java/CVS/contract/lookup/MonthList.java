package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.quotes.ContractsApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

/**
 * The month column of the contract lookup: the months in which the selected symbols trade, in
 * calendar order, then month 13 (the symbol's cash/index contract). Selected months that are
 * still listed stay selected when the symbols change.
 */
class MonthList extends SelectableList {
    private ObjectListModel months;

    public MonthList(String name) {
        super(name);
        this.months = new ObjectListModel();
        setModel(this.months);
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        super.release();
        this.months.release();
    }

    /**
     * Lists the months of the given symbols (Security items).
     */
    public void setItems(ObjectListView symbols) {
        ObjectList kept = new ObjectList(getSelectedItems().size());
        kept.addAll(getSelectedItems());
        ObjectList found = new ObjectList(13);
        try {
            if (symbols != null && symbols.size() > 0) {
                ContractsApi api = ServiceLocator.getInstance().getContractsHandler();
                for (int i = 0; i < symbols.size(); i++) {
                    Security symbol = (Security) symbols.get(i);
                    if (symbol == null) {
                        continue;
                    }
                    ObjectListView contracts = api.getTradingMonths(symbol);
                    for (int j = 0; j < contracts.size(); j++) {
                        FutureMonthCode month = ((Contract) contracts.get(j)).getPricing();
                        if (month != null && month.getMonthNumber() != 13 && found.indexOfEqual(month) < 0) {
                            found.add(month);
                        }
                    }
                }
                sortByMonth(found);
                found.add(new FutureMonthCode(13));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "load months");
        }
        this.months.removeAllElements();
        this.months.addElements(found.getView());
        clearSelection();
        ObjectList still = new ObjectList(kept.size());
        for (int i = 0; i < kept.size(); i++) {
            if (found.indexOfEqual(kept.get(i)) >= 0) {
                still.add(kept.get(i));
            }
        }
        if (still.size() > 0) {
            setSelectedItems(still.getView());
        }
        still.release();
        found.release();
        kept.release();
    }

    public void selectMonth(FutureMonthCode month) {
        selectValue(month);
    }

    private static void sortByMonth(ObjectList list) {
        for (int i = 1; i < list.size(); i++) {
            FutureMonthCode month = (FutureMonthCode) list.get(i);
            int j = i - 1;
            while (j >= 0 && ((FutureMonthCode) list.get(j)).getMonthNumber() > month.getMonthNumber()) {
                list.set(list.get(j), j + 1);
                j--;
            }
            list.set(month, j + 1);
        }
    }
}
