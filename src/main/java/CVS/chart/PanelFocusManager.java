/*
 * Tracks overlay panels and wires shared focus, mouse and button listeners to them, keeping the
 * lookup maps those listeners read. register makes a panel focusable, attaches the focus listener,
 * puts the mouse listener on the panel and on every nested component, and records name-to-entry
 * and component-to-panel mappings. After that, clicks focus the panel, focus highlights it, and
 * bound buttons refocus the active panel. clearRegistrations removes the listeners and empties the
 * maps, and dispose runs it only once.
 */
package CVS.chart;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * a class that tracks which overlay panel has the focus and highlights it
 */
public class PanelFocusManager {
    /**
     * the background colour of the focused panel
     */
    static final Color FOCUS_COLOR;

    /**
     * Holds the registered panels in order; it is used for the duplicate check and for listener
     * removal.
     */
    private ObjectList panels;
    private ObjectList sources;
    /**
     * Keyed by panel name, so registering a second panel under the same name replaces the first
     * entry.
     */
    HashMap panelsByName;
    /**
     * Maps each registered panel and every component nested in it to that registered panel.
     */
    HashMap ownerByComponent;

    private boolean disposed;
    /**
     * Name of the focused panel, written by PanelFocusListener and setActivePanelName;
     * clearRegistrations does not reset it.
     */
    String activePanelName;

    ChartHost host;
    private PanelActionHandler actionHandler;
    private PanelClickListener mouseHandler;
    private PanelFocusListener focusHandler;

    static {
        FOCUS_COLOR = new Color(214, 233, 254);
    }

    public PanelFocusManager(ChartHost h) {
        this.host = h;
        this.panels = new ObjectList(2);
        this.sources = new ObjectList(2);
        this.panelsByName = new HashMap(2);
        this.ownerByComponent = new HashMap(2);
        this.focusHandler = new PanelFocusListener(this);
        this.mouseHandler = new PanelClickListener(this);
        this.actionHandler = new PanelActionHandler(this);
        this.disposed = false;
    }

    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.clearRegistrations();
        this.disposed = true;
    }

    public void register(JPanel pnl, TitledBorder border) {
        // A panel already in the list is ignored, so its listeners are never added twice.
        if (this.panels.indexOf(pnl) >= 0) {
            return;
        }
        pnl.setFocusable(true);
        pnl.addFocusListener(this.focusHandler);
        this.panels.add(pnl);
        pnl.addMouseListener(this.mouseHandler);
        this.ownerByComponent.put(pnl, pnl);
        this.attachMouseListeners(pnl, pnl);
        this.panelsByName.put(pnl.getName(), new PanelEntry(this, pnl, border));
    }

    public String getActivePanelName() {
        return this.activePanelName;
    }

    public void setActivePanelName(String value) {
        this.activePanelName = value;
    }

    public void bindActionSource(BevelButton b) {
        b.addFireListener(this.actionHandler);
        // The button is kept in sources; clearRegistrations leaves its fire listener attached.
        this.sources.add(b);
    }

    public void clearRegistrations() {
        Iterator iter = this.panels.iterator();
        while (iter.hasNext()) {
            JPanel p = (JPanel) iter.next();
            p.removeFocusListener(this.focusHandler);
            p.removeMouseListener(this.mouseHandler);
            this.detachMouseListeners(p);
        }
        this.panels.clear();
        this.panelsByName.clear();
        this.ownerByComponent.clear();
    }

    /**
     * Recurses depth first, so components at any depth map to content, the registered top panel.
     */
    private void attachMouseListeners(JPanel owner, JPanel content) {
        Component child;
        int len = owner.getComponentCount();
        for (int i = 0; i < len; ++i) {
            child = owner.getComponent(i);
            if (child instanceof JPanel) {
                this.attachMouseListeners((JPanel) child, content);
            }
            child.addMouseListener(this.mouseHandler);
            this.ownerByComponent.put(child, content);
        }
    }

    /**
     * Walks every key in ownerByComponent and removes the shared mouse listener from each;
     * clearRegistrations empties the map afterwards.
     */
    private void detachMouseListeners(JPanel owner) {
        Set controls;
        Iterator controlIter;
        Component child;
        controls = this.ownerByComponent.keySet();
        controlIter = controls.iterator();
        while (controlIter.hasNext()) {
            child = (Component) controlIter.next();
            child.removeMouseListener(this.mouseHandler);
        }
    }
}
