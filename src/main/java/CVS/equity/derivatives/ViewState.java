/*
 * Holds a snapshot of the derivatives view: the selected tab index and two lists in tab order, one
 * of excluded filter sets and one of built table models. ViewPanel fills it through the setters,
 * reads the lists back by position when restoring, and then releases it.
 */
package CVS.equity.derivatives;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class ViewState extends LifecycleObject {

    private int selectedTab;
    private ObjectList selections;
    private ObjectList chartStates;

    public ViewState() {
        super();
        this.selections = new ObjectList(1);
        this.chartStates = new ObjectList(1);
    }

    @Override
    protected void release() {
        // A second call returns at once, so the lists are released only once.
        if (isReleased2()) {
            return;
        }
        super.release();
        if (selections != null) {
            selections.release();
            selections = null;
        }
        if (chartStates != null) {
            chartStates.release();
            chartStates = null;
        }
        // After release the index is -1 and both lists are null.
        selectedTab = -1;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setSelections(ObjectList selections) {
        this.selections = selections;
    }

    public ObjectList getSelections() {
        return selections;
    }

    public void setChartStates(ObjectList chartStates) {
        this.chartStates = chartStates;
    }

    public ObjectList getChartStates() {
        return chartStates;
    }
}
