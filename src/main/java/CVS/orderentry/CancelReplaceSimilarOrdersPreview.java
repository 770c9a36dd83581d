/*
 * Builds and runs a confirmation window that cancels and replaces a group of similar orders as one
 * order. The constructor merges the grouped CVSOrder objects into a single order whose total and
 * filled quantities are the group sums. It wraps that order in a ReplacementTicket, which every
 * editor writes into and both preview panels read. buildLayout lays out per-leg side, quantity,
 * contract, strike and put/call editors, plus price, order type, limit and session controls.
 * Commands reach onCommand, onAction interprets each command string, and syncOrderFromForm copies
 * the form back into the ticket. Order updates for any group member are merged on the UI thread
 * and shown through onOrderUpdate, and buildSplitOrders divides the ticket's quantity back across
 * the original orders.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.app.orderentry.positions.AccountListener;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.LoggingNumberEditor;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.ContractDetails;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.contract.StockInstrument;
import CVS.quotes.PriceConverter;
import CVS.i18n.Messages;
import CVS.workspace.ModuleTrigger;
import CVS.accounts.combo.EnumKey;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.ReplacementTicket;
import CVS.order.OptionRight;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradingMode;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.session.StrikePriceEditor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.ContractFormatter;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.entry3.OrderTypes;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.orderentry3.OrderEntryWindow;
import CVS.order.entry.preview.OrderPreviewPanel;
import CVS.util.DateTime;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Implements OrderContextProvider through getModel, which exposes the account shared by all
 * grouped orders, or null when they differ.
 */
public class CancelReplaceSimilarOrdersPreview extends OrderEntryWindow implements OrderContextProvider	{

    /**
     * Set true only on the "Yes" path of onAction, after the session, commit and price-band checks
     * all pass; isConfirmed reports it.
     */
    private boolean confirmed;

    /**
     * The merged ticket that all editors write into and the preview panels read; built from the
     * merged order in the constructor and pointed at each accepted update by onOrderUpdate.
     */
    ReplacementTicket orders;

    /**
     * Buy and sell colors used for border titles, Buy/Sell text and the labels recolored by
     * updateColors.
     */
    private final static Color buyColor=
            ThemeColors.STEEL_BLUE;

    private final static Color sellColor=
            ThemeColors.SOFT_RED;

    /**
     * The per-leg arrays below are sized to the ticket's leg count in buildLayout and indexed by
     * leg; they stay null until buildLayout runs.
     */
    private JLabel[] sideLabels;

    private JLabel[] quantityLabels;

    private LoggingNumberEditor[] quantityFields;

    private JLabel[] contractLabels;

    private ContractNamePanel[] contractFields;

    private RadioButton[] putButtons;

    private RadioButton[] callButtons;

    private JLabel[] strikeMessageLabels;

    private StrikePriceEditor[] strikeFields;

    /**
     * Created only for the leg at the ticket's current leg index, so it stays null if no leg
     * matches that index.
     */
    private JLabel premiumLabel;

    /**
     * Follows the same rule as premiumLabel and is null unless a leg equals the current leg index,
     * which is why every use checks it.
     */
    PriceEditor priceField;

    private JLabel lifetimeLabel;

    private JLabel sessionLabel;

    private TextComboBox sessionCombo;

    private JLabel orderTypeLabel;

    private OrderTypePane orderTypeCombo;

    private JLabel limitLabel;

    private PriceEditor limitField;

    private JLabel withLabel;

    /**
     * Shows the merged order being cancelled; replaceView below shows the edited ticket that
     * replaces it.
     */
    private OrderPreviewPanel replacedOrderView;

    private EntryPreviewPanel replaceView;
    private ComponentPanel cancelReplacePanel;
    JLabel[] orderLabels;

    /**
     * Engine built on the ticket; it supplies leg contracts to the layout and receives
     * scheduleUpdate or entryUpdated after each sync, and priceListener hears its price changes.
     */
    VirtualPLEngine orderPanel;
    CurrencyLabel realizedPnlPanel;
    /**
     * True only when the realized P/L setting is on and all grouped orders share one account.
     */
    final boolean showRealizedPnl;

    /**
     * Reference price for the tick shift in the "Price" command, and the value restored when the
     * order type becomes a limit type; starts as NaN.
     */
    double lastPrice;

    /**
     * Last non-NaN limit entered, restored into the limit field when the order type changes to a
     * stop-with-limit type; starts as the ticket's limit price.
     */
    private double lastLimit;

    /**
     * Watermark created only in paper trading mode, otherwise null.
     */
    Overlay paperAccount;

    private ComponentPanel contentPanel;

    /**
     * The merged order, built from the first grouped order with group sums written onto it;
     * replaced by each update that onOrderUpdate accepts.
     */
    volatile CVSOrder order;

    /**
     * Account shared by every grouped order, or null when any two orders differ.
     */
    private AccountDescription sharedKey;

    private boolean orderTicketMode;

    /**
     * Holds the strike, price and limit editors under display names; commitChanges on it must
     * succeed before "Yes" goes on.
     */
    private PriceAdjustmentTracker submitGate;



    private StatusMessagePanel messageBar;
    /**
     * Supplies the per-leg bid and ask labels placed in the quote containers and backs messageBar.
     */
    private PreviewLastTickController strikeAndQuotePanel;
    /**
     * The grouped orders in the order received; member updates replace entries in place, matched
     * by key.
     */
    ObjectList orderList;
    /**
     * Set by syncOrderFromForm after a quantity edit when the ticket's total differs from
     * initialVersion; applyUserSource then marks the ticket as user-originated.
     */
    private boolean sessionChanged;
    /**
     * Remaining quantity of the merged order when it was last loaded; it is the baseline for the
     * quantity comparison above.
     */
    private int initialVersion;

    /**
     * Set by the "Quantity" command and consumed and cleared by the next syncOrderFromForm.
     */
    private boolean quantityChanged;
    private OptionQuote underlyingPanel;
    private PriceLegPanel underlyingLabel;


    /**
     * Drawn on layer 1 of the layered pane above contentPanel; setSize2 gives both the same
     * bounds.
     */
    private FileUtils overlay;

    /**
     * The listener objects are kept in fields so dispose can remove the same instances the
     * constructor registered.
     */
    private SessionActionListener sessionListener;
    private PriceChangeListener priceListener;
    /**
     * Created in buildLayout, so it is null until then; the constructor registers its listener
     * only afterwards.
     */
    ContractList buttonBar;
    private AccountEntryHandler orderTypeAction;
    private AncestorFocusListener ancestorListener;
    private OrderEventListener orderListener;

    /**
     * Needs at least one order, because the merged order is built from the first. The order of
     * steps matters: the ticket, orderPanel, the quote controller, messageBar, realizedPnlPanel
     * and both preview panels must exist before buildLayout reads them. buildLayout must in turn
     * run before listener registration, because it creates the editor arrays, sessionCombo and the
     * button bar.
     */
    public CancelReplaceSimilarOrdersPreview(ObjectListView orders){
        super();

        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        FontMetrics fm = getFontMetrics(boldFont);


        orderListener = new OrderEventListener(this);
        orderList= new ObjectList();
        orderList.addAll(orders);
        order = new CVSOrder((CVSOrder)orderList.first());

        //calc total and filled quantities
        int totalQty = 0;
        // Example: two orders of 100 and 50 with 20 and 0 filled give a merged total of 150 and a
        // filled quantity of 20; null entries are skipped.
        int filledQty = 0;
        AccountDescription accKey = (order != null)? order.getAccountRef(): null;
        for (int i=0; i < orderList.size(); i++) {
            CVSOrder ord = (CVSOrder)orderList.get(i);
            if (ord != null) {
                totalQty += ord.getTotalQty();
                filledQty += ord.getFilledQty();
                // Once one order's account differs, accKey becomes null and stays null, since
                // every later check requires it to be non-null.
                if (accKey != null && !accKey.equals(ord.getAccountRef()))
                    accKey = null;
            }
        }
        sharedKey = accKey;
        order.setTotalQty(totalQty);
        order.setFilledQty(filledQty);
        order.setTag(OrderLinkType.THIS_ORDER, "similar");

        orderTicketMode = false;
        setTitle(Messages.getMessage("OrderEntry", "id_cancel_replace_multiple_orders"));

        confirmed=false;

        quantityChanged=false;
        sessionChanged=false;
        // Baseline for detecting a changed total quantity in syncOrderFromForm.
        initialVersion= order.getRemainingQty();


        sessionListener = new SessionActionListener(this);
        this.orders=new ReplacementTicket(order);

        paperAccount = (isPaperTrading()) ? Watermarks.createPaperTrade() : null;

        submitGate=new PriceAdjustmentTracker();

        lastPrice=Double.NaN;
        lastLimit= this.orders.getLimitPrice();

        // The cast unboxes the stored setting; the realized P/L panel joins the layout only when
        // this is true.
        showRealizedPnl = ((boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show realized P/L"))
                        && sharedKey != null;
        realizedPnlPanel = new CurrencyLabel(Messages.getMessage("OrderEntry", "Realized P/L"), true, true);
        realizedPnlPanel.setFont(boldFont);
        realizedPnlPanel.setFixedHeight(Math.max(30, fm.getHeight() + 5));

        priceListener = new PriceChangeListener(this);
        orderPanel=new VirtualPLEngine(this.orders, true, true);
        orderPanel.addListener(new ChartInteraction(this));

        strikeAndQuotePanel=new PreviewLastTickController(this.orders, orderPanel);
        messageBar = new StatusMessagePanel(strikeAndQuotePanel);
        messageBar.setPreferredSize(new Dimension(100, 50));

        replacedOrderView=new OrderPreviewPanel(order, false, true);

        withLabel=new JLabel("", SwingConstants.RIGHT);
        withLabel.setFont(plainFont);
        replaceView=new EntryPreviewPanel(this.orders, false, true);

        buildLayout();

        // priceListener is attached only after buildLayout, so price changes cannot reach
        // updatePriceLabels before the labels and fields it rewrites exist.
        orderPanel.addListener(priceListener);

        //register listener for action events from
        //each of the editable fields

        for(int i=0;i<this.orders.getLegCount();i++){
            // Every leg editor reports through the shared command listener; each strike editor is
            // also registered with submitGate under a 1-based label, such as "Strike[2]" for the
            // second leg.
            quantityFields[i].addListener(getCommandListener());
            strikeFields[i].addListener(getCommandListener());
            putButtons[i].addActionListener(getCommandListener());
            callButtons[i].addActionListener(getCommandListener());
            submitGate.register(strikeFields[i], Messages.getMessage("OrderEntry", "Strike")+"["+(i+1)+"]");
        }
        // priceField exists only for the current leg, so its registration is conditional.
        if (priceField != null) {
            priceField.addListener(getCommandListener());
            submitGate.register(priceField, Messages.getMessage("OrderEntry", "Price"));
        }
        orderTypeCombo.addActionListener(getCommandListener());
        limitField.addListener(getCommandListener());
        submitGate.register(limitField, Messages.getMessage("OrderEntry", "Limit"));
        buttonBar.addActionListener(getCommandListener());

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // Registers for order updates; dispose removes this same listener instance.
        api.addEventListener(orderListener);


        // These calls rely on every editor existing. refreshStrikeEnables already syncs through
        // updatePriceLabels, and the explicit sync after updateOrderType writes the cleared price
        // and limit into the ticket.
        updateColors();
        refreshStrikeEnables();
        updateOrderType();
        syncOrderFromForm();

        // The button bar's handler gets "Order Ticket" or "Yes" as its command; orderTicketMode is
        // false here, so it gets "Yes".
        orderTypeAction = new AccountEntryHandler(
                this, buttonBar, orderTicketMode ? "Order Ticket" : "Yes");

        // May fix and disable the session combo when the underlying supports only one of the two
        // modes.
        preselectSession();

        ancestorListener = new AncestorFocusListener(this);
        this.addAncestorListener(ancestorListener);

        this.setBackground(Color.WHITE);

        // update filledQty and remaining quantities
        try {
            // Inside this block, orders is the constructor parameter, not the ticket field; each
            // grouped order is re-read from OrderEntryAPI by account, trading mode and order id.
            int totalFilledQty = 0;
            boolean markDirty = false;

            TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            for (int i=0; i < orders.size(); i++) {
                CVSOrder ord = (CVSOrder)orders.get(i);
                ord  = api.getOrderEntry(ord.getAccount(), mode, ord.getThisOrderId());
                totalFilledQty += ord.getFilledQty();
                // The list entry is replaced only when the fresh filled quantity differs, while
                // the filled sum uses the fresh orders either way.
                if (ord.getFilledQty() != ((CVSOrder)orders.get(i)).getFilledQty())
                    orderList.set(ord, i);
                // markDirty becomes true if any fresh order is dirty and then stays true.
                if (!markDirty)
                    markDirty = ord.isDirty();
            }
            order.setFilledQty(totalFilledQty);
            // Any fill above zero across the group sets the merged order to PARTIALLY_FILLED.
            if (totalFilledQty > 0)
                order.setState(OrderStatus.PARTIALLY_FILLED);
            if (markDirty)
                order.markDirty();
            this.orders.setOrder(order);
        	// Runs the same refresh path as a live update, so at open the enable flags and status
        	// message reflect the fetched state.
        	onOrderUpdate(order);
       } catch(Throwable t) {
       		// Any failure in this refresh is reported, and the window keeps the sums computed at
       		// the start of the constructor.
       		CVS.util.ErrorReporter.report(t, getClass(), "CVSCxlrSimilarOrdersPreview.constructor() - update orders");
       }
    }

    /**
     * Release the window.
     */
    @Override
    public void dispose() {

        // When canClose() reports true the method returns at once, so nothing is detached and
        // super.dispose is not reached; otherwise everything registered in the constructor and
        // buildLayout is removed and released.
        if(canClose()) {
        	return;
        }

        try {
            // Removal mirrors the constructor's registrations, and each editor is unregistered
            // from submitGate before it is disposed.
            OrderEntryAPI.getInstance().removeEventListener(orderListener);
            this.removeAncestorListener(ancestorListener);
            orderTypeAction.release();

            for(int i=0;i<orders.getLegCount();i++){
                quantityFields[i].removeListener(getCommandListener());
                strikeFields[i].removeListener(getCommandListener());
                putButtons[i].removeActionListener(getCommandListener());
                callButtons[i].removeActionListener(getCommandListener());
                submitGate.unregister(strikeFields[i]);
                strikeFields[i].dispose();
            }

            if (priceField != null) {
                priceField.removeListener(getCommandListener());
                submitGate.unregister(priceField);
                priceField.dispose();
            }

            orderTypeCombo.removeActionListener(getCommandListener());
            orderTypeCombo.dispose();

            limitField.removeListener(getCommandListener());
            submitGate.unregister(limitField);
            limitField.dispose();

            buttonBar.removeActionListener(getCommandListener());

            sessionCombo.removeComboListener(sessionListener);

            messageBar.dispose();

            orderPanel.removeListener(priceListener);
            orderPanel.release();
            buttonBar.dispose();
            strikeAndQuotePanel.release();
            submitGate.release();

            if(orderList!=null){
                orderList.release();
            }

            // The underlying quote controls exist only when market access was granted in
            // buildLayout, hence the null checks.
            if (underlyingLabel != null)
                underlyingLabel.dispose();
            if (underlyingPanel != null)
                underlyingPanel.release();
        } catch(Throwable t) {
        	// A failure partway through is reported and super.dispose still runs.
        	CVS.util.ErrorReporter.report(t, getClass());
        }

        super.dispose();
    }

    /**
     * Row with the title on the left, indented 3 pixels, and horizontal glue taking the remaining
     * width.
     */
    private TransparentPanel createLabeledBox(String title) {
        JLabel titleLabel;
        TransparentPanel titleBox = new TransparentPanel();
        titleBox.setLayout(new BoxLayout(titleBox, BoxLayout.X_AXIS));
        titleBox.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        titleLabel = new JLabel(title);
        titleLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        titleBox.add(titleLabel);
        titleBox.add(Box.createHorizontalGlue());
        return titleBox;
    }

    /**
     * Creates every component of the window and is called once, from the constructor. From top to
     * bottom it builds the question line, the cancel/replace previews with a market or session
     * column, the per-leg edit rows, and the order type, limit, lifetime and session row. Below
     * these come the optional P/L panel, the underlying quote, the message bar and the button bar.
     */
    private void buildLayout(){
    
        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        FontMetrics fm = FallbackFont.getMetrics(boldFont);
    	Font strategyPanelFont = replaceView.getFont();


    	// Price format character of the ticket; in decimal mode the leg loop overwrites it per
    	// leg, and the limit field later uses whatever value the loop left.
    	char pfi = OrderEntryUtil.getTicketPfi(orders);

    	TransparentPanel lastTickPanelContainer = new TransparentPanel();
        TransparentPanel bidAskPanelContainer = new TransparentPanel();
        TransparentPanel marketPanelContainer = new TransparentPanel();
        // Three quote containers are built, one per display mode, but only the one matching
        // showLastTick and showBidAsk is placed in the layout.
        lastTickPanelContainer.setLayout(new GridLayout(orders.getLegCount(), 1));
        bidAskPanelContainer.setLayout(new GridLayout(orders.getLegCount(), 1));
        marketPanelContainer.setLayout(new GridLayout(orders.getLegCount(), 1));

        orderLabels = new JLabel[orders.getLegCount()];

        // Despite its name this holds the leg count; it bounds the loop and multiplies the row
        // height below.
        int maxcharwidth = orders.getLegCount();

    	FontMetrics m = getFontMetrics(strategyPanelFont);
    	// The width of a fixed sample string sets every leg label's preferred width, so long
    	// contract names don't widen the column.
    	int txtWidth = m.stringWidth("SSSMYYP12345...");

        for(int i=0; i<maxcharwidth;i++) {

            // Leg contract taken from orderPanel; when it is null the label text stays empty.
            Contract c = orderPanel.contractAt(i);

            orderLabels[i] = new JLabel("",SwingConstants.LEFT);
            orderLabels[i].setFont(strategyPanelFont);
            orderLabels[i].setPreferredSize(new Dimension(txtWidth ,m.getHeight()+5));

            strikeAndQuotePanel.getBidLabel(i).setFont(strategyPanelFont);
            strikeAndQuotePanel.getAskLabel(i).setFont(strategyPanelFont);

            if(c!= null) {
                orderLabels[i].setText(c.toString());
            }

            // At most one of the three branches runs per leg, chosen by the two display settings;
            // when both settings are off no quote row is built.
            if( showLastTick() && !showBidAsk()) {

                TransparentPanel leglabel_with_lastTickLabel = new TransparentPanel();
                leglabel_with_lastTickLabel.setLayout(new BoxLayout(leglabel_with_lastTickLabel, BoxLayout.X_AXIS));
                leglabel_with_lastTickLabel.add(orderLabels[i]);
                leglabel_with_lastTickLabel.add(Box.createHorizontalStrut(5));
                leglabel_with_lastTickLabel.add(Box.createHorizontalGlue());
                leglabel_with_lastTickLabel.add(strikeAndQuotePanel.getBidLabel(i));
                // Each leg overwrites the container's tooltip, so it ends up with the last leg's
                // contract.
                lastTickPanelContainer.setToolTipText(orders.getContract(i).toString());
                lastTickPanelContainer.add(leglabel_with_lastTickLabel);
            }

            if (! showLastTick() && showBidAsk()) {

                TransparentPanel leglabel_with_askLabel = new TransparentPanel();
                leglabel_with_askLabel.setLayout(new BoxLayout(leglabel_with_askLabel, BoxLayout.X_AXIS));
                leglabel_with_askLabel.add(orderLabels[i]);
                leglabel_with_askLabel.add(Box.createHorizontalStrut(5));
                leglabel_with_askLabel.add(Box.createHorizontalGlue());
                leglabel_with_askLabel.add(strikeAndQuotePanel.getAskLabel(i));

                bidAskPanelContainer.setToolTipText(orders.getContract(i).toString());
                bidAskPanelContainer.add(leglabel_with_askLabel);
            }

            if (showLastTick() && showBidAsk()) {

                TransparentPanel leglabel_with_lastTickLabel_askLabel = new TransparentPanel();
                leglabel_with_lastTickLabel_askLabel.setLayout(new BoxLayout(leglabel_with_lastTickLabel_askLabel, BoxLayout.X_AXIS));
                leglabel_with_lastTickLabel_askLabel.add(orderLabels[i]);
                leglabel_with_lastTickLabel_askLabel.add(Box.createHorizontalStrut(5));
                leglabel_with_lastTickLabel_askLabel.add(Box.createHorizontalGlue());
                leglabel_with_lastTickLabel_askLabel.add(strikeAndQuotePanel.getBidLabel(i));
                leglabel_with_lastTickLabel_askLabel.add(Box.createHorizontalStrut(m.stringWidth("0")));
                leglabel_with_lastTickLabel_askLabel.add(Box.createHorizontalGlue());
                leglabel_with_lastTickLabel_askLabel.add(strikeAndQuotePanel.getAskLabel(i));
                leglabel_with_lastTickLabel_askLabel.setToolTipText(orders.getContract(i).toString());
                marketPanelContainer.add(leglabel_with_lastTickLabel_askLabel);
            }
        }

        BorderFactory.createTitledBorder(" "); //$NON-NLS-1$

        if(showLastTick() && !showBidAsk()) {

            // Width is measured from fixed sample strings and is wider when any leg is an option;
            // for a strategy underlying it is the smaller of the display-name width and a sample
            // width, which caps long names.
            lastTickPanelContainer.setFixedWidth(  hasOptionLeg(orders) ? m.stringWidth(" SSSMYYP123456  1.12345 ")+30 : m.stringWidth(" SSSMYY  1.12345 ")+30  );

            if ( orders != null && orders.getUnderlying() != null && ContractFactory.getInstance().isStrategy(orders.getUnderlying()) )
            	lastTickPanelContainer.setFixedWidth(Math.min(m.stringWidth(orders.getUnderlying().getDisplayName()+" 1.12345 ")+30, m.stringWidth(" SSSMYYP12345...  1.12345 ")+30 ));

            // Height is one row per leg: for example, 3 legs with a 15-pixel font height give 3 ×
            // 20 = 60 pixels.
            lastTickPanelContainer.setFixedHeight(maxcharwidth*(m.getHeight()+5));
            TitledBorder titleBorder = BorderFactory.createTitledBorder(" "+Messages.getMessage("OrderEntry", "Last Tick")+" "); //$NON-NLS-1$ //$NON-NLS-2$
            titleBorder.setTitleFont(plainFont);
            titleBorder.setTitleColor(titleColor());
            lastTickPanelContainer.setBorder(titleBorder);
        }

    	if (! showLastTick() && showBidAsk()){
    		bidAskPanelContainer.setFixedWidth(  hasOptionLeg(orders) ? m.stringWidth(" SSSMYYP123456  1.12345A/1.12345B ")+5 : m.stringWidth(" SSSMYY  1.12345A/1.12345B ")+5  );

            if ( orders != null && orders.getUnderlying() != null && ContractFactory.getInstance().isStrategy(orders.getUnderlying()) )
            	bidAskPanelContainer.setFixedWidth(Math.min(m.stringWidth(orders.getUnderlying().getDisplayName()+" 1.12345A/1.12345B ")+5,
            			m.stringWidth(" SSSMYYP12345...  1.12345A/1.12345B ")+5 ));

            bidAskPanelContainer.setFixedHeight(maxcharwidth*(m.getHeight()+5));
            TitledBorder titleBorder = BorderFactory.createTitledBorder(" "+Messages.getMessage("OrderEntry", "Bid/Ask")+" "); //$NON-NLS-1$ //$NON-NLS-2$
            titleBorder.setTitleFont(plainFont);
            titleBorder.setTitleColor(titleColor());
            bidAskPanelContainer.setBorder(titleBorder);
    	}

    	if( showLastTick() && showBidAsk()){
    		marketPanelContainer.setFixedWidth(  hasOptionLeg(orders) ? m.stringWidth(" SSSMYYP123456  1.12345  1.12345A/1.12345B ") : m.stringWidth(" SSSMYY  1.12345  1.12345A/1.12345B ")   );

            if ( orders != null && orders.getUnderlying() != null && ContractFactory.getInstance().isStrategy(orders.getUnderlying()) )
            	marketPanelContainer.setFixedWidth(Math.min(m.stringWidth(orders.getUnderlying().getDisplayName()+" 1.12345  1.12345A/1.12345B "), m.stringWidth("SSSMYYP123... 1.12345 1.12345A/1.12345B") ));

            marketPanelContainer.setFixedHeight(maxcharwidth*(m.getHeight()+5));
            TitledBorder titleBorder = BorderFactory.createTitledBorder(" "+Messages.getMessage("OrderEntry", "Market")+" "); //$NON-NLS-1$ //$NON-NLS-2$
            titleBorder.setTitleFont(plainFont);
            titleBorder.setTitleColor(titleColor());
            marketPanelContainer.setBorder(titleBorder);
    	}
    
        // Gap used under each leg row and above and below the combo row.
        int verticalStrut = 10;
    
        // 1. ---------- panel with editable elements -------
        TransparentPanel centreTransparentPanel=new TransparentPanel();
        centreTransparentPanel.setLayout(new BorderLayout());
    
        TransparentPanel legTransparentPanel=new TransparentPanel();
        legTransparentPanel.setLayout(new GridLayout(orders.getLegCount(),1));
    
        centreTransparentPanel.add(legTransparentPanel,BorderLayout.CENTER);
    
        TitledBorder titleBorder=BorderFactory.createTitledBorder(" "+Messages.getMessage("OrderEntry", "Edit")+" ");
        titleBorder.setTitleFont(plainFont);
        titleBorder.setTitleColor(titleColor());
        centreTransparentPanel.setBorder(BorderFactory.createCompoundBorder(titleBorder,
                BorderFactory.createEmptyBorder(5,5,5,5)));
    
        sideLabels = new JLabel[orders.getLegCount()];

        quantityLabels=new JLabel[orders.getLegCount()];
        quantityFields=new LoggingNumberEditor[orders.getLegCount()];

        contractLabels=new JLabel[orders.getLegCount()];
        contractFields=new ContractNamePanel[orders.getLegCount()];

        putButtons=new RadioButton[orders.getLegCount()];
        callButtons=new RadioButton[orders.getLegCount()];

        strikeMessageLabels=new JLabel[orders.getLegCount()];
        strikeFields=new StrikePriceEditor[orders.getLegCount()];


        // A first pass finds the widest contract label or contract panel, so every leg's contract
        // column gets the same width and the rows line up.
        int maxWidth = 0;
        for(int i=0;i<orders.getLegCount();i++){
            Contract contract = orders.getContract(i);

            contractLabels[i]=new JLabel(Messages.getMessage("OrderEntry", "Contract"));
            contractLabels[i].setFont(plainFont);

            contractFields[i]=new ContractNamePanel(contract);
            int w = Math.max(labelWidth(contractLabels[i]), contractFields[i].getPreferredWidth());
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        
        for(int i=0;i<orders.getLegCount();i++){
            sideLabels[i] = new JLabel(Messages.getMessage("OrderEntry", "Side"));
            // The static "Side" label uses darker blue or red, while the Buy/Sell text uses
            // buyColor or sellColor; updateColors recolors neither.
            sideLabels[i].setForeground((orders.getSide(i) == Side.BUY) ? Color.BLUE.darker() : Color.RED.darker());
            sideLabels[i].setFont(plainFont);
            JLabel describeSide=new JLabel( (orders.getSide(i) == Side.BUY)?Messages.getMessage("OrderEntry", "Buy"):
            		Messages.getMessage("OrderEntry", "Sell"));
            describeSide.setForeground( (orders.getSide(i) == Side.BUY)?buyColor:sellColor);
            describeSide.setFont(strategyPanelFont);
            TransparentPanel sidePanel = new TransparentPanel();
            sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.LINE_AXIS));
            sidePanel.add(describeSide);
            // Fixed to the text width so the Buy/Sell text takes no extra space in the row.
            sidePanel.setFixedWidth(labelWidth(describeSide));
            
            quantityFields[i]=new LoggingNumberEditor("Quantity",orders.getLegQuantity(i), orderList.size(), Integer.MAX_VALUE,
            		orderList.size());

            quantityFields[i].setFont(boldFont);
            quantityFields[i].setFieldVisible(false);
            
            // Field height is the larger of the bold font height and the editor's own preferred
            // height; the width fits four digits plus 50 pixels.
            int h1 = fm.getHeight() ;
            int h2 = (int)(quantityFields[i].getPreferredSize().getHeight());
            int h = Math.max(h1,h2);
    
            int w = fm.stringWidth("1234") + 50;
            quantityFields[i].setWidth2(w);
            quantityFields[i].setHeight2(h);

            // A failure to enable logging is reported and does not stop the layout.
            try{
            	quantityFields[i].enableLogging(
                        getTitle()+" -> Quantity Field Observer -> "+
                        ((order!=null)?"Order: "+order.getThisOrderId()+" -> ":""),
                        LogManager2.getInstance().getLog(LogCategory.OE),
                        "order_entry", (byte) 0, (byte) 1);
                
            }catch(Exception e){
            	CVS.util.ErrorReporter.report(e, getClass());
            }

            quantityLabels[i]= new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
            quantityLabels[i].setFont(plainFont);

            // Editors start disabled when the merged order is unplaced; refreshStrikeEnables and
            // onOrderUpdate later reset the put/call and quantity enable states by their own
            // rules.
            quantityFields[i].setEnabled(!OrderStatusHelper.isUnplaced(order));
    
            TransparentPanel quantityNorthPanel=labelledRow(quantityLabels[i], quantityFields[i]);
            quantityNorthPanel.setFixedWidth( w+10 );

            // 2. ---------- Contract edit boxes -------------

            Contract c=orders.getContract(i);

            TransparentPanel contractStrikePanel=new TransparentPanel();
            contractStrikePanel.setLayout(new BorderLayout(5,5));
            contractStrikePanel.add(contractFields[i],BorderLayout.CENTER);
            
            h1 = contractFields[i].getPreferredHeight();

            h2 = sidePanel.getPreferredSize().height;
            // Row height is the contract panel height plus 10 pixels of padding or the side panel
            // height, whichever is larger; the width is the shared maxWidth.
            h = Math.max(h1 + 5 + 5, h2);
            contractStrikePanel.setFixedSize(new Dimension(maxWidth,h));

            contractFields[i].setFixedHeight(h1);

        	char p;
            // Legs without a contract or instrument use a blank price code for the strike example
            // and unit.
            if( c != null && c.getInstrument() != null)
                p = c.getInstrument().getPriceCode();
            else
            	p = ' ';

            HashMap<String, Object> map = new HashMap<String, Object>(1);
            map.put("strike", PriceCodec.getMaskedExample(p));
            strikeMessageLabels[i]=new JLabel(Messages.getMessage("OrderEntry", "display strike message", map));
            strikeMessageLabels[i].setFont(plainFont);

            strikeFields[i]=new StrikePriceEditor("Strike");
            // Strike editors are read-only here and are seeded from the leg contract: the put
            // flag, the price unit of its code and the option strike.
            strikeFields[i].setEditable(false);

            strikeFields[i].setContract(orders.getContract(i));

            strikeFields[i].setFlag((OrderEntryUtilities.getOptionType(orders.getContract(i))==OptionRight.PUT));
            strikeFields[i].setPriceValue(PriceCodec.getUnit(p));
            strikeFields[i].setValue(OrderEntryUtilities.getOptionStrike(orders.getContract(i)));

            strikeFields[i].setFont(boldFont);
            strikeFields[i].setEnabled(!OrderStatusHelper.isUnplaced(order));

            TransparentPanel contractAndStrikePanel=labelledRow( strikeMessageLabels[i], strikeFields[i]);

            putButtons[i]=new RadioButton ("Put",Messages.getMessage("OrderEntry", "Put"));
            putButtons[i].setSelected(OrderEntryUtilities.getOptionType(orders.getContract(i)) == OptionRight.PUT);
            putButtons[i].setOpaque(false);

            callButtons[i]=new RadioButton ("Call",Messages.getMessage("OrderEntry", "Call"));
            callButtons[i].setSelected(OrderEntryUtilities.getOptionType(orders.getContract(i)) == OptionRight.CALL);
            callButtons[i].setOpaque(false);


            putButtons[i].setEnabled(!OrderStatusHelper.isUnplaced(order));
            callButtons[i].setEnabled(!OrderStatusHelper.isUnplaced(order));

            // Each leg gets its own RadioGroup, so put and call exclude each other only within one
            // leg.
            RadioGroup buttonGroup= new RadioGroup();
            buttonGroup.addRadio(putButtons[i]);
            buttonGroup.addRadio(callButtons[i]);

            TransparentPanel callPutSouthPanel=wrapPair(callButtons[i], putButtons[i],labelConstraints());
    
            // 3. ---------- operation (price) combo boxes ---

            TransparentPanel pricePanel=new TransparentPanel();
            // pricePanel stays an empty panel for legs other than the current one but still gets
            // the fixed width below, which keeps the price column aligned.
            int w0 = 0;
            
            // In decimal mode the format character follows this leg's contract, and that value
            // carries into later legs and into the limit field.
            if( PriceConverter.isDecimal())
                pfi = PriceConverter.getPriceFormatChar(c);
    
            // Only the current leg gets the premium label and price field; the label reads Premium
            // for multi-leg tickets and Price for one leg, followed by a masked example of the
            // format.
            if(i==orders.getCurrentLegIndex()){
                String s= ((orders.getLegCount()>1)?Messages.getMessage("OrderEntry", "Premium"):
                        Messages.getMessage("OrderEntry", "Price"))+"( "+ PriceCodec.getMaskedExample(pfi) +" )";
                premiumLabel = new JLabel(s);
                premiumLabel.setFont(plainFont);

                priceField=new PriceEditor("Price",pfi);
                priceField.setEditable(false);
                priceField.setFont(boldFont);

                h1 = (int)(priceField.getPreferredSize().getHeight());
                h2 = Math.max(fm.getHeight(), h1);

                priceField.setFixedHeight(h2);

                // w0 is the label's bold-font width, and the panel gets the larger of w0 and w3.
                w0 = fm.stringWidth(s);
                double price = OrderEntryUtil.getTicketPrice(orders);
                priceField.setPriceValue(price);
                priceField.field.setRoundToTick(orders.isAutoRound());
                pricePanel=labelledRow(premiumLabel, priceField);
            }


            // Example: with 'W' 10 pixels wide, w3 is 60 + 25 = 85 when up/down arrows are used,
            // otherwise 60 + 50 = 110.
            int w3 = fm.charWidth('W') * 6 + ((shouldUseUpDownArrows()) ? 25 : 50);
            // Once priceField exists, every later leg applies the same width to it again.
            if (priceField != null)
                priceField.setFixedWidth(w3);

            pricePanel.setFixedWidth(Math.max(w3, w0));

            // single row of the editable leg fields
            boolean is_EFP_minLeg =  (orders.getContract(i) instanceof ContractDetails) ;

            // Glue is dropped only when the ticket has a single leg whose contract is a
            // ContractDetails, which keeps that row's fields packed to the left.
            boolean shouldDisplayGlue =  !(  is_EFP_minLeg &&(orders.getLegCount() == 1) );

            TransparentPanel legValuesPanel=new TransparentPanel();
            legValuesPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            legValuesPanel.setLayout(new BoxLayout(legValuesPanel, BoxLayout.X_AXIS));

            legValuesPanel.add(sidePanel);
            legValuesPanel.add(Box.createHorizontalStrut(10));

            if ( shouldDisplayGlue )    legValuesPanel.add(Box.createHorizontalGlue());
            legValuesPanel.add(quantityNorthPanel);

            legValuesPanel.add(Box.createHorizontalStrut(10));

            if ( shouldDisplayGlue )    legValuesPanel.add(Box.createHorizontalGlue());
            legValuesPanel.add(contractStrikePanel);

            // Strike and put/call columns appear on every row once any leg is an option, so all
            // rows keep the same columns.
            if(hasOptionLeg(orders)){
                legValuesPanel.add(Box.createHorizontalStrut(10));

            	legValuesPanel.add(Box.createHorizontalGlue());
                legValuesPanel.add(contractAndStrikePanel);

                legValuesPanel.add(Box.createHorizontalStrut(10));
            	legValuesPanel.add(Box.createHorizontalGlue());
            	legValuesPanel.add(callPutSouthPanel);
            }

            legValuesPanel.add(Box.createHorizontalStrut(10));

            legValuesPanel.add(Box.createHorizontalGlue());
            legValuesPanel.add(pricePanel);

            // Replaces the 5-pixel border set above with only a bottom gap.
            legValuesPanel.setBorder(BorderFactory.createEmptyBorder(0,0,verticalStrut,0));

            TransparentPanel normalLegPanel = new TransparentPanel();
            normalLegPanel.setLayout(new BorderLayout());
            normalLegPanel.add(legValuesPanel, BorderLayout.CENTER);
            // Each leg row gets its own ActionHandler, bound to this window, under its fields.
            normalLegPanel.add(new ActionHandler(this), BorderLayout.SOUTH);

            legTransparentPanel.add(normalLegPanel);
        }// end for orders

        //order type and timing combo boxes
        orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "Order Type"));
        orderTypeLabel.setFont(plainFont);

        orderTypeCombo = new OrderTypePane("Order Type");

        // The combo takes its account and contract from the merged order.
        if (order != null) {
            orderTypeCombo.setAccount(OrderEntryAPI.getInstance().getAccountForRef(order.getAccount()));
            orderTypeCombo.setContract(order.getContract());
        }
        orderTypeCombo.setOrderType(orders.getOrderType());
        orderTypeCombo.setEnabled(!OrderStatusHelper.isUnplaced(order));

        // Refreshed after the account, contract and current type are set, so the offered types
        // reflect them.
        orderTypeCombo.refreshOrderTypes();
    
        TransparentPanel orderTypePanel=wrapRow(orderTypeLabel, orderTypeCombo, plainFont, boldFont);
        // The maximum size is three times the preferred size, which lets BoxLayout grow the panel
        // but only within that bound.
        orderTypePanel.setMaximumSize(new Dimension(orderTypePanel.getPreferredSize().width*3,orderTypePanel.getPreferredSize().height*3));

        //limit price field

        char p= pfi;

        // p is the pfi left by the leg loop, so the limit example and the limit field use the last
        // leg's format in decimal mode and the ticket's format otherwise.
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("limit", PriceCodec.getMaskedExample(p));
        limitLabel=new JLabel(Messages.getMessage("OrderEntry", "display limit message", map));
        limitLabel.setFont(plainFont);

        limitField=new PriceEditor("Limit",p);

        // The ticket price becomes the field's price context, and the ticket's limit price becomes
        // its value.
        double value=OrderEntryUtil.getTicketPrice(orders);
        limitField.setPriceValue(value);
        limitField.setValue(orders.getLimitPrice());
        limitField.setFont(boldFont);

        // Same width rule as the price field, compared with the limit label's current width.
        int w1 = fm.charWidth('W') * 6 + ((shouldUseUpDownArrows()) ? 25 : 50);
        limitField.setFixedWidth(Math.max(limitLabel.getWidth(), w1));
        limitField.setFixedHeight(Math.max(20, fm.getHeight()));

        limitField.setEnabled(!OrderStatusHelper.isUnplaced(order));
    
        TransparentPanel limitPricePanel=wrapRow(limitLabel, limitField,
                plainFont, boldFont);

        limitPricePanel .setMaximumSize(new Dimension(limitPricePanel.getPreferredSize().width*3,limitPricePanel.getPreferredSize().height*3));

        //lifetime label
        lifetimeLabel=new JLabel(Messages.getMessage("OrderEntry", "Lifetime")+" ");
        lifetimeLabel.setFont(plainFont);

        // GTD lifetimes append the formatted expiry so the date shows next to the type; the
        // lifetime is shown as plain text and can't be edited here.
        String sLifeTime = orders.getTimeInForce().toString();
        if (orders.getTimeInForce() == TimeInForce.GTD)
        	sLifeTime = sLifeTime + ": "+ContractFormatter.formatContract(orders.getExpiryTime());
        
        JLabel lifetimeCombo=new JLabel(sLifeTime);
        lifetimeCombo.setFont(boldFont);

        TransparentPanel lifetimePanel= wrapRow( lifetimeLabel,
                lifetimeCombo, plainFont, boldFont);
        lifetimePanel.setMaximumSize(new Dimension(lifetimePanel.getPreferredSize().width*3,lifetimePanel.getPreferredSize().height*3));

        // session combo box
        sessionLabel=new JLabel(Messages.getMessage("OrderEntry", "Session")+" ");
        sessionLabel.setFont(plainFont);

        sessionCombo=new TextComboBox("Session");

        // The combo lists every TradeType and starts at the session resolved from the underlying.
        TradeType[] sessions = TradeType.values();
        for (int i = 0; i < sessions.length; i++)
        	sessionCombo.addItem(new EnumKey( sessions[i]));

        sessionCombo.resizeToContents();
        sessionCombo.setSelectedItem(new EnumKey( OrderEntryUtilities.resolveSessionType(orders.getUnderlying()) ));
        sessionCombo.setFont(boldFont);
        // This enable state is replaced by the later setEnabled call, which depends only on
        // whether the merged order is unplaced; preselectSession may disable the combo again.
        sessionCombo.setEnabled(OrderTypes.allSameDefaultType(orders));
        sessionCombo.addComboListener(sessionListener);

        TransparentPanel sessionPanel=null;
        // With no quote column, the session combo gets its own titled box, later placed on the
        // east of the top panel; otherwise it becomes a labelled row appended to the combo row
        // below.
        if( !showLastTick() && !showBidAsk()){
            sessionPanel = new TransparentPanel();
            TitledBorder t=BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Session"));
            t.setTitleColor(titleColor());
            t.setTitleFont(plainFont);
            sessionPanel.setLayout(new BoxLayout(sessionPanel, BoxLayout.X_AXIS));
            sessionPanel.setBorder(t);
            sessionPanel.add(sessionCombo);
            sessionPanel.add(Box.createHorizontalGlue());
        }else{
            sessionPanel = wrapRow(sessionLabel, sessionCombo, plainFont, boldFont);
        }

        sessionCombo.resizeToContents();
        sessionCombo.setFixedHeight(Math.max(20, fm.getHeight()));
        sessionCombo.setEnabled(!OrderStatusHelper.isUnplaced(order));
        sessionPanel.setMaximumSize(new Dimension(sessionPanel.getPreferredSize().width*3, sessionPanel.getPreferredSize().height*3));

        //place order type, limit price and
        //lifetime into a horizontal panel at the
        //bottom of the centre panel, with hglue
    
        TransparentPanel containedComboBoxPanel=new TransparentPanel();
        containedComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        containedComboBoxPanel.setLayout(new BoxLayout(containedComboBoxPanel,
                BoxLayout.X_AXIS));
        containedComboBoxPanel.add(orderTypePanel);
        containedComboBoxPanel.add(Box.createHorizontalStrut(10));

        containedComboBoxPanel.add(Box.createHorizontalGlue());
        containedComboBoxPanel.add(limitPricePanel);

        containedComboBoxPanel.add(Box.createHorizontalStrut(10));
        containedComboBoxPanel.add(Box.createHorizontalGlue());
        containedComboBoxPanel.add(lifetimePanel);

        // Added here only in the quote modes, which matches where the session panel was built.
        if( showLastTick() || showBidAsk()) {
            containedComboBoxPanel.add(Box.createHorizontalStrut(10));
            containedComboBoxPanel.add(Box.createHorizontalGlue());
            containedComboBoxPanel.add(sessionPanel);
        }

        centreTransparentPanel.add(containedComboBoxPanel, BorderLayout.SOUTH);
        // Replaces the 5-pixel border set when the panel was created.
        containedComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(verticalStrut, 0, verticalStrut, 0));
        // 5. top panel with Cancel/Replace order preview
        cancelReplacePanel=new TransparentPanel();

        TransparentPanel withTransparentPanel=new TransparentPanel();
        // Two rows: withLabel, which has empty text, sits beside the replaced order and "with:"
        // sits beside the replacement.
        withTransparentPanel.setLayout(new GridLayout(2,1));
        withTransparentPanel.add(withLabel);

        JLabel westLbl=new JLabel(Messages.getMessage("OrderEntry", "with:"),SwingConstants.RIGHT);
        westLbl.setFont(plainFont);
        withTransparentPanel.add(westLbl);

        TransparentPanel originalTransparentPanel=new TransparentPanel();
        originalTransparentPanel.setLayout(new GridLayout(2,1,5,5));
        originalTransparentPanel.add(replacedOrderView);
        originalTransparentPanel.add(replaceView);

        cancelReplacePanel.setLayout(new BorderLayout(10,10));
        cancelReplacePanel.add(withTransparentPanel,BorderLayout.WEST);
        cancelReplacePanel.add(originalTransparentPanel,BorderLayout.CENTER);

        titleBorder=BorderFactory.createTitledBorder(
                " "+Messages.getMessage("OrderEntry", "Cancel")+
                " / "+Messages.getMessage("OrderEntry", "Replace")+" ");
        titleBorder.setTitleFont(plainFont);
        titleBorder.setTitleColor(titleColor());
        cancelReplacePanel.setBorder(BorderFactory.createCompoundBorder(
                titleBorder,
                BorderFactory.createEmptyBorder(5,5,5,5)));

        //add panel for realised P&L
        TitledBorder border = BorderFactory.createTitledBorder("");
        border.setTitleFont(plainFont);
        border.setTitleColor(Color.BLACK);
        realizedPnlPanel.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createEmptyBorder(0, 2, 0, 1),
        		BorderFactory.createCompoundBorder(border,
        				BorderFactory.createEmptyBorder(5,5,5,5))));
        
        //message box
        messageBar.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createEmptyBorder(0, 2, 0, 1), messageBar.getBorder()));

        // 6. ---------- button bar ---------------------
        //buttons for submit and cancel
        buttonBar = new ContractList(this, orderTicketMode);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

        // top panel: Cancel/Replace view with the market or session panel on the east
        TransparentPanel topPanel=new TransparentPanel();
        topPanel.setLayout(new BorderLayout(5,5));
        topPanel.add(cancelReplacePanel,BorderLayout.CENTER);

        // Exactly one component fills the east side, in this priority: market, last tick, bid/ask,
        // then the session box.
        if( showLastTick() && showBidAsk())
            topPanel.add(marketPanelContainer,BorderLayout.EAST);
        else if( showLastTick())
            topPanel.add(lastTickPanelContainer,BorderLayout.EAST);
        else if( showBidAsk())
            topPanel.add(bidAskPanelContainer,BorderLayout.EAST);
        else
            topPanel.add(sessionPanel,BorderLayout.EAST);

        // w2 is the width not available to the order previews: the top panel without the previews,
        // plus the with column again, plus 80 pixels.
        int w2 = topPanel.getPreferredSize().width - originalTransparentPanel.getPreferredSize().width  + withTransparentPanel.getPreferredSize().width + 80;

        contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5,  10,  2,  0));
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(createLabeledBox(
                Messages.getMessage("OrderEntry", "Are you sure you want to cancel/replace this order ?")));
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(topPanel);
        contentPanel.add(centreTransparentPanel);
        // The P/L panel is added only when showRealizedPnl is true, which needs a shared account.
        if(showRealizedPnl) {
            contentPanel.add(Box.createVerticalStrut(8)); // Add some space between medium panels
            contentPanel.add(realizedPnlPanel);
        }
        contentPanel.add(Box.createVerticalStrut(10));

        // Underlying Quote
        if(FeatureGate.canAccessMarket(orders.getUnderlying())) {
            // The underlying quote row is created only when the underlying's market can be
            // accessed; dispose checks both fields for null.
            underlyingPanel = new OptionQuote(orders.getUnderlying());
            underlyingLabel = new PriceLegPanel(orders.getUnderlying(), 0, underlyingPanel);
            underlyingLabel.setFont(strategyPanelFont);
            contentPanel.add(underlyingLabel);
            contentPanel.add(Box.createVerticalStrut(10));
        }

        contentPanel.add(messageBar);
        contentPanel.add(Box.createVerticalStrut(7));

        contentPanel.add(buttonBar);

        // overlay must exist before setSize2 runs below, because setSize2 sets its bounds.
        overlay = new FileUtils(this);
        overlay.setOpaque(false);
        // A JLayeredPane has no layout manager by default, so the bounds set in setSize2 are what
        // size both layers.
        JLayeredPane layered= new JLayeredPane();
        layered.add(contentPanel, Integer.valueOf(0));
        layered.add(overlay, Integer.valueOf(1));

        setLayout(new BorderLayout());
        add(layered, BorderLayout.CENTER);
        Dimension dimension = contentPanel.getPreferredSize();
        // The window size follows the content panel's preferred size.
        setSize2(new Dimension(dimension.width, dimension.height));

        // Both previews get the same text width, the content width minus w2; for example, 700 -
        // 250 leaves 450 pixels.
        int tw = contentPanel.getPreferredSize().width - w2;
        replaceView.setTextWidth(tw);
        tw = contentPanel.getPreferredSize().width - w2;
        replacedOrderView.setTextWidth(tw);
 	}

   @Override
   public void setSize2(Dimension d) {
       // After the window resizes, the content and overlay layers get identical bounds: the
       // preferred size minus the insets, placed at the inset origin.
       super.setSize2(d);
       Dimension prefSize = getPreferredSize();
       Insets insets = getInsets();
       overlay.setBounds(insets.left, insets.top, prefSize.width-insets.left-insets.right, prefSize.height-insets.top-insets.bottom);
       contentPanel.setBounds(insets.left, insets.top, prefSize.width-insets.left-insets.right, prefSize.height-insets.top-insets.bottom);
   }

    @Override
    public AccountDescription getModel(){
    		// Null when the grouped orders belong to different accounts.
    		return sharedKey;
    }

    /**
     * Border titles take the color of the ticket's side; a null ticket or side, or any exception,
     * gives black.
     */
    private Color titleColor() {

        try {
            if (orders != null && orders.getSide() != null)
                return (orders.getSide() == Side.BUY) ? buyColor : sellColor;
        }
        catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(),  "CVSCxlrSimilarOrdersPreview - get title color");
            return Color.BLACK;
        }

        return Color.BLACK;
    }

    /**
     * Stacks a label over a component at one fixed width: the larger of the component's preferred
     * width, measured before wrapping, and the label's plain-font text width plus 5. Example: a
     * 40-pixel label and an 80-pixel combo give 80, while a 90-pixel label gives 95. Text combos
     * and order type panes sit in the center of the BorderLayout and other components at the
     * south, and glue above pushes the whole row to the bottom of its slot.
     */
    private TransparentPanel wrapRow(JLabel label, JComponent comp, Font plainFont, Font boldFont) {

        FontMetrics boldMetrics = FallbackFont.getMetrics(boldFont);

        boolean isFieldEditor = (comp instanceof TextComboBox);
        boolean isOrderType = comp instanceof OrderTypePane;
        int combWidth = comp.getPreferredSize().width;

        // wrap the component in a vertical box above a descent-sized strut
        if (!(comp instanceof JLabel) && !(comp instanceof ContractNamePanel)) {
            // Components other than labels and contract name panels get glue above and a strut the
            // height of the bold font's descent below, and this wrapper then stands in for comp;
            // isFieldEditor and isOrderType were taken before, so they still describe the original
            // component.
            TransparentPanel dummyPanel = new TransparentPanel();
            dummyPanel.setLayout(new BoxLayout(dummyPanel, BoxLayout.Y_AXIS));
            dummyPanel.add(Box.createVerticalGlue());
            dummyPanel.add(comp);
            dummyPanel.add(Box.createVerticalStrut(boldMetrics.getDescent()));
            comp.setAlignmentX(LEFT_ALIGNMENT);
            comp = dummyPanel;
        }

        FontMetrics plainMetrics = FallbackFont.getMetrics(plainFont);

        int labelWidth = plainMetrics.stringWidth(label.getText()) + 5;
        // The label height is one plain-font line, ascent plus descent.
        int labelHeight = plainMetrics.getAscent() + plainMetrics.getDescent();

        // make sure the combo is big enough to fit label
        combWidth = Math.max(combWidth, labelWidth);
        int combHeight = comp.getPreferredSize().height;

        Dimension d1 = new Dimension(combWidth, combHeight);
        comp.setMinimumSize(d1);
        comp.setPreferredSize(d1);
        comp.setMaximumSize(d1);

        // label height from the plain font metrics
        Dimension d2 = new Dimension(combWidth, labelHeight);
        label.setMinimumSize(d2);
        label.setPreferredSize(d2);
        label.setMaximumSize(d2);

        TransparentPanel panel = new TransparentPanel();
        panel.setLayout(new BorderLayout(5,5));



        panel.add(label, BorderLayout.NORTH);
        if (isFieldEditor || isOrderType)
	        panel.add(comp, BorderLayout.CENTER);
        else
	        panel.add(comp, BorderLayout.SOUTH);

        TransparentPanel wrapper = new TransparentPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
        wrapper.add(Box.createVerticalGlue());
        wrapper.add(panel);

        return wrapper;
    }

    /**
     * Text width in the label's own font; icons, insets and borders are not counted.
     */
    private int labelWidth(JLabel label)
    {
        return(FallbackFont.getMetrics(label.getFont()).stringWidth(label.getText()));
    }

    /**
     * Every command is handed to a DelayedCallTask named after it and started, instead of being
     * handled directly on the caller's stack.
     */
    @Override
    protected void onCommand(final String command){
        new DelayedCallTask(
                this,
                "OESimilarOrderPreview - window action performed:"+command, command).start();
    }

    /**
     * Interprets one command string from the editors, the session combo or the button bar; unknown
     * commands go to the superclass.
     */
    protected void onAction(String actionCommand) {

        if(actionCommand.equals("Yes")){

            // The checks run in order: leg sessions against the combo, then the commit of every
            // registered editor, then the price thresholds; any failure returns before confirmed
            // is set.
            if (!validateLegSessions())
                return;

            // commit all edited values
            if (!submitGate.commitChanges())
                return;

            // check for edits outside applicable price thresholds
            if(!(OrderEntryUtil.isWithinSingleLegRange(orders) && OrderEntryUtil.isWithinPriceBand(orders))) {

                // The price-band warning shows the tolerance. Confirming goes on to submission,
                // while declining returns and, when a price field exists, puts focus back on it
                // later through FocusRequestTask.
                int tol =OrderEntryUtil.getTolerance(orders);
                HashMap<String, String> map = new HashMap<String, String>(1);
                map.put("threshold", String.valueOf(tol));

                String str = Messages.getMessage("OrderEntry", "price threshold message", map)+
                        "\n"+Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
                ConfirmationDialog dialog= new ConfirmationDialog (str,true);
                dialog.setButtonLabels("Ok",Messages.getMessage("General", "Yes"));
                dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                        Messages.getMessage("OrderEntry", "Order Warning"), true);
                if(!dialog.wasConfirmed()){
                    if (priceField != null)
                        SwingUtils.invokeLater(new FocusRequestTask(this));
                    return;
                }
            }

            // Marks the ticket as user-originated when the quantity check in syncOrderFromForm has
            // set sessionChanged.
            applyUserSource();

            confirmed=true;
            closeWindow();

        }else if(actionCommand.equals("Order Ticket")){

            // Hands the ticket and the merged order to the ticket-entry module, then closes this
            // window without confirming.
            PendingOperation operation = new PendingOperation(
                    orders, (byte) 3, this.order);
            ModuleTrigger.getInstance().triggerWithSeries("Ticket Entry", operation);
            closeWindow();

        }else if(actionCommand.equals("No")){
            closeWindow();

        }else if(actionCommand.equals("Strike")){
            refreshStrikeEnables();

        }else if(actionCommand.equals("Price")){

            // Entering a price while the order type is not a limit type switches the type to
            // LIMIT.
            if (!OrderEntryUtilities.isLimitType(orderTypeCombo.getOrderType())
            		&& priceField != null && !Double.isNaN(priceField.getValue())) {
                orderTypeCombo.setOrderType(OrderType.LIMIT);
            }

            double step = Double.NaN;
            double price = Double.NaN;

            if (priceField != null) {
                step=priceField.getRoundedValue();
                price = priceField.getValue();
            }

            // The limit follows the price by the same number of ticks. Example: lastPrice 10.00, a
            // new price of 10.25 and a price step of 0.05 give 5 ticks, so a limit of 9.90 with
            // step 0.05 becomes 10.15. Nothing moves while lastPrice, the price or the step is
            // NaN, or while the limit field is disabled or empty.
            if (!Double.isNaN(price) && !Double.isNaN(lastPrice) && !Double.isNaN(step)) {

                int ticks = (int)Math.round((price - lastPrice) / step);
                lastPrice = price;

                if (limitField.isEnabled()) {

                    double limit = limitField.getValue();
                    step = limitField.getRoundedValue();

                    if (!Double.isNaN(limit) && !Double.isNaN(step)) {
                        limitField.setValue(limit + ticks * step);
                    }
                }
            }

        }else if(actionCommand.equals("Order Type")){
            updateOrderType();

        }else if(actionCommand.equals("Limit")){
            // Only non-NaN limits are remembered, for restoring when a stop-with-limit type is
            // chosen again.
            double limit = limitField.getValue();
            if (!Double.isNaN(limit))
                lastLimit = limit;

        }else if(actionCommand.equals("Session")){

            // Every leg is switched to the chosen session's mode, and a leg whose mode contract is
            // null keeps its contract; a null selection passes a null session to
            // sessionTypeToCode.
            EnumKey key = (EnumKey)sessionCombo.getSelectedItem();
            TradeType session = (key != null) ? (TradeType)key.getValue() : null;

            for (int i=0; i < orders.getLegCount(); i++) {
                Contract c = orders.getContract(i);
                Contract modeContract = ContractFactory.getInstance().applyMode(c, OrderEntryUtilities.sessionTypeToCode(session));
                if (modeContract != null)
                    orders.setContract(i, modeContract);
            }
            // The legs' contracts changed, so orderPanel gets a full update rather than
            // entryUpdated.
            orderPanel.scheduleUpdate();
        
        }else if (actionCommand.equals("Quantity")) {
        	// Only flags the edit; the sync at the end compares the new total with initialVersion.
        	quantityChanged = true;
            
        }else{
            super.onCommand(actionCommand);
        }
        // Every command except "No" ends by syncing the form into the ticket, including a
        // successful "Yes" and "Order Ticket" after closeWindow; the early returns in the "Yes"
        // path skip this sync.
        if (!actionCommand.equals("No") ){
           syncOrderFromForm();
        }
    }

    private void updateActionEnabled(String actionCommand,boolean flag){
        if(actionCommand.equals("Order Type")){
            if(flag)
                orderTypeAction.scheduleEnable();
            else
                orderTypeAction.scheduleDisable();
        }
    }

    public boolean isConfirmed(){
        return confirmed;
    }

    /**
     * Needs the arrays built by buildLayout; premiumLabel exists only for the current leg, which
     * is the only index where it is colored.
     */
    private void updateColors(){
        // color labels and buttons according to the side of each leg
        for(int i=0;i<orders.getLegCount();i++){
            Color c=(orders.getSide(i) == Side.BUY)?buyColor:sellColor;
            quantityLabels[i].setForeground(c);
            contractLabels[i].setForeground(c);
            strikeMessageLabels[i].setForeground(c);
            putButtons[i].setForeground(c);
            callButtons[i].setForeground(c);
            if(i==orders.getCurrentLegIndex())
                premiumLabel.setForeground(c);
        }
    }

    /**
     * Put/call buttons are enabled exactly when the leg's strike is not NaN, which replaces the
     * state set in buildLayout; the price labels and ticket are then refreshed.
     */
    private void refreshStrikeEnables(){
        // update enabled state of put and call buttons
        for(int i=0;i<orders.getLegCount();i++){
            boolean b=!Double.isNaN(strikeFields[i].getValue());
            putButtons[i].setEnabled(b);
            callButtons[i].setEnabled(b);
        }
        updatePriceLabels();
    }

    /**
     * Clears the price unless the type is a limit type, and clears the limit unless the type is
     * stop-with-limit; the limit field is editable only for stop-with-limit. syncOrderFromForm
     * restores both values from lastPrice and lastLimit when the type switches back.
     */
    private void updateOrderType(){

        OrderType orderType=orderTypeCombo.getOrderType();

        // disable price value
        if (!OrderEntryUtilities.isLimitType(orderType) && priceField != null) {
            priceField.setValue(Double.NaN);
        }

        boolean isStopLimit = OrderEntryUtilities.isStopWithLimitType(orderType);

        // disable limit value
        if (!isStopLimit) {
            limitField.setValue(Double.NaN);
        }
        limitField.setEnabled(isStopLimit);
    }

    /** set this flag to false to disable updates to values */
    private volatile boolean updatesEnabled=true;

    /**
     * Copies the whole form into the ticket: each leg's quantity and a rebuilt contract, then the
     * price, order type and limit, then it refreshes the replacement preview. It chooses a full
     * orderPanel update when a contract-shaping value changed, and the lighter entryUpdated
     * otherwise.
     */
    private void syncOrderFromForm() {

        // onOrderUpdate clears updatesEnabled while it writes the quantity fields, so any sync
        // triggered during that time does nothing.
        if (!updatesEnabled) {
            // updates are suppressed while the quantity fields are being reset
            return;
        }

        boolean priceNeedsReset = false;

        /**
         * Check if the order has already been modified by the user
         */

        EnumKey key = (EnumKey)sessionCombo.getSelectedItem();
        TradeType session = (key != null) ? (TradeType)key.getValue() : null;

        for (int i=0; i < orders.getLegCount(); i++) {

            // priceNeedsReset is set when an option leg's strike or put/call differs from its
            // contract, when an option leg has no strike, or when a non-option leg has one.
            boolean legIsOption = orders.getContract(i) instanceof ContractDetails;
            // strike and call/ put combos updated, check if order is modified
            if (legIsOption && !Double.isNaN(strikeFields[i].getValue())) {
                if ( (!(OrderEntryUtilities.getOptionStrike(orders.getContract(i))==strikeFields[i].getValue())) ||
                        !(OrderEntryUtilities.getOptionType(orders.getContract(i)) ==
                          ((putButtons[i].isSelected()) ? OptionRight.PUT : OptionRight.CALL)) ) {
                    priceNeedsReset = true;
                }
            }
            else if (legIsOption && Double.isNaN(strikeFields[i].getValue())) {
                priceNeedsReset = true;
            }
            else if (!legIsOption && !Double.isNaN(strikeFields[i].getValue())) {
                priceNeedsReset = true;
            }


            // The quantity is written before the contract is rebuilt.
            orders.setLegQuantity(i, quantityFields[i].getValue());


            double strike=strikeFields[i].getValue();
            
            ContractFactory factory= ContractFactory.getInstance();
            Contract tmp2 ;

            // With a strike, the option contract is re-priced from the leg resolved in the chosen
            // session mode, using its settlement and series when it is a ContractDetails, its tick
            // table when it is a StockInstrument, the put/call choice and the strike. Without a
            // strike, the leg is only resolved and switched to the session mode.
            if(!Double.isNaN(strike)){
                DateTime chain=null;
                Contract currentContract=orders.getContract(i);
                if (currentContract instanceof StockInstrument) {
                    StockInstrument si = (StockInstrument)currentContract;
                    chain = si.getTickTable();
                }
                OptionRight pcc=((putButtons[i].isSelected())?OptionRight.PUT:
                    OptionRight.CALL);

                OptionRoot root=null;

                Maturity maturity=null;
                ContractDetails oc = null;
              if(currentContract instanceof ContractDetails)
                  oc = (ContractDetails)currentContract;

               if(oc !=null){
                      root=oc.getSettlement();
                      maturity=ContractUtil.getSeries(oc);
               }

                tmp2= ContractUtil.priceOrder(
                		factory.applyMode(factory.resolve(orders.getContract(i)), OrderEntryUtilities.sessionTypeToCode(session)),
                        root, 
                        maturity, 
                        chain, 
                        pcc, 
                        strike);

                orders.setContract(i, tmp2);
         }else{
             tmp2 = factory.applyMode(
            		 factory.resolve(orders.getContract(i)),
            		 OrderEntryUtilities.sessionTypeToCode(session));
             orders.setContract(i ,tmp2);
         }
            // The contract display and the strike editor's put flag follow the rebuilt leg.
            contractFields[i].setContract(tmp2);
            strikeFields[i].setFlag(putButtons[i].isSelected());
        }// end for

        if (priceField != null)
            orders.setPrice(priceField.getValue());

        // restore price and limit when the order type starts using them
        OrderType orderType = orderTypeCombo.getOrderType();

        // These checks read the ticket's previous order type, so they must run before
        // orders.setOrderType below. Switching into a limit type with an empty price restores
        // lastPrice, and switching into a stop-with-limit type with an empty limit restores
        // lastLimit.
        if (!OrderEntryUtilities.isLimitType(orders.getOrderType()) 
        		&& OrderEntryUtilities.isLimitType(orderType)
        		&& priceField != null && Double.isNaN(priceField.getValue())) {
            priceField.setValue(lastPrice);
            orders.setPrice(lastPrice);
        }

        if (!OrderEntryUtilities.isStopWithLimitType(orders.getOrderType()) 
        		&& OrderEntryUtilities.isStopWithLimitType(orderType) 
        		&& limitField != null && Double.isNaN(limitField.getValue())) {
            limitField.setValue(lastLimit);
            orders.setLimitPrice(lastLimit);
        }

        orders.setOrderType(orderType);

        // A session other than the one resolved from the underlying also forces a full update.
        if ( OrderEntryUtilities.resolveSessionType(orders.getUnderlying()) != session )
            priceNeedsReset = true;

        // The limit written here includes any value restored above.
        orders.setLimitPrice(limitField.getValue());

        replaceView.refresh();
        if(priceNeedsReset)
            orderPanel.scheduleUpdate();
        else
            orderPanel.entryUpdated();
        
        // After a quantity edit, sessionChanged records whether the ticket's total now differs
        // from initialVersion. Example: initialVersion 150 and a new total of 120 set it true, and
        // a total back at 150 sets it false.
        if (quantityChanged) {
        	quantityChanged = false;
        	if (initialVersion == orders.getTotalQty()) {
    			sessionChanged = false;
    		}
    		else {
    			sessionChanged = true;
    		}
        }
        
    }

    /**
     * Only ever sets the USER origin, never clears it, and only when sessionChanged is true.
     */
    public void applyUserSource() {
    	if (sessionChanged) {
    		orders.setOrderOrigin(OrderOrigin.USER);
   		}
    }

    /**
     * True as soon as any leg's contract is a ContractDetails; false for a ticket with no legs.
     */
    private boolean hasOptionLeg(MultiLegOrder s) {

        for (int i=0; i < s.getLegCount(); i++) {
            Contract c = s.getContract(i);
            if (c instanceof ContractDetails)
                return true;
        }
        return false;
    }

    /**
     * Reads the paper trading setting, which the constructor uses to decide on the watermark.
     */
    private boolean isPaperTrading() {
        return ((Boolean)SettingsManager.getInstance().getSetting("Paper Trading")).booleanValue();
    }

    /**
     * Syncs the form first so the ticket's price and format come from current values, then
     * rewrites the premium label, price field, limit label and limit field from the ticket. In
     * decimal mode the format character is the underlying's. An exception is reported and stops
     * the refresh at that point.
     */
    private void updatePriceLabels() {

        syncOrderFromForm();
        try {

            double value=OrderEntryUtil.getTicketPrice(orders);
            char pfi=OrderEntryUtil.getTicketPfi(orders);

            if( PriceConverter.isDecimal())
                pfi = PriceConverter.getPriceFormatChar(orders.getUnderlying());

            String s = ((orders.getLegCount()>1)?Messages.getMessage("OrderEntry", "Premium"):
                    Messages.getMessage("OrderEntry", "Price"))+"( "+
                    PriceConverter.getPricePattern(pfi) +" )";

            if(premiumLabel!=null){
                premiumLabel.setText(s);
            }

            if (priceField != null) {
                priceField.setPrice(pfi,value);
                priceField.field.setRoundToTick(orders.isAutoRound());
            }

            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("limit", PriceConverter.getPricePattern(pfi));
            limitLabel.setText(Messages.getMessage(
                    "OrderEntry", "display limit message", map));

            double iPrice = orders.getLimitPrice();
            // The limit field gets the format, the ticket price and the ticket's current limit
            // price together.
            limitField.setPriceAndValue(pfi, value,iPrice);

        }catch(Throwable t){
            CVS.util.ErrorReporter.report(t, getClass(),
                    "update minimum price variation");
        }
    }

    // show error if a leg's session conflicts with combo's session
    private boolean validateLegSessions() {

        // Each leg's instrument precision byte classes the leg: 1 sets foundPit and 2 sets
        // foundElectronic; legs with no contract are skipped.
        boolean foundElectronic = false;
        boolean foundPit = false;
        boolean foundAny = false;

        for (int i=0; i < orders.getLegCount(); i++) {

            Contract c = orders.getContract(i);
            if (c == null)
                continue;

            byte st = c.getInstrument().getPrecision();
            if (st == 1)
                foundPit = true;
            else if (st == 2)
                foundElectronic = true;
            else if (st == 0)
                foundAny = true;
        }

        EnumKey key = (EnumKey)sessionCombo.getSelectedItem();
        TradeType session = (key != null) ? (TradeType)key.getValue() : null;

        // An ELECTRONIC selection with any pit leg, or a PIT_TRADED selection with any electronic
        // leg, shows a modal error and blocks submission; every other combination passes,
        // including no selection.
        if (session == TradeType.ELECTRONIC && foundPit) {

            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("separator", "\n");

            String msg = Messages.getMessage( "OrderEntry",
                    "order ticket: pit-traded leg session vs electronic combo session", map);

            MessageWindow w=new MessageWindow(msg, MessageWindow.errorLevel);
            w.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),  Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            w.dispose();
            return false;
        }

        if (session == TradeType.PIT_TRADED && foundElectronic) {

            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("separator", "\n");

            String msg = Messages.getMessage( "OrderEntry",
                    "order ticket: electronic leg session vs pit-traded combo session", map);

            MessageWindow w=new MessageWindow(msg, MessageWindow.errorLevel);
            w.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            w.dispose();
            return false;
        }

        return true;
    }

    /**
     * Applies modes 1 and 2 to the underlying. If the first gives null, the combo is fixed to
     * ELECTRONIC and disabled; if only the second gives null, it is fixed to PIT_TRADED and
     * disabled; when both exist, the selection and enable state are left alone.
     */
    private void preselectSession() {

        Contract c = orders.getUnderlying();
        ContractFactory cf = ContractFactory.getInstance();

        Contract pit = cf.applyMode(c, (byte) 1);
        Contract electronic = cf.applyMode(c, (byte) 2);

        if (pit == null) {
            sessionCombo.setSelectedItem(new EnumKey(TradeType.ELECTRONIC));
            sessionCombo.setEnabled(false);
        }
        else if (electronic == null) {
            sessionCombo.setSelectedItem(new EnumKey(TradeType.PIT_TRADED));
            sessionCombo.setEnabled(false);
        }
    }

    /**
     * Pairs each grouped order, in orderList order, with a new ReplacementTicket carrying its
     * share of the ticket's total quantity and the ticket's limit price, execution strategy, order
     * type and auto-round flag. The share is the total divided by the order count with integer
     * division, so 9 across 3 orders gives 3 each, and unfilledQty counts down so that no share
     * exceeds what is left. Needs a non-empty orderList, since it divides by its size.
     */
    public ObjectListView buildSplitOrders() {

        ObjectList list = new ObjectList();

        int size = orderList.size();
        int currentTotalQty = this.orders.getTotalQty();
        int orderQty = currentTotalQty/size;
        int unfilledQty = currentTotalQty;
        for (int i=0; i < size; i++) {
            CVSOrder ord = (CVSOrder)orderList.get(i);
            if (orderQty > unfilledQty)
                orderQty = unfilledQty;
            unfilledQty -= orderQty;
            ReplacementTicket orderSplit = new ReplacementTicket(ord, this.orders.isAutoRound());
            orderSplit.setCurrentLegQuantity(orderQty);
            orderSplit.setLimitPrice(this.orders.getLimitPrice());
            orderSplit.setExecutionStrategy(this.orders.getExecutionStrategy());
            orderSplit.setOrderType(this.orders.getOrderType());
            list.add(new Pair2(ord, orderSplit));
        }
        return list.getView();
    }

    /**
     * True when every non-null grouped order has the same remaining quantity as the first non-null
     * one, and the loop stops at the first difference; an empty or all-null list gives true and
     * any exception gives false.
     */
    private boolean hasSameVersion() {

        try {
                boolean sameVersion = true;
                int thisBase = 0;
                boolean firstSet = false;
                int size = orderList.size();
                for(int i = 0; i < size; i++) {
                    CVSOrder ord = (CVSOrder)orderList.get(i);
                    if(ord != null) {
                        if (!firstSet) {
                            thisBase = ord.getRemainingQty();
                            firstSet = true;
                        }
                        else if (ord.getRemainingQty() != thisBase) {
                            sameVersion = false;
                            break;
                        }
                    }
                }
                return sameVersion;
        }
        catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass());
            return false;
        }
    }


    /**
     * Applies an order that stands for the group. It shows the order, reloads the ticket and
     * quantity fields from it and makes it the merged order, then sets the enable state and status
     * message. Returns at once when canClose() is true.
     */
    private void onOrderUpdate(CVSOrder update) {
        if(canClose()) {
        	return;
        }

        try {

            // ignore obsolete updates
            CVSOrder newOrder = update;
            // An update with fewer fills than the current merged order is treated as older and
            // ignored, unless it is dirty.
            if (newOrder.getFilledQty() < order.getFilledQty() && !newOrder.isDirty()) {
                OeLogger.logger.log(
                        "CVSCxlrSimilarOrdersPreview: ignore update with "+newOrder+"\nprevOrder is "+order);
                return;
            }

            replacedOrderView.setOrder(newOrder);


            // check whether any quantity field has focus
            Component fc = null;
            // If any quantity field holds focus, a filled or partially filled state raises a modal
            // warning before the field is overwritten.
            for (int i = 0; i < orders.getLegCount(); i++) {
                fc = SwingUtils2.findFocusedComponent(quantityFields[i]);
                if (fc != null)
                    break;
            }

            if (fc != null) {   // field is being edited

                StringBuffer msg = new StringBuffer();

                if (newOrder.getState() == OrderStatus.FILLED)
                    msg.append(Messages.getMessage("OrderEntry", "id_warning_order_filled")+"\n");
                else if (newOrder.getState() == OrderStatus.PARTIALLY_FILLED)
                    msg.append(Messages.getMessage("OrderEntry", "id_warning_order_partially_filled")+"\n");

                if (msg.length() > 0) {
                	msg.append(Messages.getMessage("OrderEntry", "id_quantity_will_be_updated"));
                    MessageWindow w = new MessageWindow(msg.toString(), true, MessageWindow.warningLevel);
                    w.showPopupTitled(this, "Warning", true);
                    w.dispose();
                }
            }


            orders.setOrder(newOrder);
            // The new remaining quantity becomes the baseline for later quantity edits.
            initialVersion = newOrder.getRemainingQty();
            // The quantity fields are written with updatesEnabled false, so the ticket is not
            // synced from half-updated fields.
            updatesEnabled=false;
            for (int i=0; i < orders.getLegCount(); i++) {
                quantityFields[i].setValue(orders.getLegQuantity(i));
            }
            updatesEnabled=true;
            replaceView.refresh();
            orderPanel.entryUpdated();

            order = newOrder;

            // update edit flags
            boolean enable = hasSameVersion();
            // Quantity fields are editable only when all grouped orders have the same remaining
            // quantity.
            for (int i=0; i < orders.getLegCount(); i++) {
                quantityFields[i].setEnabled(enable);
            }
            
            // The status is chosen in priority order. Different remaining quantities, a filled
            // order or a pending-accept order deactivate the action with a red message, and a
            // partially filled order keeps it active with a warning. Otherwise the action is
            // active and the message is cleared.
            if (!enable) {
                orderTypeAction.setActive(false);
                messageBar.showStyledMessage(
                        Messages.getMessage("OrderEntry", "id_warning_order_partially_filled"), Color.RED, true);
            }
            else if (order.getState() == OrderStatus.FILLED) {
                orderTypeAction.setActive(false);
                messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_order_filled"), Color.RED, true);
            }
            else if (order.getState() == OrderStatus.PARTIALLY_FILLED) {
                orderTypeAction.setActive(true);
                messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_order_partially_filled"), Color.RED, true);
            }
            else if (order.getState() == OrderStatus.PENDING_ACCEPT) {
                orderTypeAction.setActive(false);
                messageBar.showStyledMessage(
                        Messages.getMessage("OrderEntry", "id_warning_pending_orders_cannot_be_cxl_replaced"), Color.RED, true);
            }
            else {
                orderTypeAction.setActive(true);
                messageBar.showStyledMessage("", Color.RED, true);
            }
        }
        catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Reads the general setting; any failure is reported and gives false.
     */
    private boolean shouldUseUpDownArrows() {

        boolean useUD = false;
        try {
            useUD = (Boolean) GeneralSettings.getInstance().getProperties()
                    .getProperty("Use UP / DOWN arrows in number editors").getValue();
           }catch(Throwable t) {
           	CVS.util.ErrorReporter.report(t,  getClass(), "CVXCxlrSimilarOrdersPreview - shouldUseUpDownArrows");
           }
        return useUD;
    }


	/**
	 * Read from the order entry settings on every call, not cached, so buildLayout consults the
	 * setting many times.
	 */
	private boolean showLastTick(){
        return ((Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show last tick")).booleanValue();
	}

	private boolean showBidAsk(){
		return ((Boolean)OrderEntrySettings.getInstance().getValue("cxlr order preview - show bid/ask")).booleanValue();

	}


	/**
	 * Stacks the label over the component in one column with a 3-pixel gap below each, and uses
	 * the label's text as its tooltip.
	 */
	private TransparentPanel labelledRow(JLabel label, JComponent comp) {
        label.setToolTipText(label.getText());
		GridBagConstraints c = labelConstraints();
		c.insets = new Insets(0,0,3,0);
		return wrapPair(label, comp, c);
	}

	
	/**
	 * Shared constraints: column 0, anchored west, taking extra width. gridy is left relative, so
	 * each component added with these constraints goes on a new row.
	 */
	private GridBagConstraints labelConstraints() {
        GridBagConstraints c = new GridBagConstraints();
		c.gridx   = 0;
		c.anchor  = GridBagConstraints.WEST;
		c.weightx = 1;
		return c;
	}
    
    /**
     * Puts both components in one GridBag column, comp1 above comp2, and nests that column in an
     * outer panel.
     */
    private TransparentPanel wrapPair(JComponent comp1, JComponent comp2,
	    					GridBagConstraints c) {
    	
		TransparentPanel pairPanel = new TransparentPanel();
		pairPanel.setLayout(new GridBagLayout());
		pairPanel.add(comp1, c);
		pairPanel.add(comp2, c);

		TransparentPanel rightPanel = new TransparentPanel();
		rightPanel.add(pairPanel);
		
		return rightPanel;
    }       
    /**
     * An update of one of the grouped orders replaces it in the group; the merged order takes the
     * group's filled quantity again and the preview shows it.
     */
    private void onMemberUpdate(CVSOrder update) {
        if (canClose()) {
            return;
        }
        // Replaces the member whose key matches, then re-sums filled quantity and dirty state over
        // the whole group. Example: members filled 20 and 0, with an update raising the first to
        // 35, give a merged filled quantity of 35; any dirty member marks the merged order dirty.
        int totalFilledQty = 0;
        boolean markDirty = false;
        for (int i = 0; i < orderList.size(); i++) {
            CVSOrder ord = (CVSOrder) orderList.get(i);
            if (ord != null && SwingUtils2.equalsNullSafe(ord.getKey(), update.getKey())) {
                orderList.set(update, i);
                ord = update;
            }
            if (ord != null) {
                totalFilledQty += ord.getFilledQty();
                markDirty = markDirty || ord.isDirty();
            }
        }
        order.setFilledQty(totalFilledQty);
        if (totalFilledQty > 0)
            order.setState(OrderStatus.PARTIALLY_FILLED);
        if (markDirty)
            order.markDirty();
        // The merged order's filled quantity was just set on itself, so the staleness check in
        // onOrderUpdate lets it through.
        onOrderUpdate(order);
    }

    /** Updates of the grouped orders, handed to the preview on the UI thread. */
    private static class OrderEventListener extends NoOpParkCareListener {
        /**
         * Back-reference to the window; requireNonNull rejects a null preview at construction.
         */
        final CancelReplaceSimilarOrdersPreview preview;

        OrderEventListener(CancelReplaceSimilarOrdersPreview preview) {
            this.preview = java.util.Objects.requireNonNull(preview);
        }

        @Override
        public void fireOrderUpdated(AccountDescription account, CVSOrder update, boolean paper) {
            // Only updates whose key matches a grouped order are forwarded, once per update, to
            // onMemberUpdate on the UI thread; null and unrelated updates are dropped.
            if (update == null)
                return;
            for (int i = 0; i < preview.orderList.size(); i++) {
                CVSOrder ord = (CVSOrder) preview.orderList.get(i);
                if (ord != null && SwingUtils2.equalsNullSafe(ord.getKey(), update.getKey())) {
                    SwingUtils.invokeNowOrLater(() -> preview.onMemberUpdate(update));
                    return;
                }
            }
        }
    }

    /** A session picked in the session combo is applied like the "Session" command. */
    private static class SessionActionListener implements ValueListener {
        final CancelReplaceSimilarOrdersPreview preview;

        SessionActionListener(CancelReplaceSimilarOrdersPreview preview) {
            this.preview = java.util.Objects.requireNonNull(preview);
        }

        @Override
        public void putObject(String name, Object value) {
            // Any object value from the combo runs the same path as the "Session" command; string
            // and boolean values are ignored.
            preview.onCommand("Session");
        }

        @Override
        public void putString(String name, String value) {
        }

        @Override
        public void putBoolean(String name, boolean value) {
        }
    }

    /** New leg prices of the ticket refresh the price labels and pattern. */
    private static class PriceChangeListener implements AccountListener {
        final CancelReplaceSimilarOrdersPreview preview;

        PriceChangeListener(CancelReplaceSimilarOrdersPreview preview) {
            this.preview = java.util.Objects.requireNonNull(preview);
        }

        @Override
        public void onMarketPriceUpdated(ContractProfitEngine engine) {
            // Price updates from the engine move onto the UI thread before the labels are touched;
            // updates to the position set are ignored.
            SwingUtils.invokeNowOrLater(() -> preview.updatePriceLabels());
        }

        @Override
        public void onPositionsSetUpdated(ContractProfitEngine engine) {
        }
    }
}
