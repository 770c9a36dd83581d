package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.stocks.search.StocksLookupPanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.EnumMap;
import java.util.Map;

/**
 * The contract picker's lookup area: one lookup pane per contract type, built when the type is
 * first shown, of which the current type's pane is visible. A selection change in that pane is
 * told to the listeners with this panel's id.
 */
class ContractPanes extends ComponentPanel implements StringActionListener {

    private final String id;

    private final SelectionMode mode;

    private final ContractState state;

    private final Map<ContractType, BasePanel> panes = new EnumMap<>(ContractType.class);

    private final CardLayout cards = new CardLayout();

    private final ComponentPanel header = new ComponentPanel();

    private final ObjectList listeners = new ObjectList(1);

    private ContractType current;

    private Contract contract;

    ContractPanes(String id, SelectionMode mode, ContractState state) {
        this.id = id;
        this.mode = mode;
        this.state = state;
        setLayout(this.cards);
        this.header.setLayout(new BorderLayout());
        this.header.setOpaque(false);
        // the card shown for a type with no lookup pane
        add(new ComponentPanel(), "none");
    }

    public void addListener(StringActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StringActionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Shows the pane of the given type; FX and equity outrights have no lookup pane and show none.
     */
    public void setExpiry(ContractType type) {
        this.current = type;
        BasePanel pane = paneFor(type);
        this.header.removeAll();
        if (pane != null) {
            this.cards.show(this, type.name());
            Component extra = pane.getExtraComponent();
            if (extra != null) {
                this.header.add(extra, BorderLayout.CENTER);
            }
        } else {
            this.cards.show(this, "none");
        }
        this.header.revalidate();
        this.header.repaint();
    }

    private BasePanel paneFor(ContractType type) {
        if (type == null) {
            return null;
        }
        BasePanel pane = this.panes.get(type);
        if (pane != null) {
            return pane;
        }
        try {
            switch (type) {
            case FUTURES:
                pane = new ContractLookupPane("futures", this.mode, this.state);
                break;
            case OPTIONS:
            case OPTIONS_CHAIN:
                pane = new OptionsPanel(type == ContractType.OPTIONS ? "options" : "options_chain", this.mode, this.state);
                break;
            case STRATEGY:
                pane = new StrategiesPane("strategies", this.mode, this.state);
                break;
            case STOCKS:
                pane = new StocksLookupPanel("stocks", this.mode, this.state);
                break;
            default:
                return null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "contract lookup - create pane " + type);
            return null;
        }
        pane.addListener(this);
        this.panes.put(type, pane);
        add(pane, type.name());
        return pane;
    }

    /**
     * Puts the contract given with setContract into the current pane and moves the focus to its
     * filter.
     */
    public void reload() {
        BasePanel pane = this.panes.get(this.current);
        if (pane == null) {
            return;
        }
        if (this.contract != null) {
            ObjectList list = new ObjectList(1);
            list.add(this.contract);
            pane.setInstruments(list.getView());
            list.release();
        }
        pane.onRefresh();
    }

    public void setContract(Contract contract) {
        this.contract = contract;
        reload();
    }

    /**
     * The first contract chosen in the current pane, or null.
     */
    public Contract getContract() {
        ObjectListView chosen = getContracts();
        return chosen.size() > 0 ? (Contract) chosen.get(0) : null;
    }

    /**
     * The contracts chosen in the current pane; empty when the type has no pane.
     */
    public ObjectListView getContracts() {
        BasePanel pane = this.panes.get(this.current);
        if (pane == null) {
            return new ObjectList(0).getView();
        }
        return pane.getInstruments();
    }

    /**
     * The current pane's own controls, shown by the dialog beside the type selector.
     */
    public Component getPanel() {
        return this.header;
    }

    @Override
    public void actionPerformed(String paneId) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((StringActionListener) this.listeners.get(i)).actionPerformed(this.id);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        for (BasePanel pane : this.panes.values()) {
            pane.removeListener(this);
            pane.destroy();
        }
        this.panes.clear();
        this.listeners.release();
        super.dispose();
    }
}
