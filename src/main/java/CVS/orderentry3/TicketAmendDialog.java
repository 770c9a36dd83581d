/*
 * Popup for amending the current leg of a multi-leg order ticket. It shows an account line, one
 * coloured text row per leg, a quantity editor, a price editor enabled only for limit order types,
 * an optional PriceLegPanel, and Ok/Cancel buttons. The constructor lays everything out and only
 * then binds a PriceStepper to the price editor, which must already exist. Ok checks the price and
 * writes the editor values straight into the ticket object passed in, then hides; callers read
 * isConfirmed and copyTicket afterwards. destroy removes listeners and tears down the editors and
 * the quote model.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.i18n.Translations;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.OptionRoot;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderType;
import CVS.priceselector.PriceSource;
import CVS.priceselector.PriceStepper;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.order.session.UnderlyingPriceEditor;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.OrderEntryUtil;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class TicketAmendDialog extends PopupContent implements StartStopListener,PriceSource {

    private OrderEditorPanel            quantityField;
    private UnderlyingPriceEditor       priceField;
    private PriceStepper                focusManager;
    private OkCancelPane                buttonPanel;
    /**
     * True only after an Ok that passed validation; every command resets it first.
     */
    private boolean                     confirmed;
    /**
     * Held by reference, not copied, so a confirmed Ok changes the caller's ticket; destroy sets
     * it to null.
     */
    private MultiLegOrder               ticket;
    private String accountName;
    /**
     * This field and accountField are created only when FeatureGate grants market access to the
     * current leg's contract; otherwise both stay null.
     */
    private OptionQuote                 accountModel;
    private PriceLegPanel               accountField;
    private AmendFocus2                 initialFocus;
    /**
     * Filled on the first getFont call and never refreshed, so later font setting changes do not
     * reach an open dialog.
     */
    private Font                        cachedFont;


    /**
     * Order matters: layoutComponents creates priceField, which the PriceStepper then receives;
     * building the stepper first would hand it null.
     */
    public TicketAmendDialog(MultiLegOrder ticket,AmendFocus2 initialFocus,String accountName) {

        super();

        this.ticket = ticket;
        this.initialFocus = initialFocus;
        this.accountName = accountName;
        confirmed = false;

        setTitle(Translations.Messages.getMessage("General",
                "id_amend_ticket_dialog"));
        setWindowType(2);
        
        layoutComponents();
        
        focusManager = new PriceStepper(this,priceField);
        focusManager.setEnabled(true);
        
    }

    /**
     * Returns at once when canClose() is true, skipping all teardown below, including
     * super.destroy().
     */
    @Override
    public void destroy() {
        
        if(canClose())
            return;
        
        try {
            
            // Released first so the stepper stops working with priceField before that editor is
            // destroyed.
            focusManager.release();
            
            // The start/stop listener is removed before destroy so the editor cannot call
            // onStart/onStop on a half-torn-down dialog.
            if(quantityField!=null) {
                quantityField.removeStartStopListener(this);
                quantityField.destroy();
                quantityField = null;
            }

            if(priceField!=null) {
                priceField.destroy();
                priceField = null;
            }

            if(buttonPanel!=null) {

                // Removes the same listener that layoutComponents added.
                if(getActionListener()!=null)
                    buttonPanel.removeListener(getActionListener());

                buttonPanel.destroy();
                buttonPanel = null;
            }

            // accountField and accountModel exist only when market access was granted, so both
            // need null checks.
            if(accountField!=null) {
                accountField.destroy();
            }

            if(accountModel!=null) {
                accountModel.release();
            }
            
            ticket = null;
            
            
        } catch (Exception e) {
            
            // Any failure is reported and teardown stops there, but super.destroy() below still
            // runs.
            ErrorReporter.report(e, this.getClass(),
                    "CVSTicketAmendDialog - Exception at release");
        }
        
        // Runs whether or not the cleanup above threw.
        super.destroy();
    }

    /**
     * Builds a GridBag grid: row 0 holds the account label, row 1 the leg text rows, row 2 the
     * quantity/price panel plus the optional account panel in column 1, and row 3 the buttons
     * across both columns.
     */
    private void layoutComponents() {

        try{
            JLabel Accountfield;
            Font defaultFont        = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN);
            Font defaultBoldFont    = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_BOLD);
            String acc;

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            acc = Translations.Messages.getMessage("OrderEntry",
            "id_from_account")+": ";

            acc += accountName;

            Accountfield = new JLabel(acc);
            Accountfield.setFont(defaultFont);
            // One constraints object and one Insets instance are reused for every add, so each
            // change below carries into all later rows.
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.insets = new Insets(10, 15, 5, 0);
            add(Accountfield, c);
            
            c.gridy = 1;
            // Only top changes here; left stays 15 from the first row.
            c.insets.top = 5;
            add(buildTicketInfoPanel(), c);

            c.gridy = 2;
            add(buildQuantityPricePanel(),c);

            // The account panel is only shown if the user can trade the instrument.
            if(FeatureGate.canAccessMarket(ticket.getCurrentLegSecurity())) {

                accountModel = new OptionQuote(ticket.getCurrentLegSecurity());
                accountField = new PriceLegPanel(ticket.getCurrentLegSecurity(),
                        0,
                        accountModel);
                accountField.setEmphasized(true);
                accountField.setFont(defaultBoldFont);

                // Still on gridy 2, so this panel sits to the right of the quantity/price panel;
                // the top of 20 set here also carries into the button row.
                c.gridx = 1;
                c.insets.left = 15;
                c.insets.top = 20;
                add(accountField,c);
            }

            // Create Ok/Cancel panel.
            //
            buttonPanel = new OkCancelPane(0, 5, "Ok", "Cancel",
                    IconLoader.loadIcon("ok"), IconLoader
                    .loadIcon("cancel"));
            // Listens through getActionListener(), the same listener destroy removes later.
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            buttonPanel.addListener(getActionListener());
            // The font height plus 10 is passed as the button width: a 16-px-high plain font gives
            // 26 for both Ok and Cancel.
            int buttonHeight = FallbackFont.getMetrics(
                    FontFactory.getDefaultFontByStyle(
                             FontStyle.STYLE_PLAIN)).getHeight()+10;
            buttonPanel.setButtonWidth("Ok", buttonHeight);
            buttonPanel.setButtonWidth("Cancel",buttonHeight);

            // The button row gets top 20 if the account panel was added and top 5 otherwise,
            // because the Insets are shared.
            c.gridy = 3;
            c.gridx = 0;
            c.gridwidth = 2;
            c.insets.bottom = 15;
            
            c.fill = GridBagConstraints.HORIZONTAL;
             
            add(buttonPanel, c);
            // Adds 150 px of slack to the computed preferred width.
            setWidth2(getPreferredSize().width + 150);
            setResizable(true);
        }
        catch(Exception e){

            // A failure part-way leaves the dialog with whatever was added before it, and later
            // fields may stay null.
            ErrorReporter.report(e, getClass());

        }
    }

    /**
     * Builds a two-row grid of label and editor for quantity and price, and gives both labels and
     * both editors matching widths.
     */
    private ComponentPanel buildQuantityPricePanel() {

        Font defaultFont = FontFactory.getDefaultFontByStyle
        (FontStyle.STYLE_PLAIN);
        FontMetrics fm = getFontMetrics(defaultFont);

        ComponentPanel qtyControlPanel = new ComponentPanel();
        qtyControlPanel.setLayout(new GridBagLayout());

        GridBagConstraints qc = new GridBagConstraints();

        // The editor starts at the current leg's quantity and is created with the arguments 1,
        // Integer.MAX_VALUE and 1 in REPLACE_ORDER mode.
        int oldQty = ticket.getCurrentLegQuantity();

        quantityField = new OrderEditorPanel("Quantity",
                oldQty,
                1,
                Integer.MAX_VALUE,
                1,
                (ticket.getCurrentLegSecurity()),
                OrderMode.REPLACE_ORDER);

        quantityField.setFont(defaultFont);
        // Kept non-editable; its start and stop events are still routed back through
        // onStart/onStop.
        quantityField.setEditable(false);

        // Registers this dialog, so the editor's start and stop events act as Ok and Cancel.
        quantityField.addStartStopListener(this);

        // Raises the field size to the font height when the editor would otherwise be shorter than
        // one text line.
        if(fm.getHeight() > quantityField.getPreferredHeight())
            quantityField.setFieldWidth(fm.getHeight());

        String qtyLabel = Translations.Messages.getMessage("General",
                "id_new_quantity")+": ";
        JLabel newQtyl = new JLabel(qtyLabel);
        newQtyl.setFont(defaultFont);

        qc.gridx = 0;
        qc.gridy = 0;

        qc.insets = new Insets(0, 0, 0, 15);
        qc.anchor = GridBagConstraints.WEST;

        qtyControlPanel.add(newQtyl, qc);

        qc.gridx = 1;
        qtyControlPanel.add(quantityField);

        String newPriceLabel =
                Translations.Messages.getMessage("General",
                "id_new_price")+": ";

        JLabel newPricel = new JLabel(newPriceLabel);

        // Uses the wider of the two label texts for both labels so the editors line up: widths 70
        // and 85 give 85 for each.
        int labelWidth = fm.stringWidth(newPriceLabel) > fm
                .stringWidth(qtyLabel) ? fm.stringWidth(newPriceLabel) : fm
                .stringWidth(qtyLabel);

        Dimension labelSize= new Dimension
        (labelWidth, fm.getHeight());

        newPricel.setMaximumSize(labelSize);
        newPricel.setMinimumSize(labelSize);
        newPricel.setPreferredSize(labelSize);

        newQtyl.setMaximumSize(labelSize);
        newQtyl.setMinimumSize(labelSize);
        newQtyl.setPreferredSize(labelSize);


        newPricel.setFont(defaultFont);

        // The price format char comes from the ticket and is switched to a decimal variant when
        // the contract has a tick size; it only reaches the editor in decimal mode.
        Contract contract = ticket.getCurrentLegSecurity();
        char pfi = OrderEntryUtil.getTicketPfi(ticket);
        double tickSize = contract.getTickSize();
        if(!Double.isNaN(tickSize))
            pfi = PriceConverter.getDecimalPfi(pfi, tickSize);

        priceField = new UnderlyingPriceEditor("Price");
        priceField.setContract(contract);

        if(PriceConverter.isDecimal())
            priceField.setPriceCode(pfi);

        priceField.setLoadingVisible(false);
        priceField.setFont(defaultFont);

        if(fm.getHeight() > priceField.getPreferredSize().getHeight()) {
            priceField.setPreferredHeight(fm.getHeight());
        }

        // The tick size comes from the ticket helper. The editable value starts at the ticket's
        // own price.
        double price = OrderEntryUtil.getTicketPrice(ticket);
        priceField.setPriceValue(price);

        // setValue runs after setPriceValue, so the editor's value is the ticket's raw price.
        priceField.setValue(ticket.getPrice());
        priceField.setFont(defaultFont);

        // Non-limit order types get a disabled price editor, which matches the Ok check that
        // requires a price only for limit types.
        boolean pfEnabled = true;

        if(!OrderEntryUtilities.isLimitType(ticket.getOrderType()))
            pfEnabled=false;

        // Make sure both fields are bigger than four digits.
        //
        int newWidth = fm.stringWidth("1234") + 50;

        // Worked widths: if "1234" measures 28 px the floor is 78, raised to the quantity editor's
        // preferred width if that is larger.
        if(newWidth < quantityField.getPreferredWidth())
            newWidth = quantityField.getPreferredWidth();

        // Make sure that everything is fit as well for a long price.
        //
        int longPriceWidth = fm.charWidth('W')*6 + (isArrowKeyStepEnabled()?25:50);

        // The long-price width is six 'W' widths plus 25 when arrow-key stepping is on, or plus 50
        // when it is off; with an 11-px 'W' and stepping off that is 116, which beats 78 and is
        // used.
        if(longPriceWidth > newWidth) {
            priceField.setPreferredWidth(longPriceWidth);
            quantityField.setLabelWidth(longPriceWidth);
            quantityField.setPreferredWidth(longPriceWidth);

        }
        else {
            priceField.setPreferredWidth(newWidth);
            quantityField.setLabelWidth(newWidth);
            quantityField.setPreferredWidth(newWidth);
        }

        priceField.setEnabled(pfEnabled);

        // Overrides the width chosen above, so the price editor finally matches the quantity
        // editor's resulting preferred width.
        priceField.setPreferredWidth(quantityField.getPreferredSize().width);

        qc.gridy = 1;
        qc.gridx = 0;
        // qc.insets is the Insets object from the quantity row, so right stays 15; top and left
        // change for the price row.
        qc.insets.top = 15;
        qtyControlPanel.add(newPricel, qc);

        qc.gridx = 1;
        qc.insets.left = 15;
        qtyControlPanel.add(priceField, qc);
        
        return qtyControlPanel;

    }

    /**
     * Handles Ok and Cancel and passes any other command to the superclass.
     */
    @Override
    protected void onCommand(String command) {

        // Reset first, so a failed Ok or any other command leaves the dialog unconfirmed.
        confirmed = false;

        if (command.equals("Ok")) {

            // A limit order needs a number; a NaN price shows an error and keeps the dialog open.
            if (OrderEntryUtilities.isLimitType(ticket.getOrderType()) && Double.isNaN(priceField.getValue())) {

                String message = Translations.Messages.getMessage("OrderEntry",
                        "missing_price")+ "\n";
                MessageWindow mw  =
                    new MessageWindow(message,false,MessageWindow.errorLevel);

                // The message window is destroyed right after showMessage returns.
                mw.showMessage(this,"Error",true);

                mw.destroy();
                confirmed = false;
            } else {
                // Writes straight into the ticket held by reference; the quantity comes from
                // quantityField.getRowHeight().
                if (priceField != null) ticket.setPrice(priceField.getValue());
                ticket.setCurrentLegQuantity(quantityField.getRowHeight());

                confirmed = true;
            }

            if(confirmed)
                hidePopup();

        } else if (command.equals("Cancel")) {
            // Cancel hides without touching the ticket.
            confirmed = false;
            hidePopup();
        } else super.onCommand(command);

    }

    /**
     * Read after hiding to tell a confirmed amend from a cancel.
     */
    public boolean isConfirmed() {

        return confirmed;
    }

    /**
     * The setting's value is cast to Boolean and unboxed, so it must be a non-null Boolean or this
     * throws.
     */
    private boolean isArrowKeyStepEnabled() {

        return (Boolean) GeneralSettings.getInstance().getProperties()
        .getProperty("Use UP / DOWN arrows in number editors").getValue();

    }
    
    
    /**
     * Start from the quantity editor acts exactly like pressing Ok.
     */
    @Override
    public void onStart() {
        
        onCommand("Ok");
    }

    /**
     * Stop from the quantity editor acts exactly like pressing Cancel.
     */
    @Override
    public void onStop() {
        
        onCommand("Cancel");
    }
    
    /**
     * Gives the PriceSource the current leg's contract.
     */
    @Override
    public Contract getQuote() {
        
        return ticket.getCurrentLegSecurity();

    }
    
    /**
     * A null initialFocus falls to the else branch, so the quantity editor gets focus by default.
     */
    @Override
    protected void beforeShow() {
        
        super.beforeShow();
        
        if(initialFocus==AmendFocus2.ON_PRICE) {

            UnderlyingPriceEditor pe = priceField;
            if(pe!=null)
                pe.requestFocus();
        } else {
            OrderEditorPanel qe = quantityField;
            if(qe!=null)
                qe.requestFocus();
        }
    }
    

    /**
     * Builds one text line per leg: side, formatted quantity, contract name, then strike and
     * option right for non-equities. The current leg also gets "@" with the price, order type,
     * stop price and pricing details. Every line except the last ends with " / " before the
     * newline.
     */
    private String getTicketRepresentation() {

        if (ticket == null) {

            return "";
        }


        // The pooled builder is returned only after its text is copied out at the end.
        StringBuilder buff = StringBuilderPool.borrow();

        try {

            for (int i = 0; i < ticket.getLegCount(); i++) {

                // Putting the separator before each later leg keeps any empty lines out, which
                // buildTicketInfoPanel relies on when splitting on newlines.
                if(i!=0) {

                    buff.append(" / ");
                    buff.append("\n");
                }

                // The first space-separated token is the side text, which buildTicketInfoPanel
                // splits off and colours.
                buff.append(OrderTextFormatter.describeSide(ticket.getLegInstrument(i))+" ");

                int quantity = ticket.getLegQuantity(i);
                buff.append(OrderEntryUtilities.formatQty(
                        ticket.getLegSecurity(i),
                        quantity));
                buff.append(" ");

                Contract contract = null; 
                ContractFactory cf = ContractFactory.getInstance();
                
                contract = ticket.getLegSecurity(i);
                // Options are mapped to their chain option before the name is taken; this variable
                // is reused later for the current leg's tick size.
                if (contract != null && cf.isOption(contract)) {

                    contract = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(contract);
                }

                // Equities show only their name; every other contract goes through resolve and may
                // also show a settlement suffix and a strike.
                if (cf.isEquity (contract)) {

                    buff.append(contract.getName())
                    .append(' ');
                }
                else {
                    contract = cf.resolve(contract);
    
                    if(contract!=null) {
    
                        buff.append(contract.getName());
                        
                        Contract ccc = ticket.getLegSecurity(i);
                        // Appends the settlement root in braces when the chain lookup of the
                        // original leg contract returns one.
                        if(ccc!=null && ccc instanceof ContractDetails){
                            
                            OptionRoot or = ((ContractDetails)ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(ccc)).getSettlement();
                            if(or!=null)
                                buff.append("{").append(or.toString()).append("}");
                        }
                        buff.append(" ");
                    }
                    else {
                        // If resolve yields no contract, the leg's own name is shown with an
                        // "Unsupported Contract" prefix; if that name is also null, the leg shows
                        // no name.
                        String name2 = ticket.getLegName(i);
    
                        if(name2!=null) {
    
                            buff.append("Unsupported Contract ");
                            buff.append(name2);
                            buff.append(" ");
    
                        }
                    }
    
    
                    // A NaN strike means the leg shows no strike or right.
                    double strike = OrderEntryUtilities.getOptionStrike(
                            ticket.getLegSecurity(i));
    
                    if (!Double.isNaN(strike)) {
    
                        buff.append(PriceCodec.formatValue(
                                getSymbol(ticket.getLegSecurity(i)), strike));
                        buff.append(OrderTextFormatter.describeOptionRightLabel(
                                OrderEntryUtilities.getOptionType(ticket
                                        .getLegSecurity(i))));
                        buff.append(" ");
                    }
                }

                // Only the leg being amended gets the price and order-type suffix.
                if(i==ticket.getCurrentLeg()) {

                    buff.append("@");

                    OrderType ot =  ticket.getOrderType();

                    if (OrderEntryUtilities.isLimitType(ot)) {

                        double price = ticket.getPrice();

                        // The tick-size variant is computed first, but in decimal mode it is
                        // replaced by the current leg's own format char.
                        char pfi = OrderEntryUtil.getTicketPfi(ticket);
                        double tickSize = contract != null ? contract.getTickSize() : Double.NaN;
                        if(!Double.isNaN(tickSize))
                            pfi = PriceConverter.getDecimalPfi(pfi, tickSize);
                        if(PriceConverter.isDecimal())
                            pfi = PriceConverter.getPriceFormatChar(ticket.getCurrentLegSecurity());
                        buff.append(PriceConverter.formatValue(price, pfi));
                    }
                                    
                    buff.append(" ");
                    // Plain LIMIT adds nothing here, so a limit leg reads "@" plus the price and
                    // the other types add their description.
                    buff.append((ot == OrderType.LIMIT ? "" : OrderTextFormatter.describeOrderType(ot)));


                    // Stop-with-limit types add the stop price when it is set (not NaN).
                    if (OrderEntryUtilities.isStopWithLimitType(ot)) {
                        double stop = ticket.getStopPrice();
                        if (!Double.isNaN(stop)) {

                            buff.append(" ");
                            char pfi = OrderEntryUtil.getTicketPfi(ticket);
                            if(PriceConverter.isDecimal())  
                                pfi = PriceConverter.getPriceFormatChar(ticket.getCurrentLegSecurity());
                            buff.append(PriceConverter.formatValue(stop, pfi));
                        }
                    }

                    // For the order types and pricing this helper accepts, a set ticket price is
                    // appended before the flag.
                    boolean moc = OrderEntryUtilities.isHodLodOrQorMoc(
                            ticket.getOrderType() ,
                            ticket.getPricing());

                    if (moc) {

                        buff.append(" ");
                        if(!Double.isNaN(ticket.getPrice()) ){
                            double price = ticket.getPrice();

                            char pfi = OrderEntryUtil.getTicketPfi(ticket);
                            if(PriceConverter.isDecimal())    
                                pfi = PriceConverter.getPriceFormatChar(ticket.getCurrentLegSecurity());
                            buff.append(PriceConverter.formatValue(price, pfi));
                            buff.append(" ");
    
                        }
                        buff.append(moc);
                    }

                }
            }


        } catch (Throwable e) {

            ErrorReporter.report(e,
                    this.getClass(),
                    "CVSTicketAmendDialog.getTicketRepresentation()");
        }
        // toString must run before recycle, because the builder goes back to the pool.
        String result = buff.toString();
        
        StringBuilderPool.recycle(buff);
        return result;
    }

    /**
     * Spread code of the contract's instrument, used to format strikes; any failure, such as a
     * null contract, is reported and gives a blank char.
     */
    public char getSymbol(Contract contract) {

        try {

            return contract.getInstrument().getSpreadCode();

        } catch (Throwable t) {

            ErrorReporter.report(t, OrderStatusHelper.class);

            return ' ';
        }

    }


    /**
     * Turns the ticket text into one row per leg: a fixed-width coloured side label, a 3-px gap,
     * then the rest of the line shortened to fit about 500 px.
     */
    private ComponentPanel buildTicketInfoPanel() {

       ComponentPanel pane = new ComponentPanel();
       // Rows are sized by leg count; if the text has fewer lines, the loop stops early and later
       // rows stay empty.
       JLabel[] result = new JLabel[ticket.getLegCount()];
       try {
           int maxPixels = 500;

           StringTokenizer st = new StringTokenizer
                   (getTicketRepresentation(), "\n");

           // A ticket with no legs gives GridLayout(0, 1), which has no rows and one column.
           pane.setLayout(new GridLayout(result.length, 1));
           FontMetrics fm = getFontMetrics(this.getFont());
           

           int maxWidth = -1;
           int oldwidth = 0;

           for(int i=0; i<result.length; i++) {

               // Guards against fewer text lines than legs.
               if(!st.hasMoreTokens())
                   break;

               String tmp = st.nextToken();
               oldwidth = Math.max(oldwidth, fm.stringWidth(tmp));

               ComponentPanel pan = new TransparentPanel();
               
               pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));

               StringTokenizer st2 = new StringTokenizer(tmp, " ");
               // The first token is the side text; the rest is rejoined with single spaces below.
               String buy = st2.nextToken();
               JLabel l0 = new JLabel(buy);
               
               // Any side text other than the translated "Buy" is drawn in the red colour.
               l0.setForeground(buy.equals(Translations.Messages.
                       getMessage("OrderEntry",
                       "Buy")) ? ThemeColors.STEEL_BLUE : 
                           ThemeColors.SOFT_RED);
               l0.setFont(this.getFont());
               
               // The label is fixed to the wider of the Buy and Sell texts plus 5 px, so the text
               // after it lines up on every row.
               int buySellWidth = Math.max
               (fm.stringWidth(Translations.Messages.
                       getMessage("OrderEntry",
                       "Buy")),
                       fm.stringWidth(Translations.Messages.
                               getMessage("OrderEntry",
                               "Sell")));
               
               Dimension size = new Dimension(buySellWidth+5, fm.getHeight());
               l0.setSize(size);
               l0.setPreferredSize(size);
               l0.setMinimumSize(size);
               l0.setMaximumSize(size);

               String tmp2 = "";
               while(st2.hasMoreTokens())
                   tmp2+= " " + st2.nextToken();

               tmp2 = tmp2.trim();

               // The budget excludes the side label: a 25-px "Buy" leaves 475 px for the rest of
               // the line.
               tmp2 = trimContract(tmp2, maxPixels - fm.stringWidth
                       (l0.getText()));
               
               int w = fm.stringWidth(buy +" " + tmp2);

               if(maxWidth< w) {
                   maxWidth = w;
               }
                  

               result[i] = new JLabel(tmp2);

               result[i].setFont(this.getFont());

               pan.add(l0);
               pan.add(Box.createHorizontalStrut(3));
               pan.add(result[i]);
               pane.add(pan);
           }

       } catch (Throwable t) {

           ErrorReporter.report(t, this.getClass(),
           "CVSTicketAmendDialog.buildTicketInfoPanel()");
       }

        return pane;
    }


    /**
     * Shortens the second token, the contract name, so the line fits maxPixels. The first token
     * and everything after the name stay as they are. On any failure the input is returned
     * unchanged.
     */
    private String trimContract(String in, int maxPixels) {

        try {

            FontMetrics fm = getFontMetrics(this.getFont());
            String out = "";

            // Needs at least two tokens, and three when the second is in parentheses; otherwise
            // indexing throws and the input comes back unchanged.
            String[] split = in.split("\\s+");


            String spread = split[0];
            String contname = split[1];

            // A name token wrapped in parentheses is joined with the following token.
            if (contname.startsWith("(") && contname.endsWith(")")) contname = split[1] + " " + split[2];

            // Assumes single spaces between tokens: "10 ABCD rest" gives tailStart 2 + 4 + 2 = 8,
            // so the tail is "rest".
            int tailStart = spread.length() + contname.length() + 2;
            String tail = "";
            if (tailStart < in.length())
                tail = in.substring(tailStart, in.length());

            String cut = "";
            // Throws for names under 4 characters, which returns the input unchanged.
            String head = contname.substring(0, 4);

            // What remains is the room for the name after the other tokens and two spaces.
            maxPixels-= fm.stringWidth
            (spread  + "  " + tail);


            // Names that already fit, or are 6 characters or fewer, stay whole.
            if(fm.stringWidth(contname) <= maxPixels ||
                    contname.length()<=6)
                out = contname;
            else {

                // cut grows from index 4 until its width plus "..." exceeds the budget; if that
                // never happens, it ends as substring(4, length - 1).
                for(int i=6; i<contname.length(); i++) {

                    cut = contname.substring (4, i);

                    if (fm.stringWidth(cut + "..." ) > maxPixels){

                        break;
                    }
                }

                // Keeps the full name when shortening saves little: for a 20-char name whose loop
                // breaks at i = 12, the 8-char cut gives 15, which is not over 20, so the result
                // is the first 12 characters plus "...".
                if(cut.length() + 7 > contname.length()) {

                    out = contname;
                }
                else{
                    out = head + cut + "...";
                }
            }

            in = spread + " " + out + " " + tail;

        } catch (Throwable t) {

            ErrorReporter.report(t, this.getClass(),
            "CVSTicketAmendDialog - exception trimming the contract string");
        }
        // Returns the rebuilt "first token, name, tail" string, or the original input on failure.
        return in;
    }


    /**
     * Builds a new MultiLegOrder from the held ticket, including any values Ok wrote; it needs the
     * ticket, which destroy sets to null.
     */
    public MultiLegOrder copyTicket() {

        return new MultiLegOrder(ticket);
    }
    
   
    /**
     * Uses the order entry font, switching to the bold default font size
     * when that one is larger.
     */
    @Override
    public Font getFont() {
        
        // Example: with an 11-pt order-entry font and a 12-pt bold default, the result is the
        // configured family at 12 pt bold; otherwise the order-entry font is used unchanged.
        if(cachedFont == null) {
            
            cachedFont = OrderEntrySettings.getInstance().getFont();
            Font boldFont    = FontFactory.getDefaultFontByStyle
            (FontStyle.STYLE_BOLD);
            
                int size     = cachedFont.getSize();
                int boldSize = boldFont.getSize();
                
                if(boldSize>size)
                    cachedFont = FontFactory.getFontByFamily(FontFamily.fromName
                            ((String)OrderEntrySettings.getInstance().
                                    getValue("font type")), boldSize, FontStyle.STYLE_BOLD);
        }
        return cachedFont;
    }
    
    
}
