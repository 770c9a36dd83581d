/*
 * Keeps a list of row-highlight listeners and one active listener. A highlighted row index goes to
 * every listener, and refreshes are sent out depending on which listener asks.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;

public class ViewBroadcaster {
    private RowHighlightListener activeView;
    private ObjectList views;
    
    public ViewBroadcaster() {
        views = new ObjectList();
    }
    
    public void addView(RowHighlightListener view) {
        views.add(view);
    }
    
    public void setActiveView(RowHighlightListener view) {
        this.activeView = view;
    }
    
    public void updateAll(int index){
        for (RowHighlightListener view : (Iterable<RowHighlightListener>) views) {
            view.onRowHighlighted(index);
        }
    }
    
    public void refreshIfActive(RowHighlightListener source) {
        // Only the active view can trigger a refresh of every listener; calls from any other
        // source are ignored.
        if (source != activeView) {
            return;
        }
        for (RowHighlightListener view : (Iterable<RowHighlightListener>) views) {
            view.onRefresh();
        }
    }
    
    public void refreshAllExcept(RowHighlightListener source) {
        // setActiveView must have been called first. The active view is refreshed before the loop,
        // so if it is also in the list and is not the source, it is refreshed twice.
        activeView.onRefresh();
        for (RowHighlightListener view : (Iterable<RowHighlightListener>) views) {
            if (source == view) {
                continue;
            }
            view.onRefresh();
        }
    }
}
