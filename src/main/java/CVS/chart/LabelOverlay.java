/*
 * A selectable chart shape that holds ChartLabels built by createLabels and draws them on top of
 * its own content. The label list is rebuilt only when flagged, by a size change or by
 * refreshTooltip, and only inside getLabelFontSize or setLabelFontSize. Callers read the smallest
 * fitting size across all labels and then apply that one size to each label, so the labels match.
 * A move shifts the existing labels instead of rebuilding them.
 */
package CVS.chart;

import java.awt.Graphics;

import CVS.collections.ObjectList;

public class LabelOverlay extends SelectableShape {

    private ObjectList labels = new ObjectList(1);
    private boolean needsRefresh;

    public LabelOverlay(TooltipHost2 host) {
        super(host);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        labels.release();
        super.release();
    }

    protected ObjectList createLabels(Graphics g) {
        // Returning null leaves the label list empty.
        return null;
    }

    private void refreshLabels(Graphics g) {

        // removeTooltip just reports the refresh flag, so the list is cleared and rebuilt only
        // after a flag was raised.
        if (!removeTooltip())
            return;

        needsRefresh = false;

        labels.clear();
        ObjectList ovl = createLabels(g);
        if (ovl != null) {
            // The new labels are copied into the owned list and the temporary list is released.
            labels.addAll(ovl.getView());
            ovl.release();
        }
    }

    protected boolean removeTooltip() {
        return needsRefresh;
    }

    protected void refreshTooltip() {
        needsRefresh = true;
    }

    public float getLabelFontSize(Graphics g) {

        refreshLabels(g);

        TooltipHost2 host = getHost();

        // The result starts at the zoom and then drops to the smallest label size: zoom 14 with
        // labels at 12 and 11 gives 11. No labels returns the zoom, and no host returns 0.
        float fontSize = host == null ? 0 : host.getZoom();
        int n = labels.size();
        for (int i = 0; i < n; i++) {
            ChartLabel cl = (ChartLabel) labels.get(i);
            fontSize = Math.min(fontSize, cl.computeFontSize(g));
        }

        return fontSize;
    }

    public void setLabelFontSize(Graphics g, float fs) {
        refreshLabels(g);

        int n = labels.size();
        for (int i = 0; i < n; i++) {
            ChartLabel cl = (ChartLabel) labels.get(i);
            cl.updateFont(g, fs);
        }
    }

    @Override
    protected void paintContent(Graphics g, InteractionMode pm) {
        super.paintContent(g, pm);

        int n = labels.size();
        for (int i = 0; i < n; i++) {
            ChartLabel cl = (ChartLabel) labels.get(i);
            cl.paint(g, pm);
        }

    };

    @Override
    public void setLocation(int x, int y) {
        if (getX() != x || getY() != y) {
            int n = labels.size();
            for (int i = 0; i < n; i++) {
                ChartLabel cl = (ChartLabel) labels.get(i);
                // The delta is taken before super.setLocation updates getX and getY, so this loop
                // must stay ahead of that call.
                cl.translate(x - getX(), y - getY());
            }
        }
        super.setLocation(x, y);
    }

    @Override
    public void setSize(int w, int h) {
        if (getWidth() != w || getHeight() != h) {
            // A new size makes the labels' rectangles stale, so they are rebuilt on the next
            // font-size query.
            needsRefresh = true;
        }
        super.setSize(w, h);
    }
}
