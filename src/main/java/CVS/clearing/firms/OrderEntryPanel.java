/*
 * Popup form for creating or editing one clearing item: the user picks an exchange, then a firm of
 * that exchange, types an account and may enter custom display text. Each choice updates a working
 * OrderItem as it is made, and refreshDisplay rewrites the display field from that item. Pressing
 * Ok copies the fields into the item, validates it through GiveUpManager, and hides the popup only
 * on success, setting accepted. Callers then read isAccepted and copyItem. releaseResources
 * detaches listeners and empties the components when the popup is discarded.
 */
package CVS.clearing.firms;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

class OrderEntryPanel extends PopupContent implements ValueListener, KeyListener {

    private TextComboBox exchangeBox;
    private TextComboBox firmBox;
    private JTextField accountField;
    private JTextField displayField;
    private OkCancelPane footerPanel;
    /**
     * Volatile so reads from any thread see the latest value; false until Ok passes validation.
     */
    private volatile boolean accepted = false;
    /**
     * Working copy edited by the form, never the caller's object.
     */
    private OrderItem item;
    /**
     * The caller's item passed to setItem, handed to validateItem alongside the working item when
     * editing.
     */
    private OrderItem originalItem;
    private GiveUpManager service;
    private Font font;
    /**
     * Chooses between the one-argument and two-argument validateItem calls.
     */
    private final boolean editing;

    @Override
    public void releaseResources() {
        // Each component drops this panel as a listener before being emptied, so no callback
        // reaches a half-released panel. The working item is cleared and dropped, so copyItem must
        // be called before this.
        if (this.displayField != null) {
            this.displayField.removeKeyListener(this);
            this.displayField.setText("");
        }
        if (this.accountField != null) {
            this.accountField.removeKeyListener(this);
            this.accountField.setText("");
        }
        if (this.firmBox != null) {
            this.firmBox.removeComboListener(this);
            this.firmBox.removeAll();
        }
        if (this.exchangeBox != null) {
            this.exchangeBox.removeComboListener(this);
            this.exchangeBox.removeAll();
        }
        this.footerPanel.removeAll();
        this.removeAll();

        this.font = null;
        if (this.item != null) {
            this.item.reset();
            this.item = null;
        }

        this.service = null;
    }

    OrderEntryPanel(boolean editingItem) {
        super();

        this.service = GiveUpManager.getInstance();
        this.item = new OrderItem();

        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        this.setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
        buildLayout();
        populateExchanges();

        // Assigned last, so buildLayout and populateExchanges must not depend on it.
        this.editing = editingItem;
    }

    private void buildLayout() {
        Font headerFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        FontMetrics fm = FallbackFont.getMetrics(font);
        // Widths scale with the font. If 'W' is 10 pixels wide, the exchange box gets max(4*10+20,
        // 80) = 80 and the firm box gets max(15*10+20, 250) = 250. Rows are at least 25 pixels
        // high.
        int minExchWidth = Math.max((fm.charWidth('W') * 4) + 20, 80);
        int minFirmWidth = Math.max((fm.charWidth('W') * 15) + 20, 250);
        int itemHeight = Math.max(fm.getHeight() + 6, 25);

        ComponentPanel layoutPanel = new ComponentPanel();
        layoutPanel.setFont(headerFont);
        layoutPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));


        layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.X_AXIS));

        AutoSizeLabel label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Exchange"));
        label.setFont(headerFont);

        exchangeBox = new TextComboBox("Exchange");
        exchangeBox.setFont(font);
        exchangeBox.applySize(minExchWidth, itemHeight);
        exchangeBox.addComboListener(this);

        ComponentPanel exchangePanel = new ComponentPanel();
        exchangePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        exchangePanel.setLayout(new BoxLayout(exchangePanel, BoxLayout.Y_AXIS));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        exchangeBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        exchangePanel.add(label);
        exchangePanel.add(exchangeBox);

        label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Firm"));
        label.setFont(headerFont);
        firmBox = new TextComboBox("Firm");
        firmBox.setFont(font);
        firmBox.applySize(minFirmWidth, itemHeight);
        firmBox.addComboListener(this);

        ComponentPanel firmPanel = new ComponentPanel();
        firmPanel.setLayout(new BoxLayout(firmPanel, BoxLayout.Y_AXIS));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        firmBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        firmPanel.add(label);
        firmPanel.add(firmBox);

        label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account"));
        label.setFont(headerFont);
        accountField = new JTextField();
        accountField.setFont(font);
        // Ten columns matches the ten-character limit enforced in keyTyped and OrderItem.validate.
        accountField.setColumns(10);
        accountField.addKeyListener(this);

        ComponentPanel accountPanel = new ComponentPanel();
        accountPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.Y_AXIS));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        accountField.setAlignmentX(Component.LEFT_ALIGNMENT);
        accountPanel.add(label);
        accountPanel.add(accountField);

        label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Display as"));
        label.setFont(headerFont);

        displayField = new JTextField();
        displayField.setFont(font);

        ComponentPanel displayPanel = new ComponentPanel();
        displayPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        displayField.setAlignmentX(Component.LEFT_ALIGNMENT);
        displayPanel.add(label);
        displayPanel.add(displayField);

        footerPanel = new OkCancelPane();
        footerPanel.setListener(getActionListener());
        footerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        layoutPanel.add(exchangePanel);
        layoutPanel.add(Box.createHorizontalStrut(10));
        layoutPanel.add(firmPanel);
        layoutPanel.add(Box.createHorizontalStrut(10));
        layoutPanel.add(accountPanel);

        ComponentPanel headerPanel = new ComponentPanel();

        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(layoutPanel, BorderLayout.NORTH);
        headerPanel.add(displayPanel, BorderLayout.CENTER);
        headerPanel.add(footerPanel, BorderLayout.SOUTH);

        this.setLayout(new BorderLayout());
        this.add(headerPanel, BorderLayout.CENTER);

        this.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        this.onAction();
    }

    private void populateExchanges() {

        // The returned view holds exchange names as strings; the first one is selected afterwards.
        ObjectListView allExchanges = ClearingFirms.getInstance().getAllFirms();

        if (allExchanges != null) {
            if (allExchanges.size() > 0) {
                for (String exch : (Iterable<String>) allExchanges) {
                    exchangeBox.addItem(exch);
                }
            }
        }
        this.exchangeBox.setSelectedIndex(0);

    }

    boolean isAccepted() {
        return this.accepted;
    }

    /**
     * Returns a separate OrderItem with the same field values, so later edits or releaseResources
     * do not change what the caller holds; the Firm object itself is shared.
     */
    OrderItem copyItem() {
        OrderItem clone = new OrderItem();
        clone.copyFrom(this.item);
        return clone;
    }

    /**
     * A null item clears the form and working item and reloads the exchanges, which switches to
     * creating. For an item with a firm, its exchange is selected first so the firm box holds that
     * exchange's firms, and the firm is then selected only if that list contains an equal firm. An
     * item without a firm changes nothing.
     */
    void setItem(OrderItem item) {
        if (item == null) {
            resetFields();
            this.item.clear();
            this.originalItem = null;
        } else {
            Firm firm = item.getFirm();

            if (firm != null) {
                String exchange = firm.getExchange();
                this.exchangeBox.setSelectedItem(exchange);
                exchangeBox.validate();

                ObjectListView exchFirms = ClearingFirms.getInstance().getExchangeFirms(exchange);
                if (exchFirms != null && (exchFirms.indexOfEqual(firm) >= 0)) {
                    this.firmBox.setSelectedItem(firm);
                } else {
                    this.firmBox.setSelectedItem(null);
                }
                firmBox.validate();

                String account = item.getAccount();
                this.accountField.setText(account);
                // Shows the custom label when one is set, otherwise the generated text.
                this.displayField.setText(item.getText());

                this.item.copyFrom(item);
                // Keeps the caller's object itself, not a copy, for the editing case of
                // validateItem.
                this.originalItem = item;
            }
        }
    }

    @Override
    protected void onCommand(String command) {
        // On Ok, the item is rebuilt from the current widgets and its generated text is compared
        // with what the user typed. A label is kept only when the two differ, so unchanged text
        // keeps following firm and account. For example, generated "ABC - North (EX) - 123" with
        // typed "Desk A" stores the label "Desk A".
        this.accepted = false;
        if ("Ok".equals(command)) {

            Firm firm = (Firm) firmBox.getSelectedItem();
            String account = this.accountField.getText();
            String displayText = this.displayField.getText();

            this.item.setAccount(account);
            this.item.setFirm(firm);
            this.item.buildDisplayText();

            if (!item.getDisplayText().equals(displayText)) {
                this.item.setLabel(displayText);
            } else {
                item.setLabel(null);
            }

            try {
                if (editing) {
                    service.validateItem(item, originalItem);
                } else {
                    service.validateItem(item);
                }
            } catch (ClearingException exc) {
                MessageWindow win = new MessageWindow(exc.getMessage(), MessageWindow.errorLevel);
                win.showPopupTitled(this, Messages.getMessage("General", "Error"), true);
                // On a validation error the popup stays open with accepted false, so the user can
                // correct the fields.
                return;
            }

            accepted = true;
        } else if ("Cancel".equals(command)) {
        }
        // Cancel, like any other command except a successful Ok, hides the popup with accepted
        // false.
        this.hidePopup();
    }

    void resetFields() {

        // Both boxes are emptied before the exchanges are reloaded, so no stale firm from the
        // previous exchange remains listed.
        exchangeBox.removeAllItems();
        firmBox.removeAllItems();
        accountField.setText("");
        displayField.setText("");

        populateExchanges();
        this.validate();
    }

    /**
     * Overwrites whatever the user typed in the display field with the item's text: the label if
     * one is set, otherwise the generated text.
     */
    void refreshDisplay() {
        this.item.buildDisplayText();
        this.displayField.setText(this.item.getText());
    }

    @Override
    public void putObject(String propertyName, Object value) {
        // A new exchange empties the firm box and refills it with that exchange's firms. The
        // item's firm is not cleared here, so the display keeps the previous firm until another
        // one is chosen.
        if ("Exchange".equals(propertyName)) {
            firmBox.removeAllItems();

            String exchange = (String) exchangeBox.getSelectedItem();
            if (exchange != null) {
                ObjectListView allFirms = ClearingFirms.getInstance().getExchangeFirms(exchange);

                if ((allFirms != null) && (allFirms.size() > 0)) {
                    for (Firm object : (Iterable<Firm>) allFirms) {
                        firmBox.addItem(object);
                    }
                }
            }
            refreshDisplay();
        } else if ("Firm".equals(propertyName)) {

            Firm firm = (Firm) firmBox.getSelectedItem();
            // A null selection, for example while the box is being emptied, leaves the item's firm
            // unchanged.
            if (firm != null) {
                this.item.setFirm(firm);
                refreshDisplay();
            }
        }
    }

    @Override
    public void putString(String propertyName, String value) {
    }

    @Override
    public void putBoolean(String propertyName, boolean value) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (e.getComponent() == this.accountField) {

            // This runs before the typed character is inserted, so once the field holds 10
            // characters the next key is consumed and an error is shown. OrderItem.validate checks
            // the length again on Ok.
            if (accountField.getText().length() > 9) {
                e.consume();
                MessageWindow win = new MessageWindow(ClearingError.ACCOUNT_TOO_LONG.toString(), MessageWindow.errorLevel);
                win.showPopupTitled(this, Messages.getMessage("General", "Error"), true);

            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs after the character is in the field, so the item and the display track the account
        // on every keystroke.
        if (e.getComponent() == this.accountField) {
            String account = accountField.getText();

            item.setAccount(account);

            this.refreshDisplay();
        }
    }

    @Override
    protected void beforeShow() {
        this.requestFocusInWindow();
    }
}
