/*
 * A view over a TooltipBlock's list of ChartIndicatorRows that returns each row's indicator
 * instead of the row. first, last, indexOf and indexOfEqual all go through get, so they work on
 * indicators too.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class TooltipItemList extends ObjectListView {

    final TooltipBlock owner;

    public TooltipItemList(TooltipBlock _owner, ObjectList con) {
        super(con);
        if (_owner == null) throw new NullPointerException();
        owner = _owner;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public Object first() {
        // Goes through get, so it returns the first row's indicator.
        return get(0);
    }

    @Override
    public Object last() {
        return get(size() - 1);
    }

    @Override
    public Object get(int index) {
        ChartIndicatorRow row = (ChartIndicatorRow) super.get(index);
        return row.getIndicator();
    }

    @Override
    public int indexOf(Object object) {
        if (object == null) return -1;
        // Compares by identity against the indicators.
        for (int j = 0; j < size(); j++)
                if (get(j) == object) return j;
        return -1;
    }

    @Override
    public int indexOfEqual(Object object) {
        if (object == null) return -1;
        Object o;
        for (int j = 0; j < size(); j++) {
            o = get(j);
            // The search stops at the first row whose indicator is null and reports -1, even if a
            // later row matches.
            if (o == null) return -1;
            if (o.equals(object)) return j;
        }
        return -1;
    }

}
