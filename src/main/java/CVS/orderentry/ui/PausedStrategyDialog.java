/*
 * Shows a popup with the settings and current calculated values of a paused strategy, and records
 * which button the user pressed. The constructor creates the resume, stop and close buttons, binds
 * the Escape key to the close control, and then calls buildDialog to lay out everything read from
 * the strategy's parameters, its sizing descriptor and its calculated prices and sizes. Each label
 * and value row comes from createSimilarPanel, and createPairPanel places two rows side by side.
 * onCommand stores a DialogAction and requests the close, and getAction returns that action.
 * releaseResources detaches and releases the button panel, formatter and keyboard objects made in
 * the constructor.
 */
package CVS.orderentry.ui;

import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.StrategyDescriptor;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.QuoteMode;
import CVS.marketmaking.schedule.SizeType;
import CVS.strategy.ui.StrategyTooltip;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Custom view of strategy details when the strategy is paused.
 */
public class PausedStrategyDialog extends PopupContent {

    // the user action
    private DialogAction action;

    // the button panel
    private ControlPane buttonPanel;

    // the strategy
    private Strategy strategy;

    // the formatter
    private StrategyTooltip summaryFormatter;

    // event listeners
    private ComponentsContingency listener;
    /**
     * Keyboard hookup made in the constructor; releaseResources removes the keystroke listener
     * from it before releasing it.
     */
    private KeyboardManager eventSource;

    /**
     * Constructor
     *
     * @param strategy the strategy to display
     */
    public PausedStrategyDialog(Strategy strategy) {

        super();

        setTitle(Messages.getMessage("OrderEntry", "Paused"));

        // Must be set before buildDialog runs, because every value in the layout is read from this
        // strategy.
        this.strategy = strategy;

        // formatter is needed for tooltip parsing
        summaryFormatter = new StrategyTooltip();

        // resume, stop and close buttons
        buttonPanel = new ControlPane(SwingConstants.HORIZONTAL, 20);
        // The control names "resume", "stop" and "close" are the command strings that onCommand
        // compares against. The resume button gets the confirmation style and the other two get
        // the regular style.
        buttonPanel.addLabeledIconButton("resume", Messages.getMessage("OrderEntry", "Resume"), IconLoader.loadIcon("ok"));
        // set the button colors
        buttonPanel.setControlUI("resume", StyledButtonUI.createConfirmation());
        buttonPanel.addLabeledIconButton("stop", Messages.getMessage("OrderEntry", "Stop"), IconLoader.loadIcon("Close Modern Large"));
        // set the button colors
        buttonPanel.setControlUI("stop", StyledButtonUI.createRegular());
        // set close button
        buttonPanel.addLabeledIconButton("close", Messages.getMessage("OrderEntry", "Close"), IconLoader.loadIcon("cancel"));
        // set the button colors
        buttonPanel.setControlUI("close", StyledButtonUI.createRegular());

        // set up the event listeners
        buttonPanel.addListener(getActionListener());
        // Binds Escape to the same "close" control name as the close button, active whenever the
        // window holding this dialog has focus.
        eventSource = new KeyboardManager(this);
        eventSource.registerAction(new KeyActionDescriptor("close", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Kept in a field so that releaseResources can remove this same listener instance from the
        // keyboard manager.
        listener = new ComponentsContingency(this);
        eventSource.addKeyStrokeListener(listener);

        // build the dialog
        buildDialog();
    }

    /**
     * Releases the listeners and resources held by the dialog.
     */
    @Override
    public void releaseResources() {

        // check if can close
        if (canClose()) return;

        // remove the button panel listener
        buttonPanel.removeListener(getActionListener());
        // The panel's own resources are released only after its action listener has been detached.
        buttonPanel.releaseResources();

        // clean up the formatter
        summaryFormatter.release();

        // release listeners
        eventSource.removeKeyStrokeListener(listener);
        // The listener is removed before the manager is released, and the field is then cleared so
        // the dialog no longer refers to it.
        eventSource.release();
        listener = null;

        // now call super
        super.releaseResources();

    }

    /**
     * Build the dialog panel.
     */
    private void buildDialog() {

        // embedded layout construction
        try {
            // get the strategy definition
            StrategyParams pd = strategy.getDescriptor();
            // The sizing descriptor supplies the quoted side, the formulas, the quantities and the
            // on and delayed flags used for the side-dependent rows below.
            StrategyDescriptor sd = pd.getSizing();

            // define the fonts
            Font pfont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font bfont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

            // get the metrics
            FontMetrics pmetric = FallbackFont.getMetrics(pfont);

            // the button height and width
            int bheight = Math.max(pmetric.getHeight() + 3, 20);
            // Worked example: with a text height of 15 px, bheight = max(18, 20) = 20. With a "W"
            // width of 11 px, lwidth = max(143, 120) = 143, and with a width of 8 px the 120 floor
            // applies.
            int lwidth = Math.max(pmetric.stringWidth("W") * 13, 120);
            int bwidth = 35;

            // get the max button sizes
            FontMetrics bmetric = FallbackFont.getMetrics(bfont);
            // The first pass sets every button height to bheight + 10 and finds the widest bold
            // button text, starting from a 35 px minimum.
            for (Iterator<BevelButton> bit = buttonPanel.controlIterator(); bit.hasNext(); ) {
                BevelButton button = bit.next();
                buttonPanel.setControlHeight(button.getControlName(), bheight + 10);
                bwidth = Math.max(bwidth, bmetric.stringWidth(button.getText()));
            }
            // Adds 60 px of padding, so a widest label of 48 px gives 108 px. The second pass then
            // gives every button this same width, which keeps the button row uniform.
            bwidth = bwidth + 60;

            // set the max parameters for the button panel
            for (Iterator<BevelButton> bit = buttonPanel.controlIterator(); bit.hasNext(); ) {
                BevelButton button = bit.next();
                buttonPanel.setControlWidth(button.getControlName(), bwidth);
            }

            // create all panels
            ComponentPanel volPanel = new ComponentPanel();
            // The top section stacks the four paired parameter rows vertically inside 10 px of
            // padding.
            volPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            BoxLayout bl2 = new BoxLayout(volPanel, BoxLayout.Y_AXIS);
            volPanel.setLayout(bl2);

            // The bottom section stacks the calculated price and size rows in the same way.
            ComponentPanel hedgePanel = new ComponentPanel();
            hedgePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            BoxLayout bl3 = new BoxLayout(hedgePanel, BoxLayout.Y_AXIS);
            hedgePanel.setLayout(bl3);

            // resolve the contract used for price formatting
            Contract contract = pd.getBidQuote();
            ContractFactory factory = ContractFactory.getInstance();
            // The bid contract is replaced by its normalized form only when the factory can
            // resolve it and returns a non-null result. Otherwise the original contract is kept.
            if (factory.canResolve(contract)) {
                Contract reference = factory.normalize(contract);
                if (null != reference) contract = reference;
            }
            // This price symbol is passed to PriceCodec.formatValue for every price shown below.
            char symbol = contract.getPriceSymbol();

            // get the quote modes
            QuoteMode mode = sd.getSide();
            // BIDS_AND_ASKS sets both flags, BIDS_ONLY sets only bide and ASKS_ONLY sets only
            // offere. Any other mode leaves both false, so every side-gated value below shows "-".
            boolean bide = mode == QuoteMode.BIDS_ONLY || mode == QuoteMode.BIDS_AND_ASKS;
            boolean offere = mode == QuoteMode.ASKS_ONLY || mode == QuoteMode.BIDS_AND_ASKS;

            // create the corner panel elements
            AutoSizeLabel hasn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Id"));
            // Each name label gets its text from the "OrderEntry" message group, and its paired
            // value label holds the raw text from the strategy parameters.
            AutoSizeLabel hasv = new AutoSizeLabel(pd.getSymbol());

            AutoSizeLabel styn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Type"));
            AutoSizeLabel stys = new AutoSizeLabel(pd.getLabel());

            AutoSizeLabel accn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account"));
            AutoSizeLabel accv = new AutoSizeLabel(pd.getAccount());

            AutoSizeLabel pridn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Name"));
            AutoSizeLabel pridv = new AutoSizeLabel(pd.getVenue());

            AutoSizeLabel fidn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_formula"));

            AutoSizeLabel bfidn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_bid_formula"));
            // A formula is shown only for a side that is quoted; the other side shows "-".
            AutoSizeLabel bfidv = new AutoSizeLabel(bide ? sd.getBidFormula() : "-");

            AutoSizeLabel afidn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_ask_formula"));
            AutoSizeLabel afidv = new AutoSizeLabel(offere ? sd.getAskFormula() : "-");

            AutoSizeLabel bqidn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Bid Order Qty"));
            AutoSizeLabel bqidv = new AutoSizeLabel(bide ? String.valueOf(sd.getBidRange()) : "-");

            AutoSizeLabel aqidn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ask Order Qty"));
            AutoSizeLabel aqidv = new AutoSizeLabel(offere ? String.valueOf(sd.getBidStep()) : "-");

            AutoSizeLabel bamn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Bid Max Trade Qty"));
            // Max trade quantity needs the side to be quoted and that side's on flag to be set. If
            // either is false the row shows "-".
            AutoSizeLabel bamv = new AutoSizeLabel((bide && sd.isBidOn()) ? String.valueOf(sd.getBidTicks()) : "-");

            AutoSizeLabel aamn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ask Max Trade Qty"));
            AutoSizeLabel aamv = new AutoSizeLabel((offere && sd.isAskOn()) ? String.valueOf(sd.getAskTicks()) : "-");

            AutoSizeLabel vidn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Volatility"));
            // Shown for every quote mode; the concatenation turns the volume into text whatever
            // its numeric type.
            AutoSizeLabel vidv = new AutoSizeLabel("" + sd.getVolume());

            AutoSizeLabel biddvn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Market Bid Max Deviation"));
            // A deviation is shown only when its side is quoted and that side's delayed flag is
            // set.
            AutoSizeLabel biddvv = new AutoSizeLabel((bide && sd.isBidDelayed()) ? String.valueOf(sd.getAskStep()) : "-");

            AutoSizeLabel askdvn = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Market Ask Max Deviation"));
            AutoSizeLabel askdvv = new AutoSizeLabel((offere && sd.isAskDelayed()) ? String.valueOf(sd.getAskRange()) : "-");

            // style the corner panel elements
            ComponentPanel hasp = new ComponentPanel();
            // These fixed widths are provisional; the three left-column labels are resized again
            // once the right column has been measured.
            hasn.setFixedWidth(lwidth);
            hasv.setFont(bfont);
            hasp.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            bl2 = new BoxLayout(hasp, BoxLayout.X_AXIS);
            hasp.setLayout(bl2);
            hasp.add(hasn);
            hasp.add(Box.createHorizontalStrut(10));
            hasp.add(hasv);
            hasp.add(Box.createHorizontalGlue());

            ComponentPanel stysp = new ComponentPanel();
            pridn.setFixedWidth(lwidth);
            pridv.setFont(bfont);
            stysp.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            bl2 = new BoxLayout(stysp, BoxLayout.X_AXIS);
            stysp.setLayout(bl2);
            stysp.add(pridn);
            stysp.add(Box.createHorizontalStrut(10));
            stysp.add(pridv);
            stysp.add(Box.createHorizontalGlue());

            styn.setFixedWidth(lwidth);
            stys.setFont(bfont);
            ComponentPanel styp = new ComponentPanel();
            styp.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            bl2 = new BoxLayout(styp, BoxLayout.X_AXIS);
            styp.setLayout(bl2);
            // A blank spacer label is added only when both sides are quoted; otherwise this row
            // holds just glue.
            if (bide && offere) styp.add(new AutoSizeLabel(" "));
            styp.add(Box.createHorizontalGlue());

            // createSimilarPanel also sets each label's font and preferred size, overriding
            // anything set on these labels earlier.
            ComponentPanel bqidp = createSimilarPanel(bqidn, bqidv);
            ComponentPanel aqidp = createSimilarPanel(aqidn, aqidv);
            ComponentPanel bamp = createSimilarPanel(bamn, bamv);
            ComponentPanel aamp = createSimilarPanel(aamn, aamv);
            ComponentPanel bfidp = createSimilarPanel(bfidn, bfidv);
            ComponentPanel afidp = createSimilarPanel(afidn, afidv);
            createSimilarPanel(vidn, vidv);
            ComponentPanel biddvp = createSimilarPanel(biddvn, biddvv);
            ComponentPanel askdvp = createSimilarPanel(askdvn, askdvv);
            // Each pair row places a bid entry on the left and the matching ask entry on the
            // right.
            ComponentPanel qfcpanel = createPairPanel(bqidp, aqidp);
            ComponentPanel qfdpanel = createPairPanel(bfidp, afidp);
            ComponentPanel mrgpanel = createPairPanel(bamp, aamp);
            ComponentPanel naucpan = createPairPanel(biddvp, askdvp);

            // create the calculated panel elements
            String sep = "-";
            AutoSizeLabel bidcn = new AutoSizeLabel("Calculated Bid");
            double bidv = strategy.getCalculatedPrice(PriceType.CALCULATED_BID);
            // Example: if the calculated bid is NaN, or bide is false, the row keeps "-";
            // otherwise the number is formatted with the contract's price symbol.
            if (!Double.isNaN(bidv) && bide) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel bidcv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel askcn = new AutoSizeLabel("Calculated Ask");
            bidv = strategy.getCalculatedPrice(PriceType.CALCULATED_ASK);
            if (!Double.isNaN(bidv) && offere) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel askcv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel bidqn = new AutoSizeLabel("Quote Bid");
            bidv = strategy.getCalculatedPrice(PriceType.QUOTE_BID);
            // Quote and range prices are checked only for NaN, not for the quoted side.
            if (!Double.isNaN(bidv)) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel bidqv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel askqn = new AutoSizeLabel("Quote Ask");
            bidv = strategy.getCalculatedPrice(PriceType.QUOTE_ASK);
            if (!Double.isNaN(bidv)) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel askqv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel minn = new AutoSizeLabel("Min Range");
            bidv = strategy.getCalculatedPrice(PriceType.RANGE_MIN);
            if (!Double.isNaN(bidv)) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel minv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel maxn = new AutoSizeLabel("Max Range");
            bidv = strategy.getCalculatedPrice(PriceType.RANGE_MAX);
            if (!Double.isNaN(bidv)) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel maxv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel oabidn = new AutoSizeLabel("Order Bid");
            bidv = strategy.getCalculatedPrice(PriceType.ORDER_BID);
            if (!Double.isNaN(bidv) && bide) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel oabidv = new AutoSizeLabel(sep);

            sep = "-";
            AutoSizeLabel oaaskn = new AutoSizeLabel("Order Ask");
            bidv = strategy.getCalculatedPrice(PriceType.ORDER_ASK);
            if (!Double.isNaN(bidv) && offere) sep = PriceCodec.formatValue(symbol, bidv);
            AutoSizeLabel oaaskv = new AutoSizeLabel(sep);

            AutoSizeLabel obidqn = new AutoSizeLabel("Order Bid Size");
            // Sizes are gated only by side, with no NaN check, and are shown through
            // String.valueOf.
            AutoSizeLabel obidqv = new AutoSizeLabel(bide ? String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_BID_SIZE)) : "-");

            AutoSizeLabel oaskqn = new AutoSizeLabel("Order Ask Size");
            AutoSizeLabel oaskqv = new AutoSizeLabel(offere ? String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_ASK_SIZE)) : "-");

            AutoSizeLabel abidxn = new AutoSizeLabel("Filled Bid Size");
            AutoSizeLabel abidxv = new AutoSizeLabel(bide ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE)) : "-");

            AutoSizeLabel baskxn = new AutoSizeLabel("Filled Ask Size");
            AutoSizeLabel baskxv = new AutoSizeLabel(offere ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE)) : "-");

            // create the value panels
            ComponentPanel bidcp = createSimilarPanel(bidcn, bidcv);
            ComponentPanel askcp = createSimilarPanel(askcn, askcv);
            ComponentPanel bidqp = createSimilarPanel(bidqn, bidqv);
            ComponentPanel askqp = createSimilarPanel(askqn, askqv);
            ComponentPanel minp = createSimilarPanel(minn, minv);
            ComponentPanel maxp = createSimilarPanel(maxn, maxv);
            ComponentPanel oabidp = createSimilarPanel(oabidn, oabidv);
            ComponentPanel oaaskp = createSimilarPanel(oaaskn, oaaskv);
            ComponentPanel oobidqp = createSimilarPanel(obidqn, obidqv);
            ComponentPanel oassqp = createSimilarPanel(oaskqn, oaskqv);
            ComponentPanel iobidqp = createSimilarPanel(abidxn, abidxv);
            ComponentPanel ioasqp = createSimilarPanel(baskxn, baskxv);

            // merge the bid and ask value lines
            ComponentPanel bapcpan = createPairPanel(bidcp, askcp);
            ComponentPanel ocopan = createPairPanel(oabidp, oaaskp);
            ComponentPanel bidpan = createPairPanel(bidqp, askqp);
            ComponentPanel prangn = createPairPanel(minp, maxp);
            ComponentPanel uncnp = createPairPanel(oobidqp, oassqp);
            ComponentPanel ucxp = createPairPanel(iobidqp, ioasqp);

            // create the corner panels
            ComponentPanel pridp = new ComponentPanel();
            // The formula label is pinned to the top by a 10 px strut and glue, so it lines up
            // with the first line of the tooltip text beside it.
            pridp.setLayout(new BoxLayout(pridp, BoxLayout.Y_AXIS));
            pridp.add(Box.createVerticalStrut(10));
            pridp.add(fidn);
            pridp.add(Box.createVerticalGlue());

            ComponentPanel pv = new ComponentPanel();
            // The formatter's HTML summary is trimmed by blankUnusedSides before display, so its
            // side entries match the "-" values in the rows.
            String stmp = summaryFormatter.getTooltip(strategy);
            stmp = blankUnusedSides(stmp, bide, offere);
            AutoSizeLabel af = new AutoSizeLabel(stmp);
            pv.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            bl2 = new BoxLayout(pv, BoxLayout.X_AXIS);
            pv.setLayout(bl2);
            pv.add(pridp);
            pv.add(Box.createHorizontalStrut(15));
            pv.add(af);
            pv.add(Box.createHorizontalGlue());

            accv.setFont(bfont);
            FontMetrics bfm = FallbackFont.getMetrics(bfont);
            // The account value is given a fixed width equal to its text measured in the bold font
            // set just above, so the name is laid out at exactly that width.
            accv.setFixedWidth(bfm.stringWidth(accv.getText()));
            ComponentPanel av = new ComponentPanel();
            av.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
            bl2 = new BoxLayout(av, BoxLayout.X_AXIS);
            av.setLayout(bl2);
            av.add(accn);
            av.add(Box.createHorizontalStrut(15));
            av.add(accv);
            av.add(Box.createHorizontalGlue());

            // merge the corner panels into column
            accn.setFixedWidth((int) fidn.getPreferredSize().getWidth() + 10);
            // Example: if the tooltip row is 300 px, the account row is 260 px and the deviation
            // pair is 320 px, then tmpwidth becomes 320 and the remainder becomes 5. That gives
            // 320 / 2 - 5 = 155 px for each left-column label.
            int tmpwidth = Math.max((int) pv.getPreferredSize().getWidth(), (int) av.getPreferredSize().getWidth());
            int remainder = 10;
            if ((int) askdvp.getPreferredSize().getWidth() > tmpwidth) {
                tmpwidth = (int) askdvp.getPreferredSize().getWidth();
                remainder = 5;
            }
            tmpwidth = tmpwidth / 2 - remainder;
            hasn.setFixedWidth(tmpwidth);
            pridn.setFixedWidth(tmpwidth);
            styn.setFixedWidth(tmpwidth);
            ComponentPanel leftPanel = new ComponentPanel();
            leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
            leftPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            leftPanel.add(hasp);
            leftPanel.add(stysp);
            leftPanel.add(styp);

            ComponentPanel rightPanel = new ComponentPanel();
            rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
            rightPanel.add(av);
            rightPanel.add(pv);

            // The left column holds the id, name and type rows, and the right column holds the
            // account and formula summary.
            ComponentPanel bpan = createPairPanel(leftPanel, rightPanel);

            // create separators
            ToolsBarSeparator sep1 = new ToolsBarSeparator();
            ToolsBarSeparator sep3 = new ToolsBarSeparator();

            // assemble top panel
            volPanel.add(qfcpanel);
            volPanel.add(qfdpanel);
            volPanel.add(mrgpanel);
            volPanel.add(naucpan);

            // assemble the bottom panel
            hedgePanel.add(bapcpan);
            hedgePanel.add(ocopan);
            hedgePanel.add(bidpan);
            hedgePanel.add(prangn);
            hedgePanel.add(uncnp);
            hedgePanel.add(ucxp);

            // add the controls now
            ComponentPanel bbut = new ComponentPanel();
            // Wraps the button row with 10 px padding on the top and sides and no padding at the
            // bottom.
            bbut.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
            bbut.setLayout(new BorderLayout(10, 10));
            bbut.add(buttonPanel, BorderLayout.CENTER);

            // set backgrounds to white
            hasp.setBackground(Color.WHITE);
            av.setBackground(Color.WHITE);
            pv.setBackground(Color.WHITE);
            bpan.setBackground(Color.WHITE);
            stysp.setBackground(Color.WHITE);
            styp.setBackground(Color.WHITE);
            pridp.setBackground(Color.WHITE);
            leftPanel.setBackground(Color.WHITE);
            rightPanel.setBackground(Color.WHITE);
            volPanel.setBackground(Color.WHITE);
            hedgePanel.setBackground(Color.WHITE);
            sep1.setBackground(Color.WHITE);
            sep3.setBackground(Color.WHITE);
            bbut.setBackground(Color.WHITE);
            buttonPanel.setBackground(Color.WHITE);
            setBackground(Color.WHITE);

            // assemble the components
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            add(bpan);
            add(Box.createVerticalStrut(5));
            add(sep1);
            add(Box.createVerticalStrut(5));
            add(volPanel);
            add(Box.createVerticalStrut(5));
            add(sep3);
            add(Box.createVerticalStrut(5));
            add(hedgePanel);
            add(bbut);

        } catch (Throwable ex) {
            // Any failure is reported instead of thrown, so the constructor still returns. Because
            // the parts are added to the dialog only at the end, an earlier failure leaves the
            // dialog without that content.
            ErrorReporter.report(ex, getClass(), "Paused Strategy Dialog - build dialog");
        }

    }

    /**
     * Replace the bids and asks with dashes when not required by strategy.  Filled
     * section is last and removed.
     *
     * @param tooltip the source tooltip
     * @param bide    true if bidding
     * @param offere  true if offering
     * @return reformatted tooltip
     */
    private String blankUnusedSides(String tooltip, boolean bide, boolean offere) {

        // first remove the filled section
        int fpos = tooltip.indexOf("<tr><td style=\"text-align:left\">Filled");
        if (-1 != fpos) {
            tooltip = tooltip.substring(0, fpos) + "</table></body></html>";
        }

        // if not bidding use a '-' instead
        if (!bide) {
            String searchbid = ".Bid</td><td>=</td><td><strong>";
            String searchend = "</strong></td></tr>";
            int apos = tooltip.indexOf(searchbid);
            // If the bid marker is missing, apos is -1, and indexOf treats that as a search from
            // 0. The apos > 0 guard then leaves the text unchanged.
            int bpos = tooltip.indexOf(searchend, apos);
            if (apos > 0 && bpos > 0) {
                // Example: the row text ".Bid</td><td>=</td><td><strong>1.25</strong></td></tr>"
                // becomes ".Bid</td><td>=</td><td><strong>-</strong></td></tr>". Only the first
                // bid row is replaced.
                tooltip = tooltip.substring(0, apos + searchbid.length()) + "-" + tooltip.substring(bpos);
            }
        }

        // if not offering use a '-' instead
        if (!offere) {
            String searchask = ".Ask</td><td>=</td><td><strong>";
            String searchend = "</strong></td></tr>";
            int apos = tooltip.indexOf(searchask);
            int bpos = tooltip.indexOf(searchend, apos);
            if (apos > 0 && bpos > 0) {
                // This works the same way for the first ask row, and it runs on text that may
                // already have been trimmed by the steps above.
                tooltip = tooltip.substring(0, apos + searchask.length()) + "-" + tooltip.substring(bpos);
            }
        }

        // Returns the input unchanged when there is no "Filled" row and both sides are quoted.
        return tooltip;
    }

    /**
     * Process the dialog user action on the controls.
     *
     * @param command the control name
     */
    @Override
    protected void onCommand(String command) {

        // The action is stored before requestClose, so it is already set when the close is
        // handled.
        if (command.equals("resume")) {
            action = DialogAction.RESUME;
            requestClose();
        } else if (command.equals("start")) {
            action = DialogAction.START;
            requestClose();
        } else if (command.equals("stop")) {
            action = DialogAction.STOP;
            requestClose();
        } else if (command == "close") {
            action = DialogAction.NOTHING;
            requestClose();
        }

        // pass on to super
        super.onCommand(command);

    }

    /**
     * Build a sequential panel for the dialog.
     *
     * @param leftSide    the left component
     * @param rightSide   the right component
     * @return panel containing widgets
     */
    private ComponentPanel createSimilarPanel(JComponent leftSide, JComponent rightSide) {

        // The panel is created before the try block, so a panel is returned even if styling fails,
        // possibly without its labels.
        ComponentPanel cp = new ComponentPanel();
        try {

            // define the fonts
            Font pfont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font bfont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

            // get the metrics
            FontMetrics pmetric = FallbackFont.getMetrics(pfont);

            // the label height and width
            int pheight = Math.max(pmetric.getHeight() + 8, 20);
            // Example: a text height of 14 px gives max(22, 20) = 22 px of height, and a "W" width
            // of 11 px gives max(132, 120) = 132 px of width for each side.
            int lwidth = Math.max(pmetric.stringWidth("W") * 12, 120);

            // set parms
            leftSide.setPreferredSize(new Dimension(lwidth, pheight));
            rightSide.setPreferredSize(new Dimension(lwidth, pheight));
            leftSide.setFont(pfont);
            // The name on the left is plain and the value on the right is bold, which overrides
            // any font set on these labels before.
            rightSide.setFont(bfont);

            // layout
            GridLayout gl = new GridLayout(1, 2, 5, 5);
            cp.setLayout(gl);
            cp.add(leftSide);
            cp.add(rightSide);
            cp.setBackground(Color.WHITE);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Failed Strategy Dialog - create similar parameters panels");
        }

        return cp;
    }

    /**
     * Combine two panels side by side.
     *
     * @param lparms the left panel
     * @param rparms the right panel
     * @return panel containing the combined parameters
     */
    private ComponentPanel createPairPanel(ComponentPanel lparms, ComponentPanel rparms) {

        // A one-row grid without gaps splits the width evenly between the two panels.
        ComponentPanel cp = new ComponentPanel();
        try {

            // layout
            GridLayout gl = new GridLayout(1, 2);
            cp.setLayout(gl);
            cp.add(lparms);
            cp.add(rparms);
            cp.setBackground(Color.WHITE);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Failed Strategy Dialog - create similar parameters panels");
        }

        return cp;
    }

    /**
     * Accessor of the action.
     *
     * @return action
     */
    public DialogAction getAction() {
        // Returns null until onCommand has recorded an action.
        return action;
    }

    /**
     * Method to dispatch the internal command.
     *
     * @param control the control name
     */
    private void dispatchCommand(String control) {
        // if enabled
        if (buttonPanel.isControlEnabled(control)) {
            // Commands for disabled controls are ignored, so a disabled button's name never
            // reaches onCommand through this path.
            onCommand(control);
        }
    }

}
