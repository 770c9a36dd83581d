package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * View with no points. Range, limit, clear and update calls are ignored, and both point views come from
 * the same empty list.
 */
public class EmptyPointSource implements ChartView {

    private ObjectList points;

    EmptyPointSource() {
        points = new ObjectList(0);
    }

    @Override
    public void setRange(int start, int stop) {
    }

    @Override
    public ObjectListView getPoints() {
        return points.getView();
    }

    @Override
    public ObjectListView getPendingPoints() {
        return points.getView();
    }

    @Override
    public void setLimit(int i) {
    }

    @Override
    public void clear() {
    }

    public void update() {
    }

}
