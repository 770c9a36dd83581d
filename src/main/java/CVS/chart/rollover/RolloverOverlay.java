/*
 * Draws the rollover icon for one RolloverInputs at the x of its bar and, when open, a RolloverBox
 * above it. paint records whether that bar is inside the clip; updateHover and toggleDetails act
 * only while it is. A mouse move should go through updateHover before a click reaches
 * toggleDetails, because the click reads the hovered flag. Leaving the visible range drops the
 * hover and closes the box. release clears the references paint and refreshLabel test for.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.IconButton;

import java.awt.Graphics;
import java.awt.Rectangle;

public class RolloverOverlay extends LifecycleObject {

    private RolloverInputs series;
    private boolean hovered, inRange;
    private RolloverStyle layout;
    private RolloverFormatter formatter;
    private IconButton label;
    private RolloverBox detailBox;

    public RolloverOverlay(
            RolloverInputs series,
            RolloverStyle layout,
            RolloverFormatter formatter) {
        super();
        this.series = series;
        this.layout = layout;
        this.formatter = formatter;
        // inRange starts false, so hover and clicks are ignored until the first paint sees the
        // bar.
        hovered = false;

        // Starts with the large closed icon whatever the base size; refreshLabel switches names
        // once details open or close.
        label = new IconButton("Chart Rollover large");
        label.setEnabled(true);

        int size = layout.getBaseSize();
        label.setSize(size, size);
    } // constructor

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } // if
        if (detailBox != null) {
            detailBox.release();
            detailBox = null;
        } // if
        label.release();
        // Nulling these makes a paint or refreshLabel that runs after release return early.
        series = null;
        layout = null;
        formatter = null;
        super.release();
    } // release

    public RolloverInputs getSeries() { return series; }

    public void paint(Graphics g, Rectangle clip, SizeProvider calculator) {
        RolloverStyle layout = this.layout;
        if (layout == null) {
            return; // object has been released already
        } // if
        RolloverInputs series = this.series;
        if (series == null) {
            return; // object has been released already
        } // if
        // The icon and the box are both centered on this x.
        int lineX = calculator.indexToX(series.getDataset().index); // calculate common line position
        if (lineX >= clip.x && lineX <= clip.x + clip.width) { // draw button & details when in client area
            inRange = true;
            int size = layout.getBaseSize();
            if (hovered) {
                // A hovered icon is drawn 4 px larger, still centered on the line.
                size += 4;
            } // if
            label.setSize(size, size);
            int x = lineX - (label.getWidth() >> 1);
            // Sits 5 px above the bottom of the clip.
            int y = clip.y + clip.height - label.getHeight() - 5;
            label.setLocation(x, y);
            label.paint(g);
            if (detailBox != null) {
                x = lineX - (detailBox.getWidth() >> 1);
                // The box sits above the icon; the vertical offset uses the base size, not the
                // enlarged hover size.
                y = clip.y + clip.height - layout.getBaseSize() - detailBox.getHeight() - 10;
                // Clamped to the left edge, then to the right edge. Example: clip 0-300, box width
                // 160 and line at 250 gives x 170, moved to 140.
                if (x < clip.x) { x = clip.x; }
                if (x + detailBox.getWidth() > clip.x + clip.width) {
                    x = clip.x + clip.width - detailBox.getWidth();
                } // if
                detailBox.setPosition(x, y);
                detailBox.paint(g);
            } // if
        } else {
            // Scrolling away cancels the hover and closes any open box, so it does not reappear
            // when the bar comes back.
            inRange = false;
            hovered = false;
            if (detailBox != null) {
                detailBox.release();
                detailBox = null;
                refreshLabel();
            } // if
        } // if
    } // paint

    public boolean updateHover(int x, int y) {
        if (!inRange)
            return false;
        hovered = label.getBounds().contains(x, y);
        return hovered;
    } // updateHover

    /**
     * A click on the icon opens or closes the box; a click elsewhere only closes an open box.
     * Returns true when the box state changed.
     */
    public boolean toggleDetails(int x, int y) {
        if (!inRange)
            return false;
        if (hovered) {
            if (detailBox == null) {
                detailBox = new RolloverBox(series, layout, formatter);
            } else {
                detailBox.release();
                detailBox = null;
            } // if
            refreshLabel();
            return true;
        } // if
        if (detailBox != null) {
            detailBox.release();
            detailBox = null;
            refreshLabel();
            return true;
        } // if
        return false;
    } // toggleDetails

    public boolean hasDetails() { return detailBox != null; }

    public boolean isHovered() { return hovered; }

    /**
     * Picks the icon by box state and by size, using the large variant at 32 px or more, and
     * resets the size, which clears the hover enlargement.
     */
    private void refreshLabel() {
        if (layout == null) {
            return; // object has been released already
        } // if
        int size = layout.getBaseSize();
        String name;
        if (detailBox != null) {
            name = size >= 32 ? "Chart Rollover Details large" : "Chart Rollover Details small";
            label.setLabel(name);
        } else {
            name = size >= 32 ? "Chart Rollover large" : "Chart Rollover small";
            label.setLabel(name);
        } // if
        label.setSize(size, size);
    } // refreshLabel

} // class RolloverOverlay
