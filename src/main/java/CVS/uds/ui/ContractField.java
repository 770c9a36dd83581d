package CVS.uds.ui;

import CVS.CVSApplication;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.alarms.AlarmManager;
import CVS.contextmenu.ContractPopupMenu;
import CVS.contextmenu.MenuTarget;
import CVS.contextmenu.PermissionMask;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.lookup.SingleContractPickerDialog;
import CVS.i18n.Messages;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;

/**
 * The contract of a leg row. The row forwards the mouse to it: hovering highlights the name, a
 * left click edits the contract by name, a right click opens the contract menu with edit and
 * lookup entries. A new contract goes to the row through the ContractModel.
 */
class ContractField extends ComponentPanel implements ContextMenuOwner, MenuTarget {

    private static final Color HIGHLIGHT = new Color(10, 130, 250);

    private ContractModel model;
    private Contract contract;
    private AutoSizeLabel label;
    private Color normalColor;
    private UdsContextMenu menuHandler;
    private ContractPopupMenu popup;

    public ContractField(ContractModel model, Contract contract) {
        this.model = model;
        this.contract = contract;

        label = new AutoSizeLabel(textFor(contract));
        normalColor = label.getForeground();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(label);

        menuHandler = new UdsContextMenu(this);
        popup = new ContractPopupMenu(this, new PermissionMask(), menuHandler.itemIterator(), menuHandler);
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        popup.release();
        menuHandler.release();
        model = null;
        super.destroy();
    }

    /**
     * A leg without a chosen contract shows "-".
     */
    private static String textFor(Contract contract) {
        if (UdsStateStore.getInstance().isAvailable(contract))
            return "-";
        return contract.getDisplayName();
    }

    /**
     * The mouse hovers at (x, y) of this field.
     */
    public void mousePressed(int x, int y) {
        if (label.getBounds().contains(x, y)) {
            label.setForeground(HIGHLIGHT);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else {
            clearHighlight();
        }
    }

    /**
     * A left click at (x, y).
     */
    public void mouseDragged(int x, int y) {
        openContractEditor();
    }

    /**
     * A right click at (x, y).
     */
    public void mouseReleased(int x, int y) {
        MouseEvent e = new MouseEvent(this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                x, y, 1, true, MouseEvent.BUTTON3);
        popup.showPopup(e);
    }

    public void clearHighlight() {
        label.setForeground(normalColor);
        setCursor(Cursor.getDefaultCursor());
    }

    public void applyFont(Font font) {
        setFont(font);
        label.setFont(font);
    }

    public void applySize(int width, int height) {
        setFixedSize(width, height);
    }

    /**
     * Asks for a contract name; an unknown name changes nothing.
     */
    @Override
    public void openContractEditor() {
        try {
            String current = UdsStateStore.getInstance().isAvailable(contract) ? "" : contract.getDisplayName();
            InputWindow input = new InputWindow(Messages.getMessage("Properties", "id_edit_contract"),
                    Messages.getMessage("General", "Contract") + ":", current);
            input.showPopupOnTop(this, true);
            String name = input.isAccepted() ? input.getInputText() : null;
            input.dispose();
            if (name == null || name.trim().length() == 0)
                return;
            Contract c = ContractFactory.getInstance().findContractByName(name.trim());
            if (c != null)
                changeContract(c);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UDS - edit leg contract");
        }
    }

    @Override
    public void showLookup() {
        try {
            SingleContractPickerDialog picker = new SingleContractPickerDialog(
                    UdsStateStore.getInstance().isAvailable(contract) ? null : contract);
            picker.show(CVSApplication.getInstance().getActiveWindow2(), true);
            Contract c = picker.isOk() ? picker.getContract() : null;
            picker.destroy();
            if (c != null)
                changeContract(c);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UDS - leg contract lookup");
        }
    }

    private void changeContract(Contract c) {
        contract = c;
        label.setText(textFor(c));
        if (model != null)
            model.setContract(c);
    }

    // ---------------- menu host ------------

    @Override
    public MenuTarget findTargetAt(Point position) {
        return this;
    }

    /**
     * A snapshot of the leg's contract; none for a leg without a chosen contract.
     */
    @Override
    public QuoteModel findContractAt(Point position) {
        if (UdsStateStore.getInstance().isAvailable(contract))
            return null;
        return ServiceLocator.getInstance().getQuoteHandler().snapshotQuote(contract, BidAskMode.TOP_BID_ASK);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void populateMenu(JPopupMenu menu) {
    }

    /**
     * A leg offers no chart alarms.
     */
    @Override
    public AlarmManager getChartAlarms() {
        return null;
    }

    @Override
    public UdsBuilder getQuoteSource() {
        return null;
    }
}
