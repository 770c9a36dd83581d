/*
 * Builds a white popup that summarizes a finished strategy and offers Reset, Restart and Close
 * buttons. The constructor stores the strategy and calls buildDialog once, which reads the
 * strategy's parameters, calculated prices and sizes and lays them out as label/value rows stacked
 * top to bottom: suspend reason, identity and HTML summary, strategy parameters, then calculated
 * values. Pressing a button reaches onCommand, which records the choice in a flag and requests
 * closing. The caller then reads isResetRequested and isRestartRequested to decide what to do with
 * the strategy. dispose undoes the listener registration made in buildDialog.
 */
package CVS.orderentry.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;
import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.QuoteMode;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyDescriptor;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.strategy.ui.StrategyTooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class CompletedStrategyDialog extends PopupContent {

    /**
     * Set true by Reset and false by Close, so after closing it reflects whichever of those two
     * was pressed last.
     */
    private boolean resetRequested;
    /**
     * Holds the three buttons; its listener is added in buildDialog and removed in dispose.
     */
    private ControlPane buttonPanel;
    private Strategy strategy;
    private StrategyTooltip summaryFormatter;
    /**
     * Only ever set to true, by Restart; Reset and Close leave it unchanged.
     */
    private boolean restartRequested;


    public CompletedStrategyDialog(Strategy strategy) {

        super();
        setTitle(Messages.getMessage("OrderEntry", "Completed"));

        this.strategy = strategy;
        summaryFormatter = new StrategyTooltip();
        buttonPanel = new ControlPane(0, 20);
        buildDialog();

    }

    @Override
    public void dispose() {

        // Cleanup runs only when canClose() returns false; otherwise dispose returns without
        // detaching the listener, releasing the formatter or calling super.dispose.
        if (canClose()) return;
        // Detaches the same listener that buildDialog registered before the panel itself is
        // disposed.
        buttonPanel.removeListener(getActionListener());
        buttonPanel.dispose();
        summaryFormatter.release();
        super.dispose();

    }

    /**
     * The whole build runs inside one try block; because the dialog's own children are added only
     * at the end, a failure before those final add calls leaves the popup with its title but no
     * content.
     */
    private void buildDialog() {

        try {

            StrategyParams p = strategy.getDescriptor();
            StrategyDescriptor descr = p.getSizing();
            Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            FontMetrics m2 = FallbackFont.getMetrics(plain);
            // Row height is the plain font height plus 3, never below 20: a 15-pixel font gives
            // 20, a 19-pixel font gives 22. Width is thirteen "W" widths, at least 120: an
            // 11-pixel W gives 143.
            int defaultHeight = Math.max(m2.getHeight()+ 3, 20);
            int defaultWidth = Math.max(m2.stringWidth("W") * 13, 120);

            // The listener is registered before the buttons are added; the button ids below are
            // the command strings onCommand matches.
            buttonPanel.addListener(getActionListener());

            Color tint = new Color(0, 87, 255);

            ImageIcon resetIcon = ImageTools.colorizeIcon(IconLoader.loadIcon("Net Change Down"), tint);
            ImageIcon restartIcon = ImageTools.colorizeIcon(IconLoader.loadIcon("Refresh"), tint);
            ImageIcon closeIcon = ImageTools.colorizeIcon(IconLoader.loadIcon("cancel"), tint);

            // The first argument is the command id ("Reset", "Restart", "Close") and must stay
            // identical to the literals tested in onCommand.
            buttonPanel.addLabeledIconButton("Reset", Messages.getMessage("OrderEntry","Reset"), resetIcon);
            buttonPanel.addLabeledIconButton("Restart", Messages.getMessage("OrderEntry","id_restart"), restartIcon);
            buttonPanel.addLabeledIconButton("Close", Messages.getMessage("OrderEntry","Close"), closeIcon);

            // Button width comes from the plain font size through SwingUtils2.linearScale, so it
            // follows the font the user has configured.
            int h = (int) SwingUtils2.linearScale(100.0, 200.0, plain.getSize());

            // All three buttons get the same width and a height 10 pixels above the default row
            // height.
            buttonPanel.setControlSize("Reset", h, defaultHeight + 10);
            buttonPanel.setControlSize("Restart", h, defaultHeight + 10);
            buttonPanel.setControlSize("Close", h, defaultHeight + 10);

            // top panel (qty/formula/max/deviation)

            ComponentPanel cp = new ComponentPanel();
            cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

            ComponentPanel qp = new ComponentPanel();
            qp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            qp.setLayout(new BoxLayout(qp, BoxLayout.Y_AXIS));

            // The price symbol used to format every price in the dialog is taken from the bid
            // quote contract, replaced by its normalized form when the factory can resolve it and
            // returns a non-null result.
            Contract prototype = p.getBidQuote();
            ContractFactory cf = ContractFactory.getInstance();
            if (cf.canResolve(prototype)) {
                Contract resolved = cf.normalize(prototype);
                if (resolved != null) prototype = resolved;
            }
            char precision = prototype.getPriceSymbol();

            // set which labels will be displayed

            QuoteMode qm = descr.getSide();

            // Any quote mode other than these three leaves both flags false, and then every
            // side-dependent value below shows "-".
            boolean bidActive = qm == QuoteMode.BIDS_ONLY || qm == QuoteMode.BIDS_AND_ASKS;
            boolean askActive = qm == QuoteMode.ASKS_ONLY || qm == QuoteMode.BIDS_AND_ASKS;

            // parameters

            AutoSizeLabel idLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Strategy Id"));
            AutoSizeLabel idValue = new AutoSizeLabel(p.getSymbol());

            AutoSizeLabel typeLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Strategy Type"));
            AutoSizeLabel typeValue = new AutoSizeLabel(p.getAccount());

            AutoSizeLabel userLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Account"));
            AutoSizeLabel userValue = new AutoSizeLabel(p.getLabel());

            AutoSizeLabel descriptionLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Strategy Name"));
            AutoSizeLabel descriptionValue = new AutoSizeLabel(p.getVenue());

            AutoSizeLabel formulaLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","id_formula"));

            AutoSizeLabel bidFormulaLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","id_bid_formula"));
            // Formula, quantity and deviation values of an inactive side are shown as "-" rather
            // than read from the descriptor.
            AutoSizeLabel bidFormulaValue = new AutoSizeLabel((bidActive) ? descr.getBidFormula() : "-");

            AutoSizeLabel askFormulaLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","id_ask_formula"));
            AutoSizeLabel askFormulaValue = new AutoSizeLabel((askActive) ? descr.getAskFormula() : "-");

            AutoSizeLabel bidQuantityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Bid Order Qty"));
            AutoSizeLabel bidQuantityValue = new AutoSizeLabel((bidActive) ? String.valueOf(descr.getBidRange()) : "-");

            AutoSizeLabel askQuantityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Ask Order Qty"));
            AutoSizeLabel askQuantityValue = new AutoSizeLabel((askActive) ? String.valueOf(descr.getBidStep()) : "-");

            AutoSizeLabel maxBuysLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Bid Max Trade Qty"));
            // Max trade quantity needs both an active side and the side's "on" flag; deviation
            // further down needs the side's "delayed" flag instead.
            AutoSizeLabel maxBuysValue = new AutoSizeLabel((bidActive && descr.isBidOn()) ? String.valueOf(descr.getBidTicks()) : "-");

            AutoSizeLabel maxSellsLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Ask Max Trade Qty"));
            AutoSizeLabel maxSellsValue = new AutoSizeLabel((askActive && descr.isAskOn()) ? String.valueOf(descr.getAskTicks()) : "-");

            AutoSizeLabel volatilityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Volatility"));
            // Volatility is the one parameter shown whatever the quote mode.
            AutoSizeLabel volatilityValue = new AutoSizeLabel("" + descr.getVolume());

            AutoSizeLabel mktBuyMaxDeviationLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Market Bid Max Deviation"));
            AutoSizeLabel mktBuyMaxDeviationValue = new AutoSizeLabel((bidActive && descr.isBidDelayed()) ? String.valueOf(descr.getAskStep()) : "-");

            AutoSizeLabel mktSellMaxDeviationLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Market Ask Max Deviation"));
            AutoSizeLabel mktSellMaxDeviationValue = new AutoSizeLabel((askActive && descr.isAskDelayed()) ? String.valueOf(descr.getAskRange()) : "-");

            ComponentPanel rp = new ComponentPanel();
            AutoSizeLabel reasonLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry","Reason"));
            // The reason label starts at the default width here; it is later overwritten with the
            // computed column width, and the text may be truncated.
            AutoSizeLabel reasonValue = new AutoSizeLabel(strategy.getSuspendReason().toString());
            reasonLabel.setFixedWidth(defaultWidth);
            reasonValue.setFont(bold);
            rp.setBorder(BorderFactory.createEmptyBorder(0, 10, 20, 0));
            rp.setLayout(new BoxLayout(rp, BoxLayout.X_AXIS));
            rp.add(reasonLabel);
            rp.add(Box.createHorizontalStrut(10));
            rp.add(reasonValue);
            rp.add(Box.createHorizontalGlue());

            ComponentPanel idp = new ComponentPanel();
            idLabel.setFixedWidth(defaultWidth);
            idValue.setFont(bold);
            idp.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            idp.setLayout(new BoxLayout(idp, BoxLayout.X_AXIS));
            idp.add(idLabel);
            idp.add(Box.createHorizontalStrut(10));
            idp.add(idValue);
            idp.add(Box.createHorizontalGlue());

            ComponentPanel dp = new ComponentPanel();
            descriptionLabel.setFixedWidth(defaultWidth);
            descriptionValue.setFont(bold);
            dp.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            dp.setLayout(new BoxLayout(dp, BoxLayout.X_AXIS));
            dp.add(descriptionLabel);
            dp.add(Box.createHorizontalStrut(10));
            dp.add(descriptionValue);
            dp.add(Box.createHorizontalGlue());

            typeLabel.setFixedWidth(defaultWidth);
            typeValue.setFont(bold);
            ComponentPanel tp = new ComponentPanel();
            tp.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));
            // The type row holds a single-space spacer label only when both sides are active,
            // otherwise just glue.
            if (bidActive && askActive) tp.add(new AutoSizeLabel(" "));
            tp.add(Box.createHorizontalGlue());

            // Each pair is a one-row grid of label and value; createPanelPair then puts the bid
            // pair in the left half and the ask pair in the right.
            ComponentPanel bidQuantityPanel = createParameterPair(bidQuantityLabel, bidQuantityValue);
            ComponentPanel askQuantityPanel = createParameterPair(askQuantityLabel, askQuantityValue);
            ComponentPanel maxBuysPanel = createParameterPair(maxBuysLabel, maxBuysValue);
            ComponentPanel maxSellsPanel = createParameterPair(maxSellsLabel, maxSellsValue);
            ComponentPanel bidFormulaPanel = createParameterPair(bidFormulaLabel, bidFormulaValue);
            ComponentPanel askFormulaPanel = createParameterPair(askFormulaLabel, askFormulaValue);
            createParameterPair(volatilityLabel, volatilityValue);
            ComponentPanel mktBuyMaxDeviationPanel = createParameterPair(mktBuyMaxDeviationLabel, mktBuyMaxDeviationValue);
            ComponentPanel mktSellMaxDeviationPanel = createParameterPair(mktSellMaxDeviationLabel, mktSellMaxDeviationValue);

            ComponentPanel quantityPanel = createPanelPair(bidQuantityPanel, askQuantityPanel);
            ComponentPanel formulaPanel = createPanelPair(bidFormulaPanel, askFormulaPanel);
            ComponentPanel maxPanel = createPanelPair(maxBuysPanel, maxSellsPanel);
            ComponentPanel deviationPanel = createPanelPair(mktBuyMaxDeviationPanel, mktSellMaxDeviationPanel);

            // summary panel

            String mktBidDisplay = "-";
            AutoSizeLabel marketBidLabel = new AutoSizeLabel("Calculated Bid");
            // A NaN price means no value is available; NaN or an inactive side leaves "-".
            // Calculated and order prices are gated by side, while quote and range prices below
            // are shown whenever they are not NaN.
            double price = strategy.getCalculatedPrice(PriceType.CALCULATED_BID);
            if (!Double.isNaN(price) && bidActive) mktBidDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel marketBidValue = new AutoSizeLabel(mktBidDisplay);

            String mktAskDisplay = "-";
            AutoSizeLabel marketAskLabel = new AutoSizeLabel("Calculated Ask");
            price = strategy.getCalculatedPrice(PriceType.CALCULATED_ASK);
            if (!Double.isNaN(price) && askActive) mktAskDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel marketAskValue = new AutoSizeLabel(mktAskDisplay);

            String lastBidDisplay = "-";
            AutoSizeLabel lastBidLabel = new AutoSizeLabel("Quote Bid");
            price = strategy.getCalculatedPrice(PriceType.QUOTE_BID);
            if (!Double.isNaN(price)) lastBidDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel lastBidValue = new AutoSizeLabel(lastBidDisplay);

            String lastAskDisplay = "-";
            AutoSizeLabel lastAskLabel = new AutoSizeLabel("Quote Ask");
            price = strategy.getCalculatedPrice(PriceType.QUOTE_ASK);
            if (!Double.isNaN(price)) lastAskDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel lastAskValue = new AutoSizeLabel(lastAskDisplay);

            String rangeMinDisplay = "-";
            AutoSizeLabel rangeMinLabel = new AutoSizeLabel("Min Range");
            price = strategy.getCalculatedPrice(PriceType.RANGE_MIN);
            if (!Double.isNaN(price)) rangeMinDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel rangeMinValue = new AutoSizeLabel(rangeMinDisplay);

            String rangeMaxDisplay = "-";
            AutoSizeLabel rangeMaxLabel = new AutoSizeLabel("Max Range");
            price = strategy.getCalculatedPrice(PriceType.RANGE_MAX);
            if (!Double.isNaN(price)) rangeMaxDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel rangeMaxValue = new AutoSizeLabel(rangeMaxDisplay);

            String orderBidDisplay = "-";
            AutoSizeLabel orderBidLabel = new AutoSizeLabel("Order Bid");
            price = strategy.getCalculatedPrice(PriceType.ORDER_BID);
            if (!Double.isNaN(price) && bidActive) orderBidDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel orderBidValue = new AutoSizeLabel(orderBidDisplay);

            String orderAskDisplay = "-";
            AutoSizeLabel orderAskLabel = new AutoSizeLabel("Order Ask");
            price = strategy.getCalculatedPrice(PriceType.ORDER_ASK);
            if (!Double.isNaN(price) && askActive) orderAskDisplay = PriceCodec.formatValue(precision, price);
            AutoSizeLabel orderAskValue = new AutoSizeLabel(orderAskDisplay);

            AutoSizeLabel orderBidSizeLabel = new AutoSizeLabel("Order Bid Size");
            // Sizes are gated only by side; there is no NaN-style check for them.
            AutoSizeLabel orderBidSizeValue = new AutoSizeLabel((bidActive) ? String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_BID_SIZE)) : "-");

            AutoSizeLabel orderAskSizeLabel = new AutoSizeLabel("Order Ask Size");
            AutoSizeLabel orderAskSizeValue = new AutoSizeLabel((askActive) ? String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_ASK_SIZE)) : "-");

            AutoSizeLabel filledBidLabel = new AutoSizeLabel("Filled Bid Size");
            AutoSizeLabel filledBidValue = new AutoSizeLabel((bidActive) ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE)) : "-");

            AutoSizeLabel filledAskLabel = new AutoSizeLabel("Filled Ask Size");
            AutoSizeLabel filledAskValue = new AutoSizeLabel((askActive) ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE)) : "-");

            ComponentPanel bidPanel = createParameterPair(marketBidLabel, marketBidValue);
            ComponentPanel askPanel = createParameterPair(marketAskLabel, marketAskValue);
            ComponentPanel lastBuyPanel = createParameterPair(lastBidLabel, lastBidValue);
            ComponentPanel lastSellPanel = createParameterPair(lastAskLabel, lastAskValue);
            ComponentPanel rangeMinPanel = createParameterPair(rangeMinLabel, rangeMinValue);
            ComponentPanel rangeMaxPanel = createParameterPair(rangeMaxLabel, rangeMaxValue);
            ComponentPanel orderBidPanel = createParameterPair(orderBidLabel, orderBidValue);
            ComponentPanel orderAskPanel = createParameterPair(orderAskLabel, orderAskValue);
            ComponentPanel orderBidSizePanel = createParameterPair(orderBidSizeLabel, orderBidSizeValue);
            ComponentPanel orderAskSizePanel = createParameterPair(orderAskSizeLabel, orderAskSizeValue);
            ComponentPanel filledBuyPanel = createParameterPair(filledBidLabel, filledBidValue);
            ComponentPanel filledSellPanel = createParameterPair(filledAskLabel, filledAskValue);

            ComponentPanel bidAskPanel = createPanelPair(bidPanel, askPanel);
            ComponentPanel orderPanel = createPanelPair(orderBidPanel, orderAskPanel);
            ComponentPanel lastPanel = createPanelPair(lastBuyPanel, lastSellPanel);
            ComponentPanel rangePanel = createPanelPair(rangeMinPanel, rangeMaxPanel);
            ComponentPanel orderSizePanel = createPanelPair(orderBidSizePanel, orderAskSizePanel);
            ComponentPanel filledPanel = createPanelPair(filledBuyPanel, filledSellPanel);

            // The formula caption sits at the top of a vertical box with glue below, so it stays
            // top-aligned beside the possibly multi-line HTML summary.
            ComponentPanel leftPanel = new ComponentPanel();
            leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
            leftPanel.add(Box.createVerticalStrut(10));
            leftPanel.add(formulaLabel);
            leftPanel.add(Box.createVerticalGlue());

            ComponentPanel formulaPanel2 = new ComponentPanel();
            // The HTML summary from the formatter is trimmed and masked per side by formatSummary
            // before display.
            String summary = summaryFormatter.getTooltip(strategy);
            summary = formatSummary(summary, bidActive, askActive);
            AutoSizeLabel bidAskValue = new AutoSizeLabel(summary);

            formulaPanel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            formulaPanel2.setLayout(new BoxLayout(formulaPanel2, BoxLayout.X_AXIS));
            formulaPanel2.add(leftPanel);
            formulaPanel2.add(Box.createHorizontalStrut(15));
            formulaPanel2.add(bidAskValue);
            formulaPanel2.add(Box.createHorizontalGlue());

            // account row

            userValue.setFont(bold);
            // Bold metrics are kept in m and reused below to measure the truncated reason, which
            // is also bold.
            FontMetrics m = FallbackFont.getMetrics(bold);
            // The account value is fixed at the exact pixel width of its bold text, so the name is
            // neither padded nor cut.
            userValue.setFixedWidth(m.stringWidth(userValue.getText()));

            ComponentPanel userPanel = new ComponentPanel();
            userPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
            userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.X_AXIS));
            userPanel.add(userLabel);
            userPanel.add(Box.createHorizontalStrut(15));
            userPanel.add(userValue);
            userPanel.add(Box.createHorizontalGlue());

            // compute the available width

            userLabel.setFixedWidth((int) formulaLabel.getPreferredSize().getWidth() + 10);
            // The reference width sw is the wider of the summary row and the account row, and it
            // is replaced by the sell deviation row's width when that row is wider, in which case
            // the gap sep shrinks from 10 to 5.
            int sw = (int) formulaPanel2.getPreferredSize().getWidth();
            int tw = (int) userPanel.getPreferredSize().getWidth();
            sw = (tw > sw) ? tw : sw;
            int sep = 10;
            tw = (int) mktSellMaxDeviationPanel.getPreferredSize().getWidth();
            if (tw > sw) {
                sw = tw;
                sep = 5;
            }

            // resize reason and truncate if too long
            String reason = reasonValue.getText();
            // Integer math takes two thirds of the reason's width: 451 gives 451/3 = 150, then
            // 300. Truncation starts only when that exceeds sw.
            int rw =  (int) reasonValue.getPreferredSize().getWidth()  / 3 * 2;
            if (rw > sw) {
                int ew = m.stringWidth("...");
                String shortened = "";

                // The prefix grows one character at a time until two thirds of (prefix width plus
                // ellipsis width) passes sw - 10. The prefix that crossed is kept, so the result
                // slightly overshoots. If the bound is never passed, the last character is
                // dropped. Example: with sw = 200 and a 12-pixel ellipsis, the loop stops at the
                // first prefix at least 276 pixels wide.
                for (int i = 0; i < reason.length(); i++) {
                   shortened = reason.substring(0, i);
                   rw = (m.stringWidth(shortened) + ew) / 3 * 2;
                   if (rw > sw - 10) break;
                }

                shortened += "...";
                reasonValue.setText(shortened);

            }

            // The tooltip always carries the full reason, so truncated text can still be read on
            // hover.
            reasonValue.setToolTipText(reason);

            // Each fixed label column takes half the reference width minus the gap: with sw = 300
            // and sep = 10 the labels get 140 pixels.
            sw = sw / 2 - sep;

            reasonLabel.setFixedWidth(sw);
            idLabel.setFixedWidth(sw);
            descriptionLabel.setFixedWidth(sw);
            typeLabel.setFixedWidth(sw);

            ComponentPanel p2a = new ComponentPanel();
            p2a.setLayout(new BoxLayout(p2a, BoxLayout.Y_AXIS));
            p2a.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            p2a.add(idp);
            p2a.add(dp);
            p2a.add(tp);

            ComponentPanel p2b = new ComponentPanel();
            p2b.setLayout(new BoxLayout(p2b, BoxLayout.Y_AXIS));
            p2b.add(userPanel);
            p2b.add(formulaPanel2);

            // Identity rows go in the left half and the account plus summary in the right half of
            // an equal two-column grid.
            ComponentPanel p2 = createPanelPair(p2a, p2b);
            // all components ready

            ToolsBarSeparator s1 = new ToolsBarSeparator();
            ToolsBarSeparator s2 = new ToolsBarSeparator();

            // The parameter block gets four bid/ask rows and the calculated-value block gets six.
            cp.add(quantityPanel);
            cp.add(formulaPanel);
            cp.add(maxPanel);
            cp.add(deviationPanel);
            qp.add(bidAskPanel);
            qp.add(orderPanel);
            qp.add(lastPanel);
            qp.add(rangePanel);
            qp.add(orderSizePanel);
            qp.add(filledPanel);

            ComponentPanel bcp = new ComponentPanel();
            bcp.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
            bcp.setLayout(new BorderLayout(10, 10));
            bcp.add(buttonPanel, BorderLayout.CENTER);

            // Every container is set to white so the dialog shows one uniform background.
            rp.setBackground(Color.WHITE);
            idp.setBackground(Color.WHITE);
            userPanel.setBackground(Color.WHITE);
            formulaPanel2.setBackground(Color.WHITE);
            p2.setBackground(Color.WHITE);
            dp.setBackground(Color.WHITE);
            tp.setBackground(Color.WHITE);
            leftPanel.setBackground(Color.WHITE);
            p2a.setBackground(Color.WHITE);
            p2b.setBackground(Color.WHITE);
            cp.setBackground(Color.WHITE);
            qp.setBackground(Color.WHITE);
            s1.setBackground(Color.WHITE);
            s2.setBackground(Color.WHITE);
            bcp.setBackground(Color.WHITE);
            buttonPanel.setBackground(Color.WHITE);

            // dialog
            setBackground(Color.WHITE);
            // Vertical order: reason, identity and summary, separator, parameters, separator,
            // calculated values, buttons.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            add(rp);
            add(p2);
            add(Box.createVerticalStrut(5));
            add(s1);
            add(Box.createVerticalStrut(5));
            add(cp);
            add(Box.createVerticalStrut(5));
            add(s2);
            add(Box.createVerticalStrut(5));
            add(qp);
            add(bcp);

        }

        catch (Throwable cause) {

            // Any throwable during the build is reported with this context string instead of
            // propagating out of the constructor.
            ErrorReporter.report(cause, getClass(), "Completed Strategy Dialog - build dialog");
        }

    }

    /**
     * Rewrites the HTML tooltip from StrategyTooltip for display. The Filled row and everything after
     * it are replaced by closing table tags. The value cell of an inactive side becomes "-". For
     * example, "X.Bid</td><td>=</td><td><strong>1.25</strong></td></tr>" with isBid false becomes
     * "X.Bid</td><td>=</td><td><strong>-</strong></td></tr>".
     */
    private String formatSummary(String value, boolean isBid, boolean isSell) {

        // clean up filled info
        int pos = value.indexOf("<tr><td style=\"text-align:left\">Filled");

        // When the Filled marker is absent the HTML is left whole; otherwise it is cut there and
        // the table and document are closed. A null value throws here, and the exception is caught
        // by buildDialog.
        if (pos != -1) value = value.substring(0, pos) + "</table></body></html>";

        if (!isBid) {

            String startMarker = ".Bid</td><td>=</td><td><strong>";
            String endMarker = "</strong></td></tr>";
            int p0 = value.indexOf(startMarker);
            // When the start marker is missing p0 is -1, and indexOf treats a negative start as 0;
            // the p0 > 0 check below then skips the replacement.
            int p1 = value.indexOf(endMarker, p0);

            // Only the first bid occurrence is masked, and a marker at index 0 is not replaced.
            if (p0 > 0 && p1 > 0) {
                
                value = value.substring(0, p0 + startMarker.length()) + "-" + value.substring(p1);

            }

        }

        // Same masking as the bid side, applied to the first ask value cell when the ask side is
        // inactive.
        if (!isSell) {

            String startMarker = ".Ask</td><td>=</td><td><strong>";
            String endMarker = "</strong></td></tr>";
            int p0 = value.indexOf(startMarker);
            int p1 = value.indexOf(endMarker, p0);
            
            if (p0 > 0 && p1 > 0) {

                value = value.substring(0, p0 + startMarker.length()) + "-" + value.substring(p1);

            }
            
        }
        
        return value;

    }

    @Override
    protected void onCommand(String command) {

        // Reset and Restart set separate flags, so a Restart does not clear an earlier Reset.
        if (command == "Reset") {

            resetRequested = true;
            requestClose();

        }

        else if (command == "Close") {

            resetRequested = false;
            requestClose();

        }

        else if (command == "Restart") {

            restartRequested = true;
            requestClose();

        }

        // The superclass always receives the command afterwards, including commands not matched
        // here.
        super.onCommand(command);
    }

    /**
     * Returns the panel even if styling fails, so the caller's layout can continue with a partly
     * set-up row.
     */
    private ComponentPanel createParameterPair(JComponent label, JComponent value) {

        ComponentPanel p = new ComponentPanel();

        try {

            Font f1 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font f2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            FontMetrics m = FallbackFont.getMetrics(f1);
            // Same sizing formula as buildDialog's defaults but 8 pixels of padding instead of 3:
            // a 15-pixel font gives 23.
            int h = Math.max(m.getHeight() + 8, 20);
            int w = Math.max(m.stringWidth("W") * 13, 120);
            label.setPreferredSize(new Dimension(w, h));
            value.setPreferredSize(new Dimension(w, h));
            label.setFont(f1);
            // Fonts set earlier by the caller are overwritten here: the label becomes plain and
            // the value bold.
            value.setFont(f2);
            // A one-row, two-column grid with an 8-pixel gap gives the label and value equal
            // halves.
            p.setLayout(new GridLayout(1, 2, 8, 5));
            p.add(label);
            p.add(value);
            p.setBackground(Color.WHITE);

        }

        catch (Throwable cause) {

            ErrorReporter.report(cause, getClass(), "Completed Strategy Dialog - create similar parameters panels");

        }

        return p;

    }

    private ComponentPanel createPanelPair(ComponentPanel panel1, ComponentPanel panel2) {

        ComponentPanel p = new ComponentPanel();

        try {

            // Two equal columns; panel1 always takes the left half.
            p.setLayout(new GridLayout(1, 2));
            p.add(panel1);
            p.add(panel2);
            p.setBackground(Color.WHITE);

        }

        catch (Throwable cause) {

            ErrorReporter.report(cause, getClass(), "Completed Strategy Dialog - create similar parameters panels");

        }

        return p;

    }

    /**
     * Meant to be read after the dialog closes; true only if Reset was the last of Reset and Close
     * to be pressed.
     */
    public boolean isResetRequested() {

        return resetRequested;
    }

    /**
     * True once Restart has been pressed; nothing shown sets it back to false.
     */
    public boolean isRestartRequested() {
        
        return restartRequested;
        
    }

}
