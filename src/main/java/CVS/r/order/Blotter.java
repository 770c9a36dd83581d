/*
 * Collects orders in one growing list and counts additions in a version number. Callers read
 * entries back by index as Object and must check whether each is a CVSOrder or an Order. The
 * title, sort key, filter and view are only stored here for callers. toString passes the whole
 * blotter to OrderTextFormatter.describeOrderTree.
 */
package CVS.r.order;

import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import CVS.order.ContingencyType;
import CVS.order.OrderState;
import CVS.order.ReportType;
import CVS.order.text.OrderTextFormatter;

public class Blotter {

    /**
     * Holds CVSOrder and Order objects side by side in insertion order; nothing in this class
     * removes entries.
     */
    private ObjectList entries = new ObjectList();

    private String title;
    private ContingencyType sortKey;
    private int version;

    private OrderState filter;
    private ReportType view;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSortKey(ContingencyType key) {
        this.sortKey = key;
    }

    public ContingencyType getSortKey() {
        return sortKey;
    }

    public void setFilter(OrderState filter) {
        this.filter = filter;
    }

    public OrderState getFilter() {
        return filter;
    }

    public void setView(ReportType view) {
        this.view = view;
    }

    public ReportType getView() {
        return view;
    }

    public void addOrder(CVSOrder order) {
        entries.add(order);
        // Each add raises version by one, so a caller that saved getVersion can tell whether
        // entries were added since.
        this.version++;
    }

    public void addOrder(Order order) {
        entries.add(order);
        this.version++;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public int getVersion() {
        return this.version;
    }

    public Object getEntry(int index) {
        return entries.get(index);
    }

    @Override
    public String toString() {
        return OrderTextFormatter.describeOrderTree(this);
    }

}
