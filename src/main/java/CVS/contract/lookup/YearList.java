package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.contract.YearCode;

/**
 * The year column of the contract lookup: the current year and the nine after it, so a single
 * digit year code names each one.
 */
class YearList extends SelectableList {
    private static final int YEARS = 10;

    private ObjectListModel years;

    public YearList(String name) {
        super(name);
        ObjectList list = new ObjectList(YEARS);
        int first = YearCode.current().getYear();
        for (int i = 0; i < YEARS; i++) {
            list.add(new YearCode(first + i));
        }
        this.years = new ObjectListModel(list.getView());
        list.release();
        setModel(this.years);
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        super.release();
        this.years.release();
    }

    public void selectYear(YearCode year) {
        selectValue(year);
    }
}
