/*
 * Popup for changing the remaining quantity and price of one existing order and building a
 * ReplacementTicket from the result. The constructor records the original quantity and price,
 * builds the layout, connects to the AmendHost, registers an AsyncOrderHandler, and queues an
 * OrderTask when the host has a cached copy of the order. onOrderUpdated keeps the quantity field
 * in step with fills. onCommand decides isApproved when Ok or Cancel arrives, either from the
 * buttons or from the quantity field's start and stop events. Callers read newTicket afterwards,
 * and destroy undoes the host registration and releases the widgets.
 */
package CVS.orderentry3;

import CVS.order.entry.preview.OrderPreviewPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.session.UnderlyingPriceEditor;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.priceselector.PriceSource;
import CVS.priceselector.PriceStepper;
import CVS.quotes.PriceConverter;
import CVS.order.OrderStatus;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.OrderOrigin;
import CVS.r.order.ReplacementTicket;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Handles replacement ticket generation based on user input.
 */
public class OrderAmendDialog extends PopupContent implements StartStopListener, PriceSource {

    private ComponentPanel quantityRow;
    private OrderEditorPanel quantityField;
    private ComponentPanel priceRow;
    private UnderlyingPriceEditor priceField;
    private PriceStepper amendBinder;
    private int dialogWidth = 150;//minimum width of the popup window

    private ComponentPanel detailsPanel;
    private ComponentPanel headerPanel;

    private OkCancelPane buttonPanel;
    /**
     * Reset at the start of every command. It becomes true only on Ok, after a valid change or a
     * confirmed no-change amend, and only while the order is not filled.
     */
    private boolean approved;
    /**
     * Sentinels meaning no order: the constructor fills both from the order and destroy restores
     * them.
     */
    private int orderQuantity = -1;
    private double originalPrice = Double.NaN;
    private CVSOrder order;
    private AmendHost host;
    /**
     * Kept so that destroy removes the same handler instance it registered.
     */
    private AsyncOrderHandler hostListener;
    private OptionQuote priceSource;
    private PriceLegPanel priceToggle;
    private AmendFocus initialFocus;
    /**
     * Captured before any update recolours the field, so a fill can restore it after partial fills
     * have turned the text red.
     */
    private Color defaultQuantityColor;

    public OrderAmendDialog(CVSOrder order) {
        this(order, AmendFocus.ON_QUANTITY);
    }

    public OrderAmendDialog(CVSOrder order, AmendFocus amendFocus) {
        this(order, amendFocus, new OrderAmendConnector());
    }

    /**
     * Each host call here is paired with one in destroy: connect with disconnect and addListener
     * with removeListener.
     */
    public OrderAmendDialog(CVSOrder order, AmendFocus amendFocus, AmendHost amendHost) {

        this.order = order;
        this.initialFocus = amendFocus;
        this.host = amendHost;
        approved = false;
        setTitle(Messages.getMessage("General", "id_amend_order_dialog"));
        setWindowType(2);
        // Without an order, quantity and price keep their -1 and NaN values.
        if (order != null) {
            orderQuantity = order.getRemainingQty();
            originalPrice = order.getPrice();
        }
        buildLayout();

        // Created after buildLayout because it binds to the price field that method creates.
        amendBinder = new PriceStepper(this, priceField);

        amendBinder.setEnabled(true);
        //register for connection related events
        host.connect();
        hostListener = new AsyncOrderHandler(this);
        host.addListener(hostListener);

        // The cached copy is queued to the event thread rather than applied here. Any failure is
        // reported rather than thrown, so construction still completes.
        try {
            if (order != null) {
                if (order.getAccount() != null) {
                    CVSOrder cached = host.findOrder(order.getAccountRef(), order.getThisOrderId());
                    if (cached != null) {
                        SwingUtils.invokeLater(new OrderTask(this, cached.getAccountRef(), cached));
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSOrderAmendDialog - constructor: get from cache for order " + order);
        }
    }

    @Override
    public void destroy() {
        // Does nothing when canClose() reports true. Otherwise host registration is undone first,
        // in reverse of the constructor's connect-then-add order.
        if (canClose()) {
            return;
        }
        host.removeListener(hostListener);
        hostListener = null;
        host.disconnect();
        // Every widget is null-checked because buildLayout can stop partway after an exception.
        // Errors while releasing are reported, and super.destroy still runs.
        try {
            amendBinder.release();
            if (quantityRow != null) {
                quantityRow.destroy();
                quantityRow = null;
            }
            if (quantityField != null) {
                quantityField.removeStartStopListener(this);
                quantityField.destroy();
                quantityField = null;
            }
            if (priceRow != null) {
                priceRow.destroy();
                priceRow = null;
            }
            if (priceField != null) {
                priceField.destroy();
                priceField = null;
            }
            if (detailsPanel != null) {
                detailsPanel.destroy();
                detailsPanel = null;
            }
            if (headerPanel != null) {
                headerPanel.destroy();
                headerPanel = null;
            }
            if (buttonPanel != null) {
                if (getActionListener() != null) {
                    buttonPanel.removeListener(getActionListener());
                }
                buttonPanel.destroy();
                buttonPanel = null;
            }
            if (priceToggle != null) {
                priceToggle.destroy();
            }
            if (priceSource != null) {
                priceSource.release();
            }
            // Clearing the order makes onOrderUpdated return early and getOrderId return null
            // after destruction.
            order = null;
            orderQuantity = -1;
            originalPrice = Double.NaN;
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Exception at release");
        }
        super.destroy();
    }

    /**
     * Builds the header, the order details, the quantity and price rows, the buttons and, when
     * market access allows, a quote panel, then sizes the dialog from font metrics. An exception
     * is reported and ends the build, leaving every field not yet assigned null.
     */
    private void buildLayout() {
        try {
            
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

                /*
                super header -> information about the account containing the order and the order id
                upper panel with details about the currently viewed order
                quantity and price panels -> new quantity, new price
                */
            String optLabel = Messages.getMessage("OrderEntry", "id_from_account") + ": ";
            // The header reads the translated from-account label followed by the host's account
            // for the order.
            String out = optLabel + host.getAccountFor(order).toString();
            JLabel label = new JLabel(out);
            label.setFont(font);
            JLabel orderLabel = new JLabel(Messages.getMessage("OrderEntry", "Order"));
            orderLabel.setFont(font);
            JLabel orderNumber = new JLabel(" #" + order.getThisOrderId());
            orderNumber.setFont(boldFont);


            headerPanel = new ComponentPanel();
            headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
            headerPanel.add(Box.createHorizontalStrut(15));
            headerPanel.add(label);
            headerPanel.add(Box.createHorizontalStrut(15));
            headerPanel.add(orderLabel);
            headerPanel.add(orderNumber);
            headerPanel.add(Box.createHorizontalGlue());
            detailsPanel = new ComponentPanel();
            // Details are laid out at a text width of 700, and the panel's resulting maximum width
            // later widens the dialog.
            OrderPreviewPanel detailsDisplay = new OrderPreviewPanel(order, false, true);
            detailsDisplay.setTextWidth(700);
            detailsDisplay.refresh();
            detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.X_AXIS));
            detailsPanel.add(Box.createHorizontalStrut(15));
            detailsPanel.add(detailsDisplay);
            detailsPanel.add(Box.createHorizontalGlue());
            //set the quantity right box at the middle
            //it's width will be set to the maximum length of it's conponents then widths will be adjusted
            //to place all components exactly one over another
            int quantity = order.getRemainingQty();
            quantityField = new OrderEditorPanel("Quantity",
                    quantity, 1, Integer.MAX_VALUE, 1, order.getContract(), OrderMode.REPLACE_ORDER);

            quantityField.setFont(font);
            // The field is read-only, and its current text colour is saved before anything changes
            // it.
            quantityField.setEditable(false);
            defaultQuantityColor = quantityField.getTextColor();

            // Start and stop events from the field reach onStart and onStop, which act as Ok and
            // Cancel.
            quantityField.addStartStopListener(this);

            FontMetrics metrics = getFontMetrics(font);
            if( metrics.getHeight() > quantityField.getPreferredHeight() ) {
              quantityField.setFieldWidth( metrics.getHeight() );
            }
            String label2 = Messages.getMessage("General", "id_new_quantity") + ": ";
            JLabel quantityLabel = new JLabel(label2);
            quantityLabel.setFont(font);

            // The quantity can't be changed for an order that OrderStatusHelper reports as an
            // unplaced blank.
            quantityField.setEnabled(!OrderStatusHelper.isUnplacedBlank(order));

            //at this point we can set the layout (we will have all the needed components ready)
            quantityRow = new ComponentPanel();
            quantityRow.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
            quantityRow.add(quantityLabel);
            quantityRow.add(quantityField);

            //make the edit price fields and set the label widths.
            //the label width is the maximum text width of both labels
            String value = Messages.getMessage("General", "id_new_price") + ": ";
            JLabel priceLabel = new JLabel(value);
            // Both labels get the wider text width so the quantity and price fields start at the
            // same x. For example, labels measuring 80 and 95 pixels both become 95 wide and one
            // font line high.
            int width = metrics.stringWidth(value) > metrics.stringWidth(label2) ? metrics.stringWidth(value) : metrics.stringWidth(label2);
            Dimension size = new Dimension(width, metrics.getHeight());
            priceLabel.setMaximumSize(size);
            priceLabel.setMinimumSize(size);
            priceLabel.setPreferredSize(size);
            quantityLabel.setMaximumSize(size);
            quantityLabel.setMinimumSize(size);
            quantityLabel.setPreferredSize(size);
            priceLabel.setFont(font);

            /*
            get the instrument's quote and set the price field accordingly
            */
            Contract contract = order.getContract();
            //set the price symbol to the one saved on the order.
            char pfi = OrderEntryUtil.getOrderPfi( order );
            //convert the pfi according to the tick size
            double dec = contract.getTickSize();
            // A NaN tick size leaves the order's symbol unconverted, and the symbol is applied
            // only when PriceConverter is in decimal mode.
            if(!Double.isNaN(dec)){
                pfi = PriceConverter.getDecimalPfi(pfi,dec);
            }
            priceField = new UnderlyingPriceEditor("Price");
            priceField.setContract(contract);
            //set the right format char after setting the contract
            if( PriceConverter.isDecimal() ) {
              priceField.setPriceCode(pfi);
            }

            priceField.setEditable(false);
            priceField.setFont(font);
            if(metrics.getHeight() > priceField.getPreferredSize().getHeight()){
                priceField.setHeight(metrics.getHeight());
            }
            // The tick size comes from OrderEntryUtil, while the value is the order's raw price.
            double oldPrice = OrderEntryUtil.getOrderPrice(order);
            priceField.setPriceValue(oldPrice);
            //set order price
            priceField.setValue(order.getPrice());
            priceField.setFont(font);
            //enable / disable the price field depending from order's type
            boolean enable = true;
            if (!OrderEntryUtilities.isLimitType(order.getExchange())) {
                enable = false;
            }
            priceField.setEnabled(enable);

            priceRow = new ComponentPanel();
            priceRow.setLayout(new BoxLayout(priceRow, BoxLayout.X_AXIS));
            priceRow.add(Box.createHorizontalStrut(15));
            priceRow.add(priceLabel);
            priceRow.add(Box.createHorizontalStrut(15));
            priceRow.add(priceField);
            priceRow.add(Box.createHorizontalGlue());

            buttonPanel = new OkCancelPane(0, 5, "Ok", "Cancel", IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            buttonPanel.setListener(getActionListener());

            // Buttons are one plain-font line plus 10 pixels tall, so a 16-pixel line gives 26.
            int buttonHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 10;
            buttonPanel.setButtonSize("Ok", buttonHeight);
            buttonPanel.setButtonSize("Cancel", buttonHeight);

            //line up the fields' widths so that the boxes are placed one over another

            //the minimum width of the field is the size of 4 digits plus 50 pixels
            int minimumQuantityWidth = metrics.stringWidth("1234") + 50;
            if (minimumQuantityWidth < quantityField.getPreferredWidth()) {
                minimumQuantityWidth = quantityField.getPreferredWidth();
            }
            //width of six 'W' characters plus extra room depending on the arrow keys setting
            int labelwidth = metrics.charWidth( 'W' ) * 6 + (useArrowKeys() ? 25 : 50);
            // All fields share one width, the larger of two candidates. The first is the quantity
            // minimum: the width of "1234" plus 50, raised to the field's preferred width. The
            // second is six W widths plus 25 with arrow keys, or plus 50 without. With "1234" at
            // 28 pixels, a preferred width of 70 and W at 11 pixels with arrows, 78 loses to 91.
            // The price field, the quantity label width and the quantity field then all get 91.
            if (labelwidth > minimumQuantityWidth) {
                priceField.setWidth(labelwidth);
                quantityField.setLabelWidth(labelwidth);
                quantityField.setWidth(labelwidth);
            } else {
                priceField.setWidth(minimumQuantityWidth);
                quantityField.setLabelWidth(minimumQuantityWidth);
                quantityField.setWidth(minimumQuantityWidth);
            }
            // The width starts at 150 and only grows: first to the details width plus 20, then to
            // the header text widths plus 35.
            if (dialogWidth < detailsDisplay.getMaxWidth() + 20) {
                dialogWidth = detailsDisplay.getMaxWidth() + 20;
            }

            int orderWidth = metrics.stringWidth(label.getText()) + 35 + metrics.stringWidth(orderLabel.getText()) + getFontMetrics(orderNumber.getFont()).stringWidth(orderNumber.getText());
            if (dialogWidth < orderWidth) {
                dialogWidth = orderWidth;
            }
            //set dialog layout
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(Box.createVerticalStrut(10));
            add(headerPanel);
            add(Box.createVerticalStrut(10));
            add(detailsPanel);
            add(Box.createVerticalStrut(10));
            //add the components one over another to enforce element's alignment
            ComponentPanel quantityPriceRow = new ComponentPanel();
            quantityPriceRow.setLayout(new BoxLayout(quantityPriceRow, BoxLayout.Y_AXIS));
            quantityPriceRow.add(quantityRow);
            quantityPriceRow.add(Box.createVerticalStrut(10));
            quantityPriceRow.add(priceRow);
            quantityPriceRow.add(Box.createVerticalGlue());

            ComponentPanel leftColumnPanel = new ComponentPanel();
            leftColumnPanel.setLayout(new BoxLayout(leftColumnPanel, BoxLayout.X_AXIS));
            leftColumnPanel.add(quantityPriceRow);

            //display the quotes if the contract's market can be accessed
            if (FeatureGate.canAccessMarket(order.getContract())) {
                    // The quote source and price panel exist only for contracts whose market can
                    // be accessed, which is why destroy null-checks them.
                    priceSource = new OptionQuote(order.getContract());
                    priceToggle = new PriceLegPanel(order.getContract(), 0, priceSource);
                    priceToggle.setEmphasized(true);
                    priceToggle.setFont(boldFont);

                    leftColumnPanel.add(priceToggle);
                    leftColumnPanel.add(Box.createHorizontalStrut(20));
                    leftColumnPanel.add(Box.createHorizontalGlue());

                    // The preferred width is read after the quote panel is added, so the dialog
                    // widens to fit both columns plus 20.
                    int maxPanelWidth = (int) leftColumnPanel.getPreferredSize().getWidth();
                    if (dialogWidth < maxPanelWidth + 20) {
                        dialogWidth = maxPanelWidth + 20;
                    }

            }
            add(leftColumnPanel);

            add(Box.createVerticalStrut(10));
            add(buttonPanel);
            add(Box.createVerticalStrut(10));
            //calculate the total height of the panel
            int h = 70 + 3 * metrics.getHeight() + getFontMetrics(detailsDisplay.getFont()).getHeight() + (int) buttonPanel.getPreferredSize().getHeight();
            // The height is 70 plus three plain-font lines, one details-font line and the button
            // panel's preferred height. Lines of 16 and a 50-pixel button panel give 70 + 48 + 16
            // + 50 = 184.
            setDialogSize(dialogWidth, h);
            // The size stays fixed because every width and height above is computed once here.
            setResizable(false);
            repaint();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Handles Ok and Cancel and passes any other command to the superclass. Ok does nothing unless
     * both fields exist and canClose() reports false. The popup is hidden only when the result is
     * approved, so a rejected Ok leaves it open.
     */
    @Override
    protected void onCommand(String command) {

        approved = false;
        if (command.equals("Ok")) {
            if (priceField != null && quantityField != null) {
                if (canClose()) {
                    return;
                }

                // Double.compare treats NaN as equal to NaN, so an original NaN and a NaN field
                // count as unchanged, just as 10.5 and 10.5 do.
                boolean hasPriceChanged = (Double.compare(originalPrice, priceField.getValue()) != 0);
                // When the remaining quantity is zero, the quantity never counts as changed.
                boolean hasQtyChanged = (order.getRemainingQty() > 0) && (order.getRemainingQty() != quantityField.getRowHeight());

                if (hasPriceChanged || hasQtyChanged) {
                    // A changed limit order with no price shows an error and stays unapproved.
                    if ((OrderEntryUtilities.isLimitType(order.getExchange()))
                            && (Double.isNaN(priceField.getValue()))) {
                        String message = Messages.getMessage("OrderEntry", "missing_price") + "\n";
                        MessageWindow dialog = new MessageWindow(message, false, MessageWindow.errorLevel);
                        dialog.show(this, "Error", true);
                        dialog.destroy();
                        approved = false;
                    } else {
                        approved = true;
                    }
                } else if (!hasPriceChanged && !hasQtyChanged) {
                    approved = confirmNoChangeCancel();
                }
            }
            //forbid the filled ticket
            if (approved) {
                // The state is read from the current order, which onOrderUpdated may have
                // replaced, so a fill that arrived while the popup was open blocks approval.
                if (order.getState() == OrderStatus.FILLED) {
                    approved = false;
                }
            }
            if (approved) {
                hidePopup();
            }
        } else if (command.equals("Cancel")) {
            approved = false;
            hidePopup();
        } else {
            super.onCommand(command);
        }
    }

    public boolean isApproved() {
        return approved;
    }

    /**
     * Asks the user whether to send an amend that changes nothing, with the buttons relabelled Yes
     * and No. It returns the answer, or false on any exception.
     */
    private boolean confirmNoChangeCancel() {
        try {
            String textMsg = Messages.getMessage("OrderEntry", "id_cxlr_no_change_message") + "\n" + Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
            ConfirmationDialog msg = new ConfirmationDialog(textMsg, true);

            msg.setButtonLabels("Ok", Messages.getMessage("General", "Yes"));
            msg.setButtonLabels("Cancel", Messages.getMessage("General", "No"));

            msg.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Warning"), true);
            boolean approved = false;

            approved = msg.wasConfirmed();
            msg.destroy();

            // The answer is logged with the original order and a freshly built ticket for
            // comparison.
            OeLogger.logger.log("Amend - CXLR with same data" + " (approvedbyUser: " + approved + ") - " + "ORDER: " + order.toString() + " - vs." + " TICKET: " + newTicket().toString());

            if (approved) return true;
            else return false;
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
            return false;
        }
    }

    /**
     * Return the new order ticket.
     *
     * @return the new order ticket
     */
    public ReplacementTicket newTicket() {
        // Returns null when canClose() reports true, when the order or price field is missing, or
        // after any Throwable, which is reported. The event-thread check applies only with
        // assertions enabled.
        try {
            assert SwingUtils.isOnEventThread();
            if (canClose()) {
                return null;
            }

            //build the order request
            if (((order != null) & (priceField != null))) {
                ReplacementTicket ticket = new ReplacementTicket(order, priceField.getValue());
                ticket.setCurrentLegQuantity(quantityField.getRowHeight());

                // The origin becomes USER only when the entered quantity differs from the
                // remaining one. Remaining 100 and entered 60 mark it; 100 and 100 leave the
                // origin as ReplacementTicket set it.
                if (quantityField.getRowHeight() != order.getRemainingQty()) {
                    ticket.setOrigin(OrderOrigin.USER);
                }

                return ticket;
            }
            return null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Amend - get new ticket");
        }
        return null;
    }

    /**
     * Returns null when there is no order, including after destroy.
     */
    public String getOrderId() {
        if (order != null) {
            return order.getThisOrderId();
        }
        return null;
    }

    /**
     * Reads the arrow-key setting that decides whether buildLayout adds 25 or 50 pixels of extra
     * width.
     */
    private boolean useArrowKeys() {
        return (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
    }

    /**
     * Applies an order update. Updates that arrive after destroy, belong to another order key
     * (compared null-safely) or leave the remaining quantity unchanged are ignored.
     */
    void onOrderUpdated(AccountDescription key, CVSOrder update) {
        if (order == null) {
            return;
        }
        try {
            if (!SwingUtils2.equalsNullSafe(update.getKey(), order.getKey())) {
                return;
            }

            //Check if this update changed the remaining quantity.
            int quantityDiff = update.getRemainingQty() - order.getRemainingQty();
            if (quantityDiff == 0) {
                return;
            }

            //find if a component within the quantity field has focus.
            boolean hasFocus = SwingUtils2.findFocusedComponent(quantityField) != null;

            // The field moves by the same difference as the remaining quantity: remaining 100
            // updated to 60 gives -40, so a field showing 80 becomes 40.
            int quantityBeforeUpdate = quantityField.getRowHeight() + quantityDiff;
            quantityField.setRowHeight(quantityBeforeUpdate);
            // Storing the update makes the next difference relative to it, so each fill shifts the
            // field only once.
            order = update;
            // A fill restores the default text colour, disables Ok and shows a warning. Otherwise
            // the quantity turns red, with a partial-fill warning only if the quantity field held
            // focus when the update arrived.
            if (order.getState() == OrderStatus.FILLED) {
                quantityField.setTextColor(defaultQuantityColor);
                buttonPanel.disableButton("Ok");

                String message = Messages.getMessage("OrderEntry", "id_warning_order_filled") + "\n";
                MessageWindow dialog = new MessageWindow(message, true, MessageWindow.warningLevel);
                dialog.show(this, "Warning", true);
                dialog.destroy();
            } else {
                quantityField.setTextColor(Color.RED);
                if (hasFocus) {
                    if (update.getState() == OrderStatus.PARTIALLY_FILLED) {
                        StringBuffer message = new StringBuffer();
                        message.append(Messages.getMessage("OrderEntry", "id_warning_order_partially_filled") + "\n");
                        message.append(Messages.getMessage("OrderEntry", "id_quantity_will_be_updated"));
                        MessageWindow dialog = new MessageWindow(message.toString(), true, MessageWindow.warningLevel);
                        dialog.show(this, "Warning", true);
                        dialog.destroy();
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Amend - order updated");
        }
    }

    @Override
    public void onStart() {
        onCommand("Ok");
    }

    @Override
    public void onStop() {
        onCommand("Cancel");
    }


    /**
     * Supplies the order's contract as the PriceSource that the PriceStepper was built with.
     */
    @Override
    public Contract getQuote() {
        return order.getContract();
    }

    /**
     * Any value other than ON_PRICE, including null, focuses the quantity field.
     */
    @Override
    protected void beforeShow() {
        super.beforeShow();
        if (initialFocus == AmendFocus.ON_PRICE) {
            if (priceField != null) priceField.requestFocus();
        } else {
            if (quantityField != null) quantityField.requestFocus();
        }
    }
}
