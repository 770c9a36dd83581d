/*
 * A thin raised panel that the user drags sideways to change an integer position, kept between
 * minPosition and maxPosition. A press records the screen x and asks the owner to update its
 * splitter offsets. Each drag event moves the position and asks the owner to update its expandable
 * panel widths. The resize cursor is set on the owner when the pointer enters, and the default
 * cursor returns on release or on exit when no drag is under way.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.DisposablePanel;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

class ResizeHandle extends DisposablePanel
        implements MouseListener, MouseMotionListener {
    //-------------------------------------------------------------------------
    private boolean dragging;
    /**
     * Screen x of the last press, or of the last drag event that stayed within range.
     */
    private int lastScreenX;

    private int position;
    private int minPosition;
    private int maxPosition;

    //-------------------------------------------------------------------------
    final IndicatorBuilderPanel owner;

    //-------------------------------------------------------------------------
    public ResizeHandle(IndicatorBuilderPanel a_owner, int width) {
        owner = Objects.requireNonNull(a_owner);

        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        setWidth2(width);
        // Max starts at the handle's own width until setMaxPosition changes it; min starts at 0.
        maxPosition = width;

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    //-------------------------------------------------------------------------
    public void dispose() {
        if (canClose()) return;

        removeMouseListener(this);
        removeMouseMotionListener(this);

        super.dispose();
    }

    //-------------------------------------------------------------------------
    // implement interface MouseMotionListener

    public void mouseDragged(MouseEvent me) {
        dragging = true;

        int eventX = me.getXOnScreen();
        // Dragging left increases the position: for example, with a press at x 500 and a drag to
        // 490, distX is 10 and the position grows by 10.
        int distX = lastScreenX - eventX;

        int newX = position + distX;
        // When the value is clamped, lastScreenX is not updated, so the position stays at the
        // limit until the pointer returns past the last in-range x.
        if (newX < minPosition) {
            position = minPosition;
        } else if (newX > maxPosition) {
            position = maxPosition;
        } else {
            position = newX;
            lastScreenX = eventX;
        }

        // Called on every drag event, even when clamping left the position unchanged.
        owner.updateExpandablePanelWidths();
    }

    public void mouseMoved(MouseEvent me) {
    }

    //-------------------------------------------------------------------------
    // implement interface MouseListener

    public void mouseClicked(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        lastScreenX = me.getXOnScreen();
        owner.updateSplitterOffsets();
    }

    public void mouseReleased(MouseEvent me) {
        dragging = false;
        owner.setCursor(Cursor.getDefaultCursor());
    }

    public void mouseEntered(MouseEvent me) {
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    }

    public void mouseExited(MouseEvent me) {
        // Keeps the resize cursor while a drag is under way or the left button is held, since the
        // pointer can leave the narrow handle during a drag.
        if (!dragging && !SwingUtilities.isLeftMouseButton(me)) {
            owner.setCursor(Cursor.getDefaultCursor());
            repaint();
        }
    }

    //-------------------------------------------------------------------------

    public int getPosition() {
        return position;
    }

    /**
     * Not clamped to the min and max here; the next drag event applies the limits.
     */
    public void setPosition(int newPos) {
        position = newPos;
    }

    public void setMinPosition(int newMin) {
        minPosition = newMin;
    }

    public void setMaxPosition(int newMax) {
        maxPosition = newMax;
    }
}
