/*
 * Holds the cards for one strike pair: a ContractPanel per option the user holds or is ordering,
 * plus the OrderFlowPanel for opening a new bet. It also acts as the OrderActions receiver for all
 * of them. With no contract panels, the order flow panel is shown alone on the "pane" card.
 * Otherwise each contract panel becomes an up or down icon tab on the "tab" card, with the order
 * flow panel as a plus tab while the session is open. cardsByContract is shared with PlaceBetTask,
 * and each change to it is followed by rebuildCards. Orders run as a PlaceBetTask, which reports
 * back through updateCard or refreshCard.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.TransparentPanel;
import CVS.order.Side;
import app.trade.state.CloseState;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.eventbased.strikes.StrikeData;
import CVS.eventbased.strikes.StrikeSide;
import CVS.options.view.IconListPanel;
import CVS.options.view.RowHighlighter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ContractCardGroup
        extends TransparentPanel implements OrderActions {
    private static final Logger LOG = Logger.
            getLogger(ContractCardGroup.class.getSimpleName());
    private final Settings palette;
    private final RepaintOnResize resizeListener;
    private final CardLayout cardLayout;
    private final TransparentPanel cardHolder;
    /**
     * Package-visible so that PlaceBetTask can select a tab and RepaintOnResize can repaint it.
     */
    final IconListPanel tabPanel;
    private final TransparentPanel panePanel;
    final OrderFlowPanel orderPanel;
    /**
     * Keyed by option and changed directly by PlaceBetTask. Any change here must be followed by
     * rebuildCards for the tabs to match.
     */
    final Map<OptionData, ContractPanel> cardsByContract;
    final QuoteMonitor orderBook;
    final SessionMonitor settings;
    /**
     * The most recent order task; addContract checks it so that an option whose order is still in
     * flight is not given a second card.
     */
    private PlaceBetTask pendingBet;

    public ContractCardGroup(StrikeData contract,
                             QuoteMonitor orderBook,
                             SessionMonitor settings,
                             Settings palette) {
        this.orderBook = orderBook;
        this.settings = settings;
        this.palette = palette;
        cardsByContract = new HashMap<>();
        cardHolder = new TransparentPanel();
        panePanel = new TransparentPanel();
        cardLayout = new CardLayout();
        // This group is passed in as the OrderActions, so the buy panel inside reports back here.
        orderPanel = new OrderFlowPanel(
                contract, orderBook, settings, this);
        resizeListener = new RepaintOnResize(this);
        tabPanel = new IconListPanel(1,
                new RowHighlighter());
        tabPanel.setSelectedTabColor(Color.WHITE);
        tabPanel.setBackground(Color.WHITE);
        tabPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        tabPanel.addComponentListener(resizeListener);
        // A panel is created up front only for a strike side that has a signal. It is switched to
        // its bet card instead of the processing card that ContractPanel starts on.
        boolean hasAbove = contract.hasAboveSignal();
        boolean hasBellow = contract.hasBellowSignal();
        if (hasAbove) {
            ContractPanel contractPanel = new ContractPanel(
                    contract.getAboveStrike(),
                    orderBook, settings, this);
            contractPanel.showCard("bet");
            cardsByContract.put(contract.getAboveStrike(),
                    contractPanel);
        }
        if (hasBellow) {
            ContractPanel contractPanel = new ContractPanel(
                    contract.getBellowStrike(), orderBook,
                    settings, this);
            contractPanel.showCard("bet");
            cardsByContract.put(
                    contract.getBellowStrike(),
                    contractPanel);
        }
        layoutCards();
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        tabPanel.removeComponentListener(resizeListener);
        orderPanel.dispose();
        cardsByContract.forEach((option, contractPanel)
                -> contractPanel.dispose());
        cardsByContract.clear();
        super.dispose();
    }

    private void layoutCards() {
        // "pane" shows the order flow panel by itself, and "tab" shows the icon tab list.
        cardHolder.setLayout(cardLayout);
        cardHolder.add(panePanel, "pane");
        cardHolder.add(tabPanel, "tab");
        panePanel.setLayout(new BorderLayout());
        setLayout(new BorderLayout());
        add(cardHolder);
        // No clearing is needed here, because both containers are still empty at construction.
        refreshCards();
    }

    final void rebuildCards() {
        // Swing components are changed only on the event thread. Calls from other threads
        // therefore post a RebuildTask and return, and the rebuild happens later.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new RebuildTask(this));
            return;
        }
        // refreshCards only adds, so both containers are emptied first to avoid duplicate tabs.
        tabPanel.removeAll();
        panePanel.removeAll();
        refreshCards();
    }

    private void refreshCards() {
        try {
            // Each contract panel is themed and given this panel's font before it is added as a
            // tab. Tab order follows HashMap iteration, which is unspecified.
            if (cardsByContract.size() > 0) {
                for(Map.Entry<OptionData, ContractPanel> entry :
                        cardsByContract.entrySet()) {
                    String iconName = entry.getKey().getSide() ==
                            StrikeSide.ABOVE_STRIKE ?  "up_small" : "down_small";
                    ContractPanel contractPanel = entry.getValue();
                    contractPanel.applyTheme(palette.getPalette());
                    contractPanel.setFont(getFont());
                    tabPanel.addIcon("", iconName, contractPanel);
                }
                // The plus tab for opening a new bet is offered only while the session is open.
                if (settings.isInSession()) {
                    tabPanel.addIcon("", "math_plus", orderPanel);
                }
                cardLayout.show(cardHolder, "tab");
            } else {
                // With no contracts, the order flow panel is the only content.
                panePanel.add(orderPanel);
                cardLayout.show(cardHolder, "pane");
            }
        } catch (Throwable e) {
            // Any failure while rebuilding is passed to ErrorReporter instead of propagating to
            // the caller.
            ErrorReporter.report(e, getClass(),
                    "EB - rebuild card group container");
        }
    }

    @Override
    public void placeOrder(OptionData option, Side side, int quantity) {
        // Stored so that addContract can tell when an option already has an order in flight.
        pendingBet = new PlaceBetTask(
                this, option, side, quantity);
        SwingUtils.runLargeOperation(pendingBet);
    }

    @Override
    public void showBetCard(OptionData option) {
        // Precondition: the option already has a card in cardsByContract.
        cardsByContract.get(option).showCard("bet");
    }

    @Override
    public void showQuestion() {
        orderPanel.showQuestion();
    }

    @Override
    public void onContractRemoved(OptionData option) {
        // A removed option keeps its card while it still has an open quantity, for example 2, and
        // the card shows its bet view. With 0 open, the card is dropped and the tabs are rebuilt.
        if (cardsByContract.containsKey(option)) {
            boolean hasOpenOrder = option
                    .getOpenQuantity() > 0;
            if (!hasOpenOrder) {
                cardsByContract.remove(option);
                rebuildCards();
            } else {
                cardsByContract.get(option).showBet();
            }
        }
    }

    @Override
    public void onContractUpdated(OptionData option) {
        // An open quantity of 0 drops the card and rebuilds. Otherwise the option must already
        // have a card, which is switched to its bet view.
        if (option.getOpenQuantity() == 0) {
            cardsByContract.remove(option);
            rebuildCards();
        } else {
            cardsByContract.get(option).showCard("bet");
        }
    }

    public void showOutcome(CloseState closeState) {
        // Rebuilds first, then switches each contract card and the order flow panel to the outcome
        // for closeState.
        rebuildCards();
        cardsByContract.forEach((option, contractPanel)
                -> contractPanel.showOutcome(closeState, option));
        orderPanel.showOutcome(closeState);
    }

    public void updateCard(OptionData option, String text) {
        // Called by PlaceBetTask.complete on success. It highlights the card's tab and shows the
        // confirmation with the ticket text.
        ContractPanel contractPanel = cardsByContract.get(option);
        bringToFront(contractPanel);
        contractPanel.showProcessingDone(option, text);
    }

    final void refreshCard(OptionData option) {
        // Called by PlaceBetTask.complete on failure. It highlights the card's tab and switches
        // the card to its failed view; options without a card are ignored.
        if (cardsByContract.containsKey(option)) {
            ContractPanel contractPanel = cardsByContract.get(option);
            bringToFront(contractPanel);
            contractPanel.showFailed();
        }
    }

    private void bringToFront(ContractPanel contractPanel) {
        int index = tabPanel.indexOfComponent(contractPanel);
        // Nothing is highlighted when the panel is not among the tabs (index -1) or its tab is
        // already selected.
        if (index != -1 && index != tabPanel.getSelectedIndex()) {
            tabPanel.highlightRow(index);
        }
    }

    public void updateContract(OptionData option) {
        // The question panel is refreshed on every ask change; a bet card is refreshed only when
        // the option has one.
        orderPanel.refreshQuestion(option);
        if (cardsByContract.containsKey(option)) {
            cardsByContract.get(option).refreshBet(option);
        }
    }

    public void addContract(OptionData option) {
        // Read once into a local, so both checks below use the same task even if placeOrder
        // replaces pendingBet meanwhile.
        PlaceBetTask pending = pendingBet;
        // While an order for this option is in flight, PlaceBetTask.prepare creates and shows its
        // card, so the release is ignored here.
        if (pending != null &&
                pending.isActiveFor(option)) {
            return;
        }
        int openQuantity = option.getOpenQuantity();
        // Only options with a positive open quantity and no card yet get a new card. That card is
        // left on its initial processing view.
        if (!cardsByContract.containsKey(option) &&
                openQuantity > 0) {
            cardsByContract.put(option,
                    new ContractPanel(option, orderBook,
                            settings, this));
            rebuildCards();
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // This is null when the method runs before the constructor has assigned the children, such
        // as during superclass construction.
        if (orderPanel == null) {
            return;
        }
        orderPanel.setFont(font);
        cardsByContract.values().forEach(p ->
                p.setFont(font));
    }

    public void applyTheme(LookSettings settings) {
        tabPanel.applyTheme(settings);
        orderPanel.applyTheme(settings);
        cardsByContract.values()
                .forEach(p -> p.applyTheme(settings));
    }
}
