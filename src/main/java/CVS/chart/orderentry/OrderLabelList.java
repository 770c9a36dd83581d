/*
 * Keeps OrderLabel objects in a list whose add, clear, size and get methods synchronize on this
 * instance. Clearing releases each label before emptying the list, and release clears the list and
 * then frees it.
 */
package CVS.chart.orderentry;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * Maintains a list of labels.
 *
 */

class OrderLabelList extends LifecycleObject {

    private ObjectList labels = new ObjectList(5);

    public OrderLabelList() {
    }

    @Override
    public void release() {
        // Returns early once isReleased2 reports true, so the labels are not released a second
        // time.
        if (isReleased2())
            return;

        clear();
        labels.release();

        super.release();
    }


    public synchronized void add(OrderLabel label) {
        labels.add(label);
    }

    public synchronized void clear() {
        // Each label is released here, so the list owns every label added to it.
        for (int i = 0; i < labels.size(); i++)
            ((OrderLabel) labels.get(i)).release();

        labels.clear();
    }

    public synchronized int size() {
        return labels.size();
    }

    public synchronized OrderLabel get(int index) {
        return (OrderLabel) labels.get(index);
    }

}
