/*
 * Walks the user through opening a bet on the strike pair. The question card is a
 * TradeTicketPanel, and once it reports a chosen option, the buy card for that option is shown. An
 * outcome card is shown when the pair closes. The panel starts on the question card, and both
 * showQuestion and reset return to it. The OrderActions passed in go to the buy panel, so the
 * owner handles confirm and cancel.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.TransparentPanel;
import app.trade.state.CloseState;
import app.trade.state.OutcomePanel;
import CVS.trading.panel.TradeTicketPanel;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.eventbased.strikes.StrikeData;

import java.awt.CardLayout;
import java.awt.Font;

public class OrderFlowPanel extends TransparentPanel {
    private final TradeTicketPanel questionPanel;
    private final OutcomePanel outcomePanel;
    private final BuyPanel buyPanel;
    private final CardLayout cardLayout;
    private final StrikeData contract;

    public OrderFlowPanel(StrikeData contract,
                          QuoteMonitor orderBook,
                          SessionMonitor settings,
                          OrderActions actions) {
        this.contract = contract;
        cardLayout = new CardLayout();
        questionPanel = new TradeTicketPanel(
                contract, orderBook, settings, this::onBuy);
        outcomePanel = new OutcomePanel();
        buyPanel = new BuyPanel(actions);
        buildCards();
        setBorder(LayoutUtils.paddedBorder());
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        outcomePanel.dispose();
        questionPanel.dispose();
        buyPanel.dispose();
        super.dispose();
    }

    private void buildCards() {
        setLayout(cardLayout);
        add(questionPanel, "question");
        add(outcomePanel, "outcome");
        add(buyPanel, "buy");
        showCard("question");
    }

    public void showCard(String cardName) {
        cardLayout.show(this, cardName);
    }

    public void showOutcome(CloseState closeState) {
        // The outcome is always shown against the above-strike option.
        outcomePanel.update(closeState, contract.getAboveStrike());
        showCard("outcome");
    }

    private void onBuy(OptionData option) {
        buyPanel.setContract(option);
        showCard("buy");
    }

    public void showQuestion() {
        showCard("question");
    }

    public void reset() {
        showCard("question");
    }

    public void refreshQuestion(OptionData optionData) {
        // The whole question panel is refreshed; the option argument is not passed on.
        questionPanel.refresh();
    }

    public void applyTheme(LookSettings settings) {
        questionPanel.applyTheme(settings);
        outcomePanel.applyTheme(settings);
        buyPanel.applyTheme(settings);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // This is null when the method runs before the constructor has assigned the children, such
        // as during superclass construction.
        if (questionPanel == null) {
            return;
        }
        questionPanel.setFont(font);
        outcomePanel.setFont(font);
        buyPanel.setFont(font);
    }
}
