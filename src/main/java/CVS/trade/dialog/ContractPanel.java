/*
 * A stack of six cards for one option: its position (bet), the order in flight (processing), the
 * confirmation (processing done), a sell entry form, a placement error and the final outcome. It
 * starts on the processing card. Callers switch cards through showCard or the show methods, which
 * first fill the target card with data. The bet card's sell callback loads the option into the
 * sell form and shows it. The confirmation, sell and error panels receive the OrderActions to
 * report back.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Money;
import CVS.order.Side;
import app.trade.state.CloseState;
import app.trade.state.OutcomePanel;
import app.trade.ui.PositionPanel;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.options.view.PositionInfoPanel;

import java.awt.CardLayout;
import java.awt.Font;

public class ContractPanel extends TransparentPanel {
    private final OrderConfirmedPanel closePanel;
    private final PlacementErrorPanel failedPanel;
    private final OrderEntryPanel sellPanel;
    private final PositionPanel betPanel;
    private final OutcomePanel outcomePanel;
    private final PositionInfoPanel processingPanel;
    /**
     * Card names are the strings registered in buildCards. CardLayout.show with any other name
     * leaves the current card in place.
     */
    private final CardLayout cards = new CardLayout();

    public ContractPanel(OptionData contract,
                         QuoteMonitor orderBook,
                         SessionMonitor settings,
                         OrderActions actions) {
        // Given onSell as its callback, so selling from the bet card opens the sell form for that
        // option.
        betPanel = new PositionPanel(
                orderBook, contract,
                settings, this::onSell);
        outcomePanel = new OutcomePanel();
        processingPanel = new PositionInfoPanel();
        closePanel = new OrderConfirmedPanel(actions);
        sellPanel = new OrderEntryPanel(actions);
        failedPanel = new PlacementErrorPanel(contract, actions);
        buildCards();
        setBorder(LayoutUtils.paddedBorder());
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        outcomePanel.dispose();
        sellPanel.dispose();
        processingPanel.dispose();
        closePanel.dispose();
        failedPanel.dispose();
        sellPanel.dispose();
        betPanel.dispose();
        super.dispose();
    }

    private void buildCards() {
        setLayout(cards);
        add(outcomePanel, "outcome");
        add(betPanel, "bet");
        add(processingPanel, "processing");
        // The confirmation panel is registered under "processing done", the name that
        // showProcessingDone uses.
        add(closePanel, "processing done");
        add(sellPanel, "sell");
        add(failedPanel, "failed");
        // The initial card is processing. ContractCardGroup switches a panel to bet itself when it
        // wants that view instead.
        showCard("processing");
    }

    private void onSell(OptionData option) {
        sellPanel.setOrder(option);
        showCard("sell");
    }

    public void showCard(String cardName) {
        cards.show(this, cardName);
    }

    public void showOutcome(CloseState closeState,
                            OptionData option) {
        outcomePanel.update(closeState, option);
        showCard("outcome");
    }

    public void showProcessing(
            Side side, int amount, Money ticket) {
        // Fills the processing card with the side, quantity and ticket value before showing it;
        // PlaceBetTask.prepare calls this.
        processingPanel
                .setDetails(side, amount, ticket);
        showCard("processing");
    }

    public void showProcessingDone(OptionData option, String text) {
        closePanel.show(option, text);
        // The bet card is told that the owned position changed, so it is current when shown again.
        betPanel.onOwnedChanged();
        showCard("processing done");
    }

    public void showBet() {
        cards.show(this, "bet");
    }

    public void showFailed() {
        cards.show(this, "failed");
    }

    public void refreshBet(OptionData option) {
        betPanel.onOrderChanged(option);
    }

    public void applyTheme(LookSettings settings) {
        betPanel.applyTheme(settings);
        outcomePanel.applyTheme(settings);
        closePanel.applyTheme(settings);
        failedPanel.applyTheme(settings);
        sellPanel.applyTheme(settings);
        processingPanel.applyTheme(settings);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // This is null when the method runs before the constructor has assigned the children, such
        // as during superclass construction.
        if (betPanel == null) {
            return;
        }
        betPanel.setFont(font);
        outcomePanel.setFont(font);
        processingPanel.setFont(font);
        closePanel.setFont(font);
        sellPanel.setFont(font);
        failedPanel.setFont(font);
    }
}
