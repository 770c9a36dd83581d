/*
 * Owns the contract entry box of the trade ticket: a label and a ContractField on top, and a
 * bordered label below showing the quote text of the chosen contract. When the field fires its
 * "contract" action, the pane refreshes that label and notifies its ContractListener with the
 * resolved contract. It also records the old and new contracts with the UndoManager. refresh never
 * touches the label on the Swing event thread; from there it resubmits itself through
 * ContractRefreshTask to the default context. Sizes are derived from the font size and recomputed
 * on each font change.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.contract.QuoteFormatter;
import CVS.i18n.Messages;
import CVS.util.BitFlags;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Pane handling the contract box
 */
class ContractPane extends ComponentPanel implements StringActionListener {
    /**
     * Notified with the resolved contract on each change; cleared on dispose, after which
     * notifyListener does nothing.
     */
    private ContractListener listener;
    private StartStopListener submitCallback;
    private FocusListener focusListener;

    private AutoSizeLabel contractLabel;
    private ContractField contractField;
    private AutoSizeLabel instrumentLabel;

    private ComponentPanel topPanel;
    private ComponentPanel bottomPanel;

    /**
     * Last contract known to the pane, used as the undo "before" state; setContract stores the raw
     * contract, while actionPerformed stores the resolved one.
     */
    private Contract contract;

    /**
     * Create a pane handling the contract input
     *
     * @param listener notified when the contract changes
     * @param submitCallback selection listener added to the contract box
     * @param focusListener focus listener added to the contract box
     */
    public ContractPane(ContractListener listener, StartStopListener submitCallback, FocusListener focusListener) {
        this.listener = listener;
        this.submitCallback = submitCallback;
        this.focusListener = focusListener;

        contractField = new ContractField("contract", Alignment2.RIGHT);
        // Restricts what the box accepts to instruments passing the InstrumentRights filter.
        contractField.setFilter(new InstrumentRights());

        contractField.addSelectionListener(submitCallback);
        contractField.addFocusListener(focusListener);

        instrumentLabel = new AutoSizeLabel(""); //$NON-NLS-1$
        buildPane();
        resizeComponents(FontFactory.getInstance().resolveDefaultSize());
        // The action listener is registered only after the pane is built and sized.
        contractField.addActionListener(this);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        // Removes exactly the listeners the constructor registered on the field before disposing
        // it.
        contractField.removeActionListener(this);
        contractField.removeSelectionListener(submitCallback);
        contractField.removeFocusListener(focusListener);

        contractField.dispose();

        listener = null;
        super.dispose();
    }

    private void buildPane() {
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            contractLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Contract")); //$NON-NLS-1$ //$NON-NLS-2$
            contractField.setFont(font);
            instrumentLabel.setFont(font);

            // top panel
            topPanel = new ComponentPanel();
            topPanel.setLayout(new BorderLayout(5, 5));
            topPanel.add(contractLabel, BorderLayout.WEST);
            topPanel.add(contractField, BorderLayout.CENTER);

            // bottom panel
            bottomPanel = new ComponentPanel();
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
            bottomPanel.add(Box.createHorizontalGlue());
            bottomPanel.add(instrumentLabel);
            // An empty titled border just frames the instrument text; the glue before the label
            // pushes it to the right.
            bottomPanel.setBorder(BorderFactory.createTitledBorder("")); //$NON-NLS-1$

            // panel
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(topPanel);
            add(Box.createVerticalStrut(5));
            add(bottomPanel);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - build contract pane");
        }
    }

    @Override
    public void actionPerformed(String command) {
        // Only the "contract" command, the name given to the ContractField in the constructor, is
        // handled; other commands are ignored.
        if (command == "contract") { //$NON-NLS-1$
            // The before-state must be taken from the stored contract before it is overwritten
            // below, or undo would restore the new contract.
            TradeTicketContractLoader oldState = new TradeTicketContractLoader(contract);
            refresh();
            notifyListener();
            // The stored contract becomes the resolved one, which is also what the listener has
            // just received.
            contract = getContract();
            TradeTicketContractLoader newState = new TradeTicketContractLoader(contract);
            UndoManager undoManager = UndoManager.ensureInstance();
            undoManager.addUndoable(oldState, newState);
        }
    }

    final void refresh() {
        // On the event thread, a ContractRefreshTask is submitted to the default context and this
        // call returns; that task calls refresh again off the event thread, where the label is
        // updated.
        if (SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new ContractRefreshTask(this));
            return;
        }

        Contract contract = contractField.getContract();
        // An empty box clears the instrument text without resizing the label, so it keeps its last
        // fixed size.
        if (contract == null) {
            instrumentLabel.setText(""); //$NON-NLS-1$
        } else {
            instrumentLabel.setText(QuoteFormatter.quoteText(contract));
            updateInstrumentLabelSize();
        }
    }

    /**
     * Set the contract on this pane and notify the listener
     *
     * @param contract
     *            - may be null
     */
    public void setContract(Contract contract) {
        this.contract = contract;
        contractField.setContract(contract);
        refresh();
        notifyListener();
    }

    /**
     * Return the contract from the contract box, resolved through the contract factory when possible
     *
     * @return may be null
     */
    public Contract getContract() {
        Contract result = contractField.getContract();

        if (result != null) {
            // The field's contract is re-resolved through the factory with the given flags; if
            // resolution yields null, the unresolved field contract is returned instead.
            Contract c = ContractFactory.getInstance().resolveWithFlags(result, BitFlags.clearFlags(31L, 18L));
            if (c != null)
                result = c;
        }
        return result;
    }

    private void notifyListener() {
        if (listener != null)
            listener.onContractChanged(getContract());
    }

    public void updateFont(Font font) {
        try {
            Font oldFont = contractLabel.getFont();
            if (oldFont.getSize() == font.getSize() && FontFactory.isSameFamily(oldFont, font))
                return;

            Font plainFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
            Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            contractLabel.setFont(plainFont);
            contractField.setFont(boldFont);
            // Spacing is set only here, on an actual font change, not in the constructor.
            contractField.setSpacing(3);
            instrumentLabel.setFont(boldFont);

            resizeComponents(font.getSize());

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ContractPane - update font size");
        }
    }

    private void resizeComponents(int fontSize) {
        try {

            Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
                    fontSize);
            // Label width is six "W" widths plus 20; at a "W" width of 9 that gives 74.
            int width = FallbackFont.getMetrics(font).stringWidth("W") * 6 + 20; //$NON-NLS-1$
            int height = FallbackFont.getMetrics(font).getHeight();
            contractLabel.setFixedSize(width, height);

            // The field's height follows its own bold font, not the plain font measured above,
            // plus 4 pixels.
            height = FallbackFont.getMetrics(contractField.getFont()).getHeight() + 4;
            contractField.setHeight2(height);

            updateInstrumentLabelSize();

            // Both rows share a height of fontSize * 20 / 12 under integer division: 12 gives 20,
            // and 14 gives 23.
            int h = fontSize * 20 / 12;
            topPanel.setHeight2(h);
            bottomPanel.setHeight2(h);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ContractPane - update component sizes");
        }
    }

    private void updateInstrumentLabelSize() {
        try {
            FontMetrics fm = FallbackFont.getMetrics(instrumentLabel.getFont());
            int height = fm.getHeight() + 4;
            // The label is sized to its current text plus 4 pixels each way; empty text gives a
            // width of 4.
            int width = fm.stringWidth(instrumentLabel.getText()) + 4;
            instrumentLabel.setFixedSize(width, height);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Trade Ticket - ContractPane - update instrument label size");
        }
    }
}
