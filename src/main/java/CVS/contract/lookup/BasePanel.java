package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Base of the contract lookup panes. Tells its listeners, with the pane's id, when the selected
 * instruments change; changes made between beginUpdate and endUpdate are told once at the end.
 */
public abstract class BasePanel extends ComponentPanel {

    private final String panelId;

    private final SelectionMode selectionMode;

    private ObjectList listeners;

    private boolean updating;

    private boolean changePending;

    protected BasePanel(String panelId, SelectionMode selectionMode) {
        this.panelId = panelId;
        this.selectionMode = selectionMode;
        this.listeners = new ObjectList(1);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        this.listeners.release();
        super.dispose();
    }

    public String getPanelId() {
        return this.panelId;
    }

    public SelectionMode getSelectionMode() {
        return this.selectionMode;
    }

    public void addListener(StringActionListener listener) {
        if (this.listeners.indexOf(listener) < 0) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(StringActionListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The selected instruments: contracts or securities, as the pane offers them.
     */
    public abstract ObjectListView getInstruments();

    public abstract void setInstruments(ObjectListView instruments);

    /**
     * Holds back selection notices until endUpdate.
     */
    public void beginUpdate() {
        this.updating = true;
    }

    public boolean isUpdating() {
        return this.updating;
    }

    /**
     * Ends an update: tells the listeners of a change held back since beginUpdate, and lays the
     * pane out again.
     */
    public void endUpdate() {
        this.updating = false;
        if (this.changePending) {
            this.changePending = false;
            fireSelectionChanged();
        }
        revalidate();
        repaint();
    }

    /**
     * The names the stocks pane uses for beginUpdate, updateLayout and endUpdate.
     */
    public void clearCachedText() {
        beginUpdate();
    }

    public void refreshView() {
        updateLayout();
    }

    public void updateState() {
        endUpdate();
    }

    public void notifySelectionChanged() {
        if (this.updating) {
            this.changePending = true;
            return;
        }
        fireSelectionChanged();
    }

    private void fireSelectionChanged() {
        ObjectList copy = new ObjectList(this.listeners.size());
        copy.addAll(this.listeners.getView());
        for (int i = 0; i < copy.size(); i++) {
            ((StringActionListener) copy.get(i)).actionPerformed(this.panelId);
        }
        copy.release();
    }

    public void setPanelHeight(int height) {
        setHeight2(height);
    }

    public void setDefaultSize(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }

    public void updateLayout() {
        revalidate();
        repaint();
    }

    /**
     * A component the dialog shows beside its buttons for this pane; none by default.
     */
    public Component getExtraComponent() {
        return null;
    }

    /**
     * Called when the pane is shown again; panes move the focus to their filter field.
     */
    public void onRefresh() {
        focusFilter();
    }

    public void focusFilter() {
        requestFocusInWindow();
    }

    /**
     * A state carrying the pane's id; subclasses add their selections.
     */
    public PanelState saveState() {
        PanelState state = new PanelState();
        state.put("panel_id", this.panelId);
        return state;
    }

    /**
     * The base keeps nothing beyond the id, which the pane already has; subclasses read their
     * selections back.
     */
    public void restoreState(PanelState state) {
    }
}
