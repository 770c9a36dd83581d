/*
 * Shows one underlying contract as a row: a contract entry field, a bid/ask link, and last price,
 * market value and volume read from a live quote. When the user picks a contract in the field,
 * actionPerformed tells the ContractChangeListener, posts a SourceContingency on the default
 * context and may record an undo step. The fields are filled only after changeContract runs, which
 * swaps the quote subscription. The panel then listens for quote updates and redraws only the
 * values that depend on the fields that changed.
 */
package CVS.equity.derivatives;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.Money;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BidAskMode;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.workspace.UndoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class ContractFieldsPanel extends ComponentPanel implements SyntheticQuoteListener, StringActionListener {

    private ContractChangeListener listener;

    private ComponentPanel rowPanel;

    private JLabel underlyingLabel;

    private ComponentPanel leftPanel;

    private ContractField contractField;

    private ContractLinkPanel bidAskField;

    private LabelValuePanel lastField;

    private LabelValuePanel monetaryField;

    private LabelValuePanel volumeField;

    /**
     * Contract whose quote is subscribed and shown. It can differ from what is typed in
     * contractField until changeContract or restoreContract brings them back in step.
     */
    private CVS.derivatives2.Contract contract;

    /**
     * Live quote for contract, or null when nothing is subscribed. Every formatter returns ""
     * while it is null.
     */
    private QuoteModel quote;

    public ContractFieldsPanel(ContractChangeListener listener) {
        this.listener = listener;
        createComponents();
        layoutComponents();
    }

    @Override
    public void dispose() {
        if(this.canClose()) {
            return;
        }
        super.dispose();
        this.unsubscribeQuote();
    }

    private void createComponents() {
        underlyingLabel = new JLabel(Messages.getMessage("Properties", "Underlying"));
        TransparentPanel labelPanel = new TransparentPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(underlyingLabel);
        labelPanel.add(Box.createHorizontalGlue());

        // The command string given here must match the one tested in actionPerformed and passed by
        // setContract.
        contractField = new ContractField("Contract field equity derivatives");
        contractField.addActionListener(this);
        contractField.addSelectionListener(new OrderHelper(this));
        leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(labelPanel);
        leftPanel.add(Box.createVerticalStrut(5));
        leftPanel.add(contractField);
        leftPanel.add(Box.createVerticalGlue());

        bidAskField = new ContractLinkPanel();
        lastField = new LabelValuePanel(Messages.getMessage("OrderEntry", "Last"));
        monetaryField = new LabelValuePanel(Messages.getMessage("Properties", "id_monetary"));
        volumeField = new LabelValuePanel(Messages.getMessage("Properties", "id_volume"));
        rowPanel = new ComponentPanel();
    }

    private void layoutComponents() {
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(leftPanel);
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.add(bidAskField);
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.add(lastField);
        rowPanel.add(monetaryField);
        rowPanel.add(volumeField);
        this.setLayout(new BorderLayout());
        this.add(rowPanel);
    }

    /**
     * A null contract clears every field. A non-null contract that is not a derivatives2 contract
     * is ignored and leaves the current display as it is. An accepted contract goes through the
     * same path as a user selection.
     */
    public void setContract(Contract contract) {
        if(contract == null) {
            clearFields();
        }
        if(contract instanceof CVS.derivatives2.Contract) {
            this.contractField.setContract(contract);
            this.actionPerformed("Contract field equity derivatives");
        }
    }

    void clearFields() {
        contract = null;
        contractField.setContract(null);
        bidAskField.clearLabel();
        lastField.clearValue();
        monetaryField.clearValue();
        volumeField.clearValue();
    }

    @Override
    public void actionPerformed(String command) {
        if(command.equals("Contract field equity derivatives") && !(contractField.getContract() == null)) {
            if(!(contractField.getContract() instanceof CVS.derivatives2.Contract)) {
                return;
            }
            // With no current contract, any selection counts as a change. Otherwise, picking the
            // same instrument again still notifies the listener and posts, but adds no undo step.
            boolean isNull = (contract == null);
            boolean changed;
            if(isNull) {
                changed = true;
            } else {
                changed = !contract.getInstrument().equals(contractField.getContract().getInstrument());
            }

            // The old action is built before the listener runs, so it captures the contract held
            // before this selection.
            LoadContractAction oldAction = new LoadContractAction(frameName(), contract);

            listener.onContractChanged((CVS.derivatives2.Contract)contractField.getContract());

            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new SourceContingency(this, (CVS.derivatives2.Contract)contractField.getContract()));

            LoadContractAction newAction = new LoadContractAction(frameName(), (CVS.derivatives2.Contract)contractField.getContract());

            // Only a switch to another instrument is recorded for undo
            if(changed) {
                UndoManager.ensureInstance().addUndoable(oldAction, newAction);
            }
        }
    }

    /**
     * Returns null when the listener is not an EquityDerivativesPanel, so the undo actions then
     * carry no frame name.
     */
    private String frameName() {
        if(listener instanceof EquityDerivativesPanel) {
            EquityDerivativesPanel panel = (EquityDerivativesPanel)listener;

            return panel.getOwnerPane().getFrameName();
        }
        return null;
    }

    QuoteModel getQuote() {
        return quote;
    }

    /**
     * Puts the contract held by the panel back into the field, dropping what was typed.
     */
    final void restoreContract() {
        contractField.setContract(contract);
    }

    private void unsubscribeQuote() {
        if(quote != null) {
            quote.removeListener(this);
            // The old contract's quote is reloaded with NO_BID_ASK before this.contract is
            // replaced. This is why changeContract unsubscribes first.
            ServerAPI.getInstance().getQuoteHandler().loadQuote(contract, BidAskMode.NO_BID_ASK);
            quote = null;
        }
    }

    /**
     * contract must already be assigned, because the quote is looked up for it.
     */
    private void subscribeQuote() {
        quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
        quote.addListener(this);
    }

    /**
     * The order matters: release the old contract's quote, store the new contract, subscribe to
     * its quote, then redraw every field from that quote.
     */
    final void changeContract(CVS.derivatives2.Contract contract) {
        this.unsubscribeQuote();
        this.contract = contract;
        this.subscribeQuote();
        this.refreshFields();
    }

    private void refreshFields() {
        bidAskField.setContract(quote);
        lastField.setValue(formatPrice(quote));
        monetaryField.setValue(formatMarketValue(quote));
        volumeField.setValue(formatVolume(quote));
    }

    private String formatVolume(QuoteModel quote) {
        if(quote == null || contract == null) {
            return "";
        }
        return String.valueOf(quote.getRoundedLong("vl"));
    }

    /**
     * Uses the last price ("ls") while trading and "st" otherwise, falling back to "ps" when that
     * value is NaN. The result is currency amount × price × margin quantity factor. For example,
     * amount 1, price 12.5 and factor 100 give 1250, formatted in the contract's currency.
     */
    private String formatMarketValue(QuoteModel quote) {
        if(quote == null || contract == null) {
            return "";
        }
        Money cur = contract.getCurrency();
        double price;
        int factor = OrderEntryUtilities.getMarginQuantityFactor(contract);

        if(quote.isTrading()) {
            price = quote.getValueFor("ls");

        } else {
            price = quote.getValueFor("st");
        }
        if(Double.isNaN(price)) {
            price = quote.getValueFor("ps");
        }
        return cur.format(cur.getAmount() * price * factor);
    }

    /**
     * Shows the text for "ls" while trading, or for "st" otherwise. If that value is not a number,
     * it shows the "ps" text with " P" appended, so "10.20" is displayed as "10.20 P".
     */
    private String formatPrice(QuoteModel quote) {
        if(quote == null || contract == null) {
            return "";
        }
        double last;
        String value;
        if(quote.isTrading()) {
            last = quote.getValueFor("ls");
            value = quote.getText("ls");

        } else {
            last = quote.getValueFor("st");
            value = quote.getText("st");
        }
        if(!quote.isNumber(last)) {
        	value = quote.getText("ps")+" P";
        }
        return value;
    }


    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView updatedFields) {
        // Volume depends only on "vl". Price and market value both derive from "ls", "st" or "ps",
        // so a change to any of these redraws both.
        if(updatedFields.indexOf("vl") >= 0) {
            volumeField.setValue(formatVolume(quote));
        }
        if(updatedFields.indexOf("ls") >= 0 || updatedFields.indexOf("st") >= 0 || updatedFields.indexOf("ps") >= 0) {
            lastField.setValue(formatPrice(quote));
            monetaryField.setValue(formatMarketValue(quote));
        }

    }

    /**
     * The per-field callbacks are left empty; the panel refreshes only through
     * onUnderlyingUpdated.
     */
    @Override
    public void onFieldDeleted(QuoteModel quoteModel, String fieldName, double oldValue, long recordedTime, int managedIndex) {

    }

    @Override
    public void onFieldInserted(QuoteModel quoteModel, String fieldName, double newValue, long recordedTime, int managedIndex) {

    }

    @Override
    public void onFieldReplaced(QuoteModel quoteModel, String fieldName, double oldValue, double newValue, long recordedTime, int managedIndex) {

    }

    private void resizeContractField(Font font) {
        // Widths are fixed at 100, 160 and 450 pixels whatever the font. Heights are kept from the
        // field's current sizes, so this runs after the field's font is set.
        contractField.setMinimumSize(new Dimension(100, contractField.getMinimumSize().height));
        contractField.setPreferredSize(new Dimension(160, contractField.getPreferredSize().height));
        contractField.setMaximumSize(new Dimension(450, contractField.getMaximumSize().height));
    }
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The null check stops the call when setFont arrives before createComponents has built the
        // children.
        if(contractField == null || this.canClose()) {
            return;
        }
        Font titleFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        this.bidAskField.setFont(font);
        this.underlyingLabel.setFont(titleFont);
        this.contractField.setFont(font);
        this.leftPanel.setFont(font);
        this.lastField.setFont(font);
        this.monetaryField.setFont(font);
        this.volumeField.setFont(font);
        this.rowPanel.setFont(font);
        resizeContractField(font);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        if(contractField == null || this.canClose()) {
            return;
        }
        this.bidAskField.setBackground(color);
        this.underlyingLabel.setBackground(color);
        this.contractField.setBackground(color);
        this.leftPanel.setBackground(color);
        this.lastField.setBackground(color);
        this.monetaryField.setBackground(color);
        this.volumeField.setBackground(color);
        this.rowPanel.setBackground(color);

    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if(contractField == null || this.canClose()) {
            return;
        }
        this.bidAskField.setForeground(color);
        this.underlyingLabel.setForeground(color);
        this.contractField.setForeground(color);
        this.leftPanel.setForeground(color);
        this.lastField.setForeground(color);
        this.monetaryField.setForeground(color);
        this.volumeField.setForeground(color);
        this.rowPanel.setForeground(color);

    }

}
