/*
 * Connects the floating toolbar to the pen primitive being drawn, acting as the toolbar's host and
 * as a selection listener of the pen. When a Pen Primitive finishes building, it asks the
 * ToolProvider for the tool, loads that tool's properties into the toolbar and shows it; when
 * another primitive starts, or the matching one completes with a group, it clears the toolbar and
 * hides it again. Each selection snapshot the pen sends to onSelect goes into an undo history, and
 * undo and redo restore shapes from it and set which toolbar buttons are enabled.
 */
package CVS.q.c.j.widget;

import CVS.LifecycleObject;
import CVS.collections.UndoHistory;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartPanelModel;
import CVS.chart.ComponentHost;
import CVS.charts.primitives.MessageSink;
import CVS.chart.gann.AbstractPrimitive;
import CVS.chart.gann.PenTool;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Cursor;

public class ToolbarManager extends LifecycleObject implements SelectionListener, ToolbarHost, MessageSink {
    private FloatingToolbar toolbar;
    private ComponentHost anchor;
    private ChartPanelModel owner;
    private ToolProvider toolProvider;
    private PenTool activeTool;
    private String activeToolName;
    private UndoHistory history;

    public ToolbarManager(ChartPanelModel owner, ComponentHost anchor, ToolProvider toolProvider) {
        this.toolProvider = toolProvider;
        this.anchor = anchor;
        this.owner = owner;
        toolbar = new FloatingToolbar(this);
        // The history starts empty and is cleared each time a new pen tool is loaded.
        history = new UndoHistory(40);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // Stops listening to the pen before the toolbar and history are released, so no later
        // onSelect reaches a cleared history.
        detachListener();
        toolbar.release();
        history.clear();
        history = null;
        super.release();
    }

    public BaseChartBox getPanel() {
        return toolbar;
    }

    @Override
    public void onPrimitiveStarted(String group, String type) {
        // Any new primitive closes the current pen session; the listener is detached before
        // activeTool is cleared because detachListener needs the tool.
        if (toolbar.hasStyle()) {
            detachListener();
            activeTool = null;
            toolbar.clearStyle();
            toolbar.setReleased(false);
        }
    }

    @Override
    public void onPrimitiveBuildingCompleteWithGroup(String name, String group, String type) {
        // Clears only when no name is given or the name matches the pen that filled the toolbar.
        if (name == null || name.equals(activeToolName)) {
            if (toolbar.hasStyle()) {
                detachListener();
                activeTool = null;
                toolbar.clearStyle();
                toolbar.setReleased(false);
            }
        }
    }

    @Override
    public void onPrimitiveBuildingComplete(String name, String group, String type) {
        if (type == null) return;
        if (type.equals("Pen Primitive")) {
            ToolProvider tp = toolProvider;
            if (tp == null) return;
            AbstractPrimitive p = tp.createTool(name, group, type);
            // Only a PenTool is used; any other result, or null, leaves the toolbar as it was.
            if (p != null && p instanceof PenTool) {
                activeTool = (PenTool) p;
                activeToolName = name;
                if (history != null)
                    history.clear();
                // Properties are loaded before the toolbar is shown and before this registers as a
                // listener, so the widgets exist when the first snapshot arrives.
                toolbar.loadStyle(activeTool.getProperties());
                toolbar.setReleased(true);
                activeTool.addSelectionListener(this);
            }
        }
    }

    @Override
    public void onGroupStarted(String message) {
    }

    @Override
    public void requestRepaint() {
        ChartPanelModel panel = this.owner;
        if (panel == null) return;
        panel.refresh();
    }

    @Override
    public void setMoveCursor() {
        Component comp = getComponent();
        if (comp == null) return;
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    @Override
    public void setDefaultCursor() {
        Component comp = getComponent();
        if (comp == null) return;
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public Component getComponent() {
        return anchor == null ? null : anchor.getComponent();
    }

    @Override
    public void setCrosshairCursor() {
        Component comp = getComponent();
        if (comp == null) return;
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    @Override
    public void notifyChanged() {
        AbstractPrimitive p = activeTool;
        if (p == null) return;
        // Called after the toolbar wrote a property, so the pen can pick up the new value.
        p.attach();
    }

    @Override
    public void enableEraser() {
        PenTool p = activeTool;
        if (p == null) return;
        if (p instanceof PenTool) {
            p.showHandle();
        }
    }

    @Override
    public void disableEraser() {
        PenTool p = activeTool;
        if (p == null) return;
        if (p instanceof PenTool) {
            p.hideHandle();
        }
    }

    @Override
    public void undo() {
        undoLast();
    }

    @Override
    public void redo() {
        redoLast();
    }

    public void undoLast() {
        // Undo and redo are skipped while the pen is still drawing a stroke.
        if (activeTool != null && activeTool.isDrawing()) return;
        if (!history.canUndo()) return;
        XmlNode o = (XmlNode) history.undo();
        // When undo returns nothing, it falls back to the first snapshot in the history, and stops
        // only if that is missing too.
        if (o == null) {
            o = (XmlNode) history.goToFirst();
            if (o == null) return;
        }
        activeTool.restoreShapes(o);
        if (!history.canUndo())
            toolbar.setUndoEnabled(false);
        updateToolbarState();
    }

    public void redoLast() {
        if (activeTool != null && activeTool.isDrawing()) return;
        if (!history.canRedo()) return;
        XmlNode n = (XmlNode) history.redo();
        if (n == null) return;
        activeTool.restoreShapes(n);
        updateToolbarState();
    }

    @Override
    public void onSelect(XmlNode node) {
        if (node == null) return;
        // Each snapshot goes into the history, and the toolbar buttons then follow canUndo and
        // canRedo.
        history.add(node);
        updateToolbarState();
    }

    public void detachListener() {
        if (activeTool == null) return;
        activeTool.removeSelectionListener(this);
    }

    public boolean hasActiveTool() {
        return activeTool != null;
    }

    @Override
    public ComponentHost getAnchor() {
        return anchor;
    }

    private void updateToolbarState() {
        if (toolbar == null) return;
        // Sets both buttons from the history, so they stay in step after add, undo and redo.
        toolbar.setRedoEnabled(history.canRedo());
        toolbar.setUndoEnabled(history.canUndo());
    }
}
