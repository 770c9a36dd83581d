/*
 * RFQ popup laid out like the basic panel but with added synthetic bid and ask rows and a
 * SpreadOrder panel. The constructor builds a SyntheticBidAsk from the model's instrument and a
 * short-lived QuoteSettings and hands it to the synthetic rows. It creates the remaining children
 * from the OrderEntryModel and Account, groups and synchronizes them, lays them out and registers
 * listeners. setRfq later pushes one BacktestConfig built from the RFQ into four of the panels.
 * dispose reverses the listener wiring, releases the group and synchronizer, disposes every child
 * and releases the SyntheticBidAsk last.
 */
package CVS.rfq2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.RangeListener;
import CVS.i18n.Messages;
import CVS.pricing2.QuoteSettings;
import CVS.pricing2.SyntheticBidAsk;
import CVS.quotes.Rfq;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Panel for displaying all of the order entry components for RFQ management.
 */
class RfqPanelExtended extends PopupContent
    implements RfqPanelView, InvalidConditionsMessage
{
    /******************** Members **********************/

    // external data
    private TakerFlag contractSource;

    private ConditionChangeListener quoteSetup;
    private SideRow quoteBidSeries;
    private CachedFont quoteAsk;
    private HighlightRules quoteOneSide;
    private ButtonActionListener quoteTwoSide;
    private SynthBidRow quoteBidConfig;
    private SynthAskRow quoteAskConfig;
    private KeyHandler quoteTickTwo;
    private TheorBidRow quoteTheorBid;
    private TheorAskRow quoteTheorAsk;

    private RfqPanelGroup quoteActions;
    private SyntheticBidAsk quoteKeys;
    private TheorPairSync synchronizer;
    private ContractWrapper quoteCount;
    private SpreadOrder quoteConfirm;
    private PreviousOrdersContingency quoteMessage;

    private boolean isMarketTaker;

    /******************** Construction **********************/

    public RfqPanelExtended(
            TakerFlag isTaker,
            OrderEntryModel controller,
            Account account)
    {
        super();
        isMarketTaker = account.isTaker();
        setTitle(
                isMarketTaker ?
                        Messages.getMessage("RFQ", "id_market_taker_title") :
                        Messages.getMessage("RFQ", "id_market_maker_title"));
        // Kept for buildLayout, where its taker flag decides whether the SpreadOrder panel is
        // shown; this is separate from the account's taker flag read above.
        contractSource = isTaker;
        QuoteSettings quoteSettings = new QuoteSettings();
        quoteKeys = new SyntheticBidAsk(controller.getInstrument(), quoteSettings);
        // The settings object lives only long enough to construct quoteKeys; quoteKeys itself is
        // kept until dispose releases it.
        quoteSettings.release();

        // instantiate the panels
        quoteSetup = new ConditionChangeListener(controller);
        quoteBidSeries = new SideRow(controller);
        quoteAsk = new CachedFont(controller);
        quoteOneSide = new HighlightRules(controller);
        quoteTwoSide = new ButtonActionListener(controller);
        // Both synthetic rows share the one SyntheticBidAsk instance.
        quoteBidConfig = new SynthBidRow(controller, quoteKeys);
        quoteAskConfig = new SynthAskRow(controller, quoteKeys);
        quoteTickTwo = new KeyHandler(controller, account);
        quoteTheorBid = new TheorBidRow(controller, account);
        quoteTheorAsk = new TheorAskRow(controller, account);

        quoteCount = new ContractWrapper(controller, account);
        // Created and wired to listeners for every panel, even when buildLayout leaves it out of
        // the layout.
        quoteConfirm = new SpreadOrder(controller);
        quoteMessage = new PreviousOrdersContingency();

        // Compared with the basic panel, the group also receives the two synthetic rows;
        // buildLayout adds its synth component between the quote and theor components.
        quoteActions = new RfqPanelGroup(
                quoteOneSide, quoteTwoSide,
                quoteBidConfig, quoteAskConfig,
                quoteTheorBid, quoteTheorAsk,
                quoteTickTwo, quoteCount);
        synchronizer = new TheorPairSync(
                quoteTickTwo, quoteTheorBid, quoteTheorAsk);

        buildLayout();

        quoteCount.addListener(this);
        quoteConfirm.addListener(this);
        quoteMessage.addListener(getActionListener());
        // The cast registers quoteCount as a RangeListener on this panel itself, in addition to
        // this panel listening to quoteCount.
        addListener((RangeListener)quoteCount);

        // Primary is the side placed in the first column after the taker swap: quoteOneSide for a
        // maker, quoteTwoSide for a taker.
        quoteCount.setPrimaryComponent(isMarketTaker ? quoteTwoSide.getComponent() : quoteOneSide.getComponent());
        quoteCount.setSecondaryComponent(isMarketTaker ? quoteOneSide.getComponent() : quoteTwoSide.getComponent());
    }

    /**
     * Clean up listeners and dispose of the child panels.
     */
    @Override
    public void dispose() {
        if(canClose()) {
            return;
        }

        quoteCount.removeListener(this);
        quoteConfirm.removeListener(this);
        quoteMessage.removeListener(getActionListener());
        // Removal mirrors the four registrations made in the constructor.
        removeListener(quoteCount);

        synchronizer.release();
        quoteActions.release();

        quoteSetup.dispose();
        quoteAsk.dispose();
        quoteBidSeries.dispose();
        quoteOneSide.dispose();
        quoteTwoSide.dispose();
        quoteBidConfig.dispose();
        quoteAskConfig.dispose();
        quoteTickTwo.dispose();
        quoteTheorBid.dispose();
        quoteTheorAsk.dispose();
        quoteCount.dispose();
        quoteConfirm.dispose();
        quoteMessage.dispose();
        // Released only after every panel that was given quoteKeys has been disposed.
        quoteKeys.release();

        super.dispose();
    }

    /**
     * Lay out all of the panels.
     */
    private void buildLayout() {
        // create separators
        JSeparator horizontal = new JSeparator(SwingConstants.HORIZONTAL);

        // top-level layout
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));

        // make side one panel
        ComponentPanel side1 = new ComponentPanel();
        side1.setLayout(new BoxLayout(side1, BoxLayout.Y_AXIS));
        side1.add(quoteBidSeries);
        side1.add(Box.createVerticalStrut(3));
        side1.add(quoteOneSide);
        side1.add(Box.createVerticalStrut(3));
        side1.add(quoteBidConfig);
        side1.add(Box.createVerticalStrut(3));
        // Each side column has four rows separated by 3-pixel struts, one more than the basic
        // layout because of the synthetic row.
        side1.add(quoteTheorBid);

        // make side two panel
        ComponentPanel side2 = new ComponentPanel();
        side2.setLayout(new BoxLayout(side2, BoxLayout.Y_AXIS));
        side2.add(quoteAsk);
        side2.add(Box.createVerticalStrut(3));
        side2.add(quoteTwoSide);
        side2.add(Box.createVerticalStrut(3));
        side2.add(quoteAskConfig);
        side2.add(Box.createVerticalStrut(3));
        side2.add(quoteTheorAsk);

        // do we swap sides
        if(isMarketTaker) {
            ComponentPanel swap;
            swap = side2;
            side2 = side1;
            side1 = swap;
        }

        // make center panel
        ComponentPanel spread = new ComponentPanel();
        spread.setLayout(new BoxLayout(spread, BoxLayout.Y_AXIS));

        // The center strut is twice the quoteBidSeries height; with a 24-pixel row that is 48
        // pixels above quoteTickTwo.
        spread.add(Box.createVerticalStrut(quoteBidSeries.getPreferredSize().height * 2));
        spread.add(quoteTickTwo);

        // arrange sides into three columns
        ComponentPanel columns = new ComponentPanel();
        columns.setLayout(new GridLayout(1, 3, 20, 20));
        columns.add(side1);
        columns.add(spread);
        columns.add(side2);

        ComponentPanel sides = new ComponentPanel();
        sides.setLayout(new BoxLayout(sides, BoxLayout.Y_AXIS));
        // The label column is pushed down by a single row height, so with the same 24-pixel row
        // its components start at 24.
        sides.add(Box.createVerticalStrut(quoteBidSeries.getPreferredSize().height));
        sides.add(quoteActions.getQuoteComponent());
        sides.add(quoteActions.getSynthComponent());
        sides.add(quoteActions.getTheorComponent());

        // arrange everything together
        ComponentPanel main = new ComponentPanel();
        main.setLayout(new BorderLayout());
        main.add(sides, BorderLayout.WEST);
        main.add(columns, BorderLayout.CENTER);

        // assemble the final structure
        add(quoteSetup);
        add(Box.createVerticalStrut(5));
        add(main);
        add(Box.createVerticalStrut(5));
        add(horizontal);
        add(Box.createVerticalStrut(5));
        add(quoteCount);
        add(Box.createVerticalStrut(5));

        // The SpreadOrder panel is added only when the TakerFlag passed to the constructor reports
        // a taker; otherwise the message panel follows the ContractWrapper directly.
        if(contractSource.getTaker()) {
            add(quoteConfirm);
            add(Box.createVerticalStrut(5));
        }

        add(quoteMessage);
    }

    /**
     * Force this window to be closed.
     */
    @Override
    public void onClose() {
        requestClose();
    }

    /**
     * Pass the rfq on to the panels that depend on it.
     */
    @Override
    public void setRfq(Rfq rfq) {
        // A new BacktestConfig is built on every call and the same instance is shared by
        // quoteOneSide, quoteTwoSide, quoteBidSeries and quoteAsk; the synthetic and theoretical
        // rows are not given it.
        BacktestConfig test = new BacktestConfig(rfq);

        quoteOneSide.setConfig(test);
        quoteTwoSide.setConfig(test);
        quoteBidSeries.setConfig(test);
        quoteAsk.setConfig(test);
    }

    @Override
    protected void onCommand(String command) {
        // Only CLOSE is handled here; any other command, including null, goes to the superclass.
        if("CLOSE".equals(command)) {
            requestClose();
        }
        else {
            super.onCommand(command);
        }
    }
}
