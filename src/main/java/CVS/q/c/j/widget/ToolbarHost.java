/*
 * Services the floating toolbar needs from its owner: repaints, cursors, anchoring, change
 * notification, eraser and undo/redo.
 */
package CVS.q.c.j.widget;

import CVS.chart.ComponentHost;

import java.awt.Component;

public interface ToolbarHost {
    void requestRepaint();

    void notifyChanged();

    void setMoveCursor();

    void setDefaultCursor();

    void setCrosshairCursor();

    ComponentHost getAnchor();

    Component getComponent();

    void enableEraser();

    void disableEraser();

    public void undo();

    public void redo();

}
