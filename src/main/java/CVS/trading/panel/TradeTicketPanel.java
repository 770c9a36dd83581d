/*
 * Assembles the trade ticket: a closing-price heading, a current-price row, and a grid that pairs
 * the yes/no buy buttons, a depth bar and a time bar with the summary rows. As a quote listener it
 * updates the ask text and delta on each price event. Button clicks arrive as action strings and
 * are turned into an option handed to the order-edit listener. refresh re-reads the order book
 * into the buttons and profit rows; setFont and applyTheme fan out to each child, and destroy
 * unregisters the listener before tearing the children down.
 */
package CVS.trading.panel;

import CVS.cache.ContractCode;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.PriceListener;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.eventbased.strikes.StrikeData;
import CVS.options.view.ThermometerBar;
import CVS.options.view.TimeBar;
import CVS.order.Side;
import CVS.trade.dialog.OrderEditListener;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;
import CVS.util.ColorUtil;
import CVS.look.settings.LookSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TradeTicketPanel extends TransparentPanel
        implements StringActionListener, PriceListener {

    private final TimeBar orderPreview;
    private final ClosingPricePanel closingPanel;
    private final YesNoButtons buttons;
    private final JLabel priceLabel; // "current price"
    private final JLabel askLabel;

    private final ThermometerBar depthView;

    private final StrikeData orderBook;
    private final QuoteMonitor marketData;


    private final TradeSummaryPanel summary;

    private final OrderEditListener orderHandler;

    public TradeTicketPanel(StrikeData orderBook, QuoteMonitor marketData,
                            SessionMonitor session, OrderEditListener orderHandler) {
        this.orderBook = orderBook;
        this.marketData = marketData;
        this.orderHandler = orderHandler;

        // The summary must exist before layout, because the order grid takes its row panels from
        // it.
        this.summary = new TradeSummaryPanel(orderBook, marketData);

        final ContractCode strike = orderBook.getAboveStrike().getStrike();

        this.closingPanel = new ClosingPricePanel(strike);

        this.buttons = new YesNoButtons(this, orderBook);
        this.priceLabel = new JLabel(LocalizedText.text("current price"));

        this.askLabel = new JLabel(marketData.getPriceText(PriceField.ASK));

        this.orderPreview = new TimeBar(session);
        this.depthView = new ThermometerBar(marketData, orderBook);

        // Rows are filled before layout: closing time from the session, profits for a quantity of
        // 1, and delta from current prices.
        summary.onStyleChanged("closing", session.getSession().getCloseTime());
        summary.onIndexChanged("yes max profit value", 1);
        summary.onIndexChanged("no max profit value", 1);
        summary.refresh("delta");

        layoutComponents();
        // Registering last means onPrice can only run once every field it touches has been
        // assigned.
        marketData.addListener(this);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // The price listener is removed before any child is destroyed.
        marketData.removeListener(this);

        depthView.destroy();
        summary.release();
        buttons.release();
        closingPanel.destroy();
        orderPreview.destroy();

        super.destroy();
    }


    private void layoutComponents() {
        final JPanel pricePanel = createPriceRow();
        final JPanel gridPanel = createOrderGrid();

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // With gridx fixed at 0 and gridy left relative, each add goes into a new row below the
        // previous one, and weighty splits spare height 10%, 10% and 80%.
        c.weightx = 1;
        c.weighty = 0.1;
        c.fill = GridBagConstraints.BOTH;

        c.gridx = 0;
        // Only the heading gets side insets; they are reset to zero for the rows after it.
        c.insets = new Insets(0, 6, 0, 6);
        add(closingPanel, c);

        c.weighty = 0.1;
        c.insets = new Insets(0, 0, 0, 0);
        add(pricePanel, c);

        c.weighty = 0.8;
        add(gridPanel, c);
    }

    private JPanel createPriceRow() {
        final JPanel priceRow = new TransparentPanel();
        priceRow.setLayout(new BoxLayout(priceRow, BoxLayout.X_AXIS));
        priceRow.add(Box.createHorizontalGlue());
        priceRow.add(priceLabel);
        priceRow.add(Box.createHorizontalStrut(5));
        priceRow.add(askLabel);
        priceRow.add(Box.createHorizontalGlue());

        return priceRow;
    }

    private JPanel createOrderGrid() {
        final JPanel yesTradePanel = summary.getRowPanel("yes max profit value");
        final JPanel noTradePanel = summary.getRowPanel("no max profit value");
        final JPanel closePanel = summary.getRowPanel("closing");
        final JPanel deltaPanel = summary.getRowPanel("delta");

        final JPanel gridPanel = new TransparentPanel();
        gridPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridC = new GridBagConstraints();
        gridC.weighty = 1;
        gridC.weightx = 1;
        // Column 0 stacks the yes button, depth bar, no button and time bar, one per row. Fill
        // alternates, so the buttons keep their own size while the bars stretch across.
        gridC.gridx = 0;
        gridC.insets = LayoutUtils.rightInsets();
        gridPanel.add(buttons.getYesButton(), gridC);
        gridC.fill = GridBagConstraints.HORIZONTAL;
        gridPanel.add(depthView, gridC);
        gridC.fill = GridBagConstraints.NONE;
        gridPanel.add(buttons.getNoButton(), gridC);
        gridC.fill = GridBagConstraints.HORIZONTAL;
        gridPanel.add(orderPreview, gridC);

        // Column 1 uses explicit rows 0–3, so each summary row sits beside its column-0 partner:
        // yes profit by the yes button, delta by the depth bar, no profit by the no button, and
        // closing time by the time bar.
        gridC.gridx = 1;
        gridC.gridy = 0;
        gridPanel.add(yesTradePanel, gridC);
        gridC.gridy = 1;
        gridPanel.add(deltaPanel, gridC);
        gridC.gridy = 2;
        gridPanel.add(noTradePanel, gridC);
        gridC.gridy = 3;
        gridPanel.add(closePanel, gridC);

        return gridPanel;
    }

    @Override
    public void onPrice(PriceField field, double price) {
        // Only ask events change the price text, but every price event recomputes delta, which
        // reads trade or settlement price.
        if (field == PriceField.ASK) {
            askLabel.setText(marketData.getPriceText(PriceField.ASK));
        }

        summary.refresh("delta");
    }

    @Override
    public void actionPerformed(String action) {
        // Only "id_yes" selects the above-strike option; any other action string selects the
        // below-strike option.
        final Side side = action.equals("id_yes") ? Side.BUY :
                Side.SELL;

        final OptionData selectedOption =
                side == Side.BUY ? orderBook.getAboveStrike() :
                        orderBook.getBellowStrike();

        orderHandler.editOrder(selectedOption);
    }

    public void refresh() {
        buttons.updatePrices(orderBook);
        summary.onIndexChanged("yes max profit value", 1);
        summary.onIndexChanged("no max profit value", 1);
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // The panel constructor can call setFont before the fields are assigned, so children may
        // still be null here.
        if (closingPanel == null) {
            return;
        }
        final Font boldFont = FontFactory.deriveFontBySizeAndStyle(
                font, Math.min(font.getSize() + 3, 36), FontStyle.STYLE_BOLD);

        // Children get the base font and derive their own bold sizes; only the ask label uses the
        // bold font derived here.
        summary.applyFont(font);
        closingPanel.setFont(font);
        buttons.setFontSizes(font);
        orderPreview.setFont(font);
        priceLabel.setFont(font);
        askLabel.setFont(boldFont);
        depthView.setFont(font);
    }

    public void applyTheme(LookSettings settings) {
        Color fg = settings.getColor("foreground");
        // This contrast-checked foreground is used only for the two price labels; each child
        // themes itself.
        if (settings.getColor("background").equals(fg)) {
            fg = ColorUtil.adjustForContrast(fg);
        }

        closingPanel.applyTheme(settings);
        priceLabel.setForeground(fg);
        askLabel.setForeground(fg);

        summary.applyTheme(settings);
        buttons.applyTheme(settings);
        orderPreview.setAccentColor(settings);
    }
}
