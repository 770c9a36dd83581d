package CVS.q.z.rfqdialog;

import CVS.IconLoader;
import CVS.quotes.RfqType;
import CVS.quotes.Side;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.cache.InstrumentRights;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This panel lists all RFQ entry field. The panel consists of icon, contract and side selection.
 */
class RfqEntryPanel extends ComponentPanel {

    // Contract field
    private ContractField contractField = new ContractField("", Alignment2.RIGHT);

    // RFQ Type combo
    private AutoSizeLabel typeLabel;
    private TextComboBox typeCombo;

    private AutoSizeLabel sideLabel;
    private SideSelector sideSelector;

    private AutoSizeLabel quantityLabel;
    private IntegerEditor quantitySpinner;

    // Top message label
    private AutoSizeLabel topMessageLabel, topMessageLabelSecond;

    // Misc.
    private AutoSizeLabel contractLabel;

    /**
     * Create a new RfqEntryPanel
     */
    public RfqEntryPanel() {
        contractField.setFilter(new InstrumentRights());

        // RFQ type
        typeLabel = new AutoSizeLabel(Messages.getMessage("RFQ", "Type"));
        typeCombo = new TextComboBox("", Alignment2.RIGHT);
        typeCombo.applyWidth(120);
        // Every RfqType is offered, which lets buildRequest cast the selected item to RfqType.
        for (RfqType type : RfqType.values()) {
            typeCombo.addItem(type);
        }
        typeCombo.setSelectedItem(RfqType.TRADEABLE);

        // Side selector
        sideLabel = new AutoSizeLabel(Messages.getMessage("RFQ", "Side"));
        sideSelector = new SideSelector();

        // Make font plain
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Never below 18 pixels. A font 15 pixels high gives 18, and one 20 pixels high gives 20.
        int minHeight = Math.max(18, FallbackFont.getMetrics(font).getHeight());

        // Quantity selector
        quantityLabel = new AutoSizeLabel(Messages.getMessage("RFQ", "Qty"));
        quantitySpinner = new IntegerEditor("", 1, 0, Integer.MAX_VALUE, 1, Alignment2.RIGHT);
        quantitySpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        quantitySpinner.setFont(font);
        quantitySpinner.setHeight2(minHeight);
        quantitySpinner.setWidth2(120);

        // Misc top labels
        contractLabel = new AutoSizeLabel(Messages.getMessage("RFQ", "Contract"));
        ComponentPanel sxx = new ComponentPanel(); // Built below

        // Create message label split over two lines at the first " in the message. If we are unable
        // to split the message into two parts, we will only create one label for it.
        String tmpMsg = Messages.getMessage("RFQ", "id_place_rfq_top_msg");
        int quoteIdx = tmpMsg.indexOf('\"');
        // An index of 0 or -1 keeps the message on one label, so a message that starts with a
        // quote never produces an empty first line. Example: Enter "ABC" becomes the line Enter
        // followed by the line "ABC", with the quote starting the second line.
        if (quoteIdx > 0) {
            String line1 = tmpMsg.substring(0, quoteIdx);
            String line2 = tmpMsg.substring(quoteIdx);
            topMessageLabel = new AutoSizeLabel(line1);
            topMessageLabelSecond = new AutoSizeLabel(line2);
            topMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            topMessageLabelSecond.setHorizontalAlignment(SwingConstants.CENTER);
            sxx.setLayout(new GridLayout(2, 1));
            sxx.add(topMessageLabel);
            sxx.add(topMessageLabelSecond);
        } else {
            topMessageLabel = new AutoSizeLabel(tmpMsg);
            // The second label is still created so the field is never null, but it is not added to
            // the layout.
            topMessageLabelSecond = new AutoSizeLabel("");
            sxx.setLayout(new GridLayout(1, 1));
            sxx.add(topMessageLabel);
        }

        sxx.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));

        // Build left panel
        ComponentPanel widgetPanel = new ComponentPanel();
        ComponentPanel left = new ComponentPanel();
        // The left labels and the right rows are separate three-row grids with the same gaps, so
        // row i of each lines up. Add or remove rows in both grids together.
        left.setLayout(new GridLayout(3, 1, 5, 5));
        left.add(contractLabel);
        left.add(sideLabel);
        left.add(quantityLabel);

        // Build contract row
        ComponentPanel part1 = new ComponentPanel();
        part1.setLayout(new BorderLayout());
        // NORTH keeps the contract field at its preferred height instead of stretching it to fill
        // the row.
        part1.add(contractField, BorderLayout.NORTH);

        // Build side row
        ComponentPanel part2 = new ComponentPanel();
        part2.setLayout(new BoxLayout(part2, BoxLayout.X_AXIS));
        part2.add(sideSelector);

        // Build quantity row
        ComponentPanel part3 = new ComponentPanel();
        part3.setLayout(new BoxLayout(part3, BoxLayout.X_AXIS));
        // The glue pushes the spinner to the right edge of its row.
        part3.add(Box.createHorizontalGlue());
        part3.add(quantitySpinner);

        // Build right panel
        ComponentPanel right = new ComponentPanel();
        right.setLayout(new GridLayout(3, 1, 5, 5));
        right.add(part1);
        right.add(part2);
        right.add(part3);

        widgetPanel.setLayout(new BorderLayout(10, 10));
        widgetPanel.add(left, BorderLayout.WEST);
        widgetPanel.add(right, BorderLayout.CENTER);

        // Build top panel
        ComponentPanel iconPanel = new ComponentPanel();
        JLabel icon = new JLabel(IconLoader.loadIcon("Desktop Place RFQ Large"));

        // Build panel for top part: icon and instruction
        iconPanel.setLayout(new BorderLayout());
        iconPanel.add(icon, BorderLayout.CENTER);

        // Create new top panel
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(iconPanel, BorderLayout.WEST);
        topPanel.add(sxx, BorderLayout.CENTER);

        // Build main layout and add widgets
        this.setLayout(new BorderLayout(10, 10));
        this.add(topPanel, BorderLayout.NORTH);
        this.add(widgetPanel, BorderLayout.CENTER);

        // Enable drag-and-drop onto this panel
        this.setDropTarget(new RfqDropHandler(this));
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        contractField.destroy();
        typeCombo.dispose();
        sideSelector.destroy();
        quantitySpinner.destroy();
        super.destroy();
    }

    /**
     * Set the contract field enabled or disabled.
     *
     * @param enabled true if the entry widget should be enabled or false otherwise.
     */
    public void setEntryEnabled(boolean enabled) {
        // Only the contract field is affected. Type, side and quantity stay editable.
        contractField.setEnabled(enabled);
    }

    /**
     * Set the <code>contract</code> as the current contract.
     *
     * @param contract an contract instance or <code>null</code>.
     */
    void setContract(Contract contract) {
        if (contract != null) {
            contractField.setContract(contract);
            contractField.fireActionListeners();
        }
    }

    /**
     * Build a new quote request
     *
     * @return a new request or <code>null</code> if either the contract is invalid or not supported.
     */
    public RfqRequest buildRequest() {
        // Get the contract
        Contract contract = contractField.getContract();
        // If the field holds no contract, no request is built.
        if (contract == null) {
            return null;
        }

        ContractFactory contractFactory = ContractFactory.getInstance();
        // normalize may return null
        if (contractFactory.canResolve(contract)) {
            contract = contractFactory.normalize(contract);
            if (contract == null) {
                return null;
            }
        }

        // Get the RFQ type
        RfqType type = (RfqType) typeCombo.getSelectedItem();

        // Get the side
        Side side = sideSelector.getSide();

        // Get the quantity
        int qty = quantitySpinner.getValue();

        // Side is null when undisclosed is selected. Quantity is whatever the spinner holds,
        // including 0.
        return new RfqRequest(contract, type, side, qty);
    }

    /**
     * A null request is ignored. The contract is set even when it is null. A null type keeps the
     * current combo selection, and a null side selects undisclosed.
     */
    public void loadRequest(RfqRequest request) {
        if (request == null) {
            return;
        }
        // Set contract
        contractField.setContract(request.getContract());
        if (request.getType() != null) {
            typeCombo.setSelectedItem(request.getType());
        }
        // Set side
        Side s = request.getSide();
        sideSelector.setSide(s);

        // Set quantity
        quantitySpinner.setValue(request.getQuantity());
    }

    /**
     * Add a StartStopListener to the field components of this panel.
     *
     * @param l the listener to add.
     */
    public void addListener(final StartStopListener l) {
        // Every field forwards the same listener. removeListener must mirror this list so that no
        // component keeps a reference after destroy.
        contractField.addSelectionListener(l);
        quantitySpinner.addEnterEscapeListener(l);
        sideSelector.addListener(l);
        typeCombo.addKeyActionListener(l);
    }

    /**
     * Remove a StartStopListener from this panel.
     *
     * @param l the listener to remove.
     */
    public void removeListener(final StartStopListener l) {
        contractField.removeSelectionListener(l);
        quantitySpinner.removeEnterEscapeListener(l);
        sideSelector.removeListener(l);
        typeCombo.removeKeyActionListener(l);
    }

    @Override
    public void requestFocus() {
        // Focus ends on the contract field, the first thing the user fills in.
        super.requestFocus();
        contractField.requestFocus();
    }
}
