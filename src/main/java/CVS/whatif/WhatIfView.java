/*
 * Wraps a lazily built WhatIfPanel in a container whose width collapses to zero while hidden.
 * Page, underlying, state and positions given before the panel exists are kept and replayed into
 * it on the first showPanel; afterwards each setter both stores and forwards. The view registers
 * as the panel's UpdateListener and relays each callback unchanged to its own listeners, so
 * outside code listens only here.
 */
package CVS.whatif;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.awt.BorderLayout;
import java.awt.Font;

class WhatIfView extends ComponentPanel implements UpdateListener {

    private WhatIfPanel panel;
    /**
     * True between showPanel and hidePanel; applyFont uses it to decide whether to resize the
     * width.
     */
    private boolean         panelVisible = false;
    private ObjectList        listeners;
    private WhatIfPage       whatIfPage;
    private WhatIfUnderlying whatIfOptions;
    /**
     * Own copy of the contracts last passed to setPositions, replayed into a new panel as its
     * view.
     */
    private ObjectList        positions;
    private WhatIfConfig       whatIfState;

    public WhatIfView() {
        setWidth2(0);
        whatIfPage = null;
        whatIfOptions = null;
        whatIfState = null;
        listeners = new ObjectList(1);
        positions = new ObjectList(1);

    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        if (panel != null) {
            panel.removeListener(this);
            panel.destroy();
            panel = null;
        }
        listeners.release();
        positions.release();
        whatIfPage = null;
        whatIfOptions = null;
        whatIfState = null;
        super.destroy();
    }

    public void showPanel() {
        // applyState runs before addListener, so notifications it sends reach no listener here;
        // UpdateRequestTask then sends onReset and onSettlementChange to this view's listeners
        // from a worker thread.
        if (panel == null) {
            panel = new WhatIfPanel();
            panel.setPositions(positions.getView());
            if (whatIfPage != null && whatIfOptions != null) {
                panel.applyState(whatIfPage, whatIfOptions);
            }
            if (whatIfState != null) {
                panel.setState(whatIfState);
            }
            panel.addListener(this);

            (new UpdateRequestTask(this, "AO - request updates for WhatIf")).start();
        }

        // Each show re-adds the panel and takes its preferred width; hidePanel undoes this with
        // removeAll and a width of 0.
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        revalidate();

        setWidth2(panel.getPreferredSize().width);

        panelVisible = true;
    }

    public void hidePanel() {
        removeAll();
        revalidate();
        setWidth2(0);

        panelVisible = false;
    }

    public void setPositions(ObjectListView contracts) {
        positions.clear();
        positions.addAll(contracts);

        if (panel != null) {
            panel.setPositions(contracts);
        }
    }

    public void applyState(WhatIfPage whatIfPage, WhatIfUnderlying whatIfOptions) {
        this.whatIfPage = whatIfPage;
        this.whatIfOptions = whatIfOptions;

        if (panel != null) {
            panel.applyState(whatIfPage, whatIfOptions);
        }
    }

    public boolean isSimulationOn() {
        if (panel != null) {
            return panel.isSimulationOn();
        }
        return false;
    }

    public WhatIfConfig getState() {
        if (panel != null) {
            return panel.getState();
        }
        // Without a panel, the last state passed to setState, which may be null.
        return whatIfState;
    }

    public void setState(WhatIfConfig state) {
        this.whatIfState = state;

        if (panel != null) {
            panel.setState(state);
        }
    }

    public ObjectListView getPositions() {
        // Null, not an empty view, until the panel exists.
        if (panel == null) {
            return null;
        }
        return panel.getPositions();
    }

    public WhatIfPosition findPosition(Contract contract) {
        if (panel == null) {
            return null;
        }
        return panel.findPosition(contract);
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Each of the five callbacks below relays to listeners in registration order, by index.
     */
    @Override
    public void onSettlementChange() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onSettlementChange();
        }
    }

    @Override
    public void onReset() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onReset();
        }
    }

    @Override
    public void onUpdate() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onUpdate();
        }
    }

    @Override
    public void onPriceChange() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onPriceChange();
        }
    }

    @Override
    public void onShiftChange() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onShiftChange();
        }
    }

    void setSummary(PricingGreeks item) {
        if (panel != null) {
            panel.setSummary(item);
        }
    }

    void addPosition(Contract contract) {
        if (panel != null) {
            panel.addPosition(contract);
        }
    }

    void removePosition(Contract contract) {
        if (panel != null) {
            panel.removePosition(contract);
        }
    }

    void clearSelection() {
        if (panel != null) {
            panel.clearSelection();
        }
    }

    public void applyFont(Font font) {
        if (panel == null) {
            return;
        }

        panel.applyFont(font);

        // The width is refreshed only while shown, so a hidden view stays at width 0 after a font
        // change.
        if (panelVisible) {
            setWidth2(panel.getPreferredSize().width);
        }
    }
}
