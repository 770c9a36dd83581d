/*
 * Supplies layout data and zoom to alarm helpers; CursorHandler reports getZoom as its font size.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

public interface ViewModel {
    public LayoutRects getDataSource();

    public ItemComparator getTheme();

    public SeriesDescriptor getLayoutModel();

    public ObjectListView getSelectionRange();

    public float getZoom();
}
