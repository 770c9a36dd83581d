/*
 * Shows the underlying name of a quote model in one bold label, and turns mouse clicks on the
 * panel into contract actions. A right click opens a ContractPopupMenu, and a double click opens a
 * ContractDetailsDialog for the underlying. As MenuHost and MenuTarget the panel answers every
 * point with itself and its single contractModel, so the popup always acts on the contract last
 * given to setContract. contractModel starts null, so setContract has to come before any double
 * click or menu action.
 */
package CVS.equity.derivatives;

import CVS.alarms.AlarmManager;
import CVS.contextmenu.ContractActionHandler;
import CVS.contextmenu.ContractPopupMenu;
import CVS.contextmenu.MenuHost;
import CVS.contextmenu.MenuTarget;
import CVS.contextmenu.PermissionMask;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.quotes.QuoteModel;
import CVS.uds.ui.UdsBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class ContractLinkPanel extends ComponentPanel implements MenuTarget, MenuHost, MouseListener {
	
	private QuoteModel contractModel;
	private JLabel label;
	private ContractPopupMenu popupHandler;
	private ContractActionHandler menuListener;

	public ContractLinkPanel() {
		initComponents();
		layoutLabel();
	}
	
	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		super.destroy();

		removeMouseListener(this);
		label = null;
	}
	
	/**
	 * Initializes the panels components
	 */
	private void initComponents() {
		
		label = new JLabel("");
		this.addMouseListener(this);
		initPopupMenu();
	}
	
	/**
	 * Initializes the popup menu
	 */
	private void initPopupMenu() {
		
		PermissionMask permissionMask = new PermissionMask();
        // The mask is filled before the menu is built, so ContractPopupMenu receives it with these
        // bits already cleared.
        registerMenuFlags(permissionMask);
        menuListener = new ContractActionHandler(this);
        // The action handler and the menu both get this panel as their host, which is how menu
        // actions reach the contract through findContractAt.
        popupHandler = new ContractPopupMenu(this, permissionMask, null, null, menuListener);
	}

	// menu option flags masked out for this panel
	private void registerMenuFlags(PermissionMask permissionMask) {
		
		permissionMask.clearBits(1L);
        permissionMask.clearBits(2L);
        permissionMask.clearBits(4L);
        permissionMask.clearBits(8L);
        permissionMask.clearBits(16L);

        permissionMask.clearBits(1152921504606846992L);
        permissionMask.clearBits(1152921504606846977L);
        permissionMask.clearBits(1152921504606846984L);
        permissionMask.clearBits(1152921504606846978L);
        permissionMask.clearBits(1152921504606846980L);
        permissionMask.clearBits(1152921504606847008L);
        permissionMask.clearBits(2305843009213693953L);
		
	}
	
	private void layoutLabel() {
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(label);		
	}
	
	/**
	 * Sets the contract
	 * 
	 * @param contractModel, the contract to set
	 */
	void setContract(QuoteModel contractModel) {
		
		// The model is stored before the label is updated, so it is kept even if reading the
		// underlying's name fails.
		this.contractModel = contractModel;
		// This requires a model with a non-null underlying; otherwise it throws
		// NullPointerException.
		label.setText(contractModel.getUnderlying().getName());
	}
	
	@Override
    public void setFont(Font f) {
    	
    	super.setFont(f);
    	
    	// label is null if this runs before initComponents or after destroy, and then only the
    	// panel itself is updated.
    	if (label != null && !canClose()) {
    		Font boldFont = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
    		// The label is bold and six points larger than the panel font, so a 12 pt font gives
    		// an 18 pt bold label.
    		label.setFont(FontFactory.deriveFontBySize(boldFont, boldFont.getSize() + 6));
    	}
    }
	
	@Override
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        if ((label != null) && !canClose()) {
            label.setForeground(foreground);
        }

    }

    @Override
    public void setBackground(Color background) {
        super.setBackground(background);
        if ((label != null) && !canClose()) {
            label.setBackground(background);
        }
    }

	@Override
	public void mouseClicked(MouseEvent e) {

		if (MouseEvent.BUTTON3 == e.getButton()) {
			popupHandler.showPopup(e);
		} else if (isDoubleClick(e)) {
			// Reached for a non-right button with a click count of two; isDoubleClick also rejects
			// events that another listener already consumed.
			openContractDialog();
		}
		e.consume(); // No further processing - just ignore
		
	}
	
	private void openContractDialog() {
		
		ContractDetailsDialog dialog = new ContractDetailsDialog(contractModel.getUnderlying());
		dialog.show(this, true);    
		// The dialog is destroyed as soon as show returns, so each double click builds a new one.
		dialog.destroy();
	}

	/**
	 * Checks if this mouse event is a double click
	 * 
	 * @param e the mouse event to check
	 * @return true if it's a double click
	 */
	private boolean isDoubleClick(MouseEvent e) {

		// The count must be exactly two, so a third rapid click (count 3) does not open another
		// dialog.
		return e.getClickCount() == 2 && !e.isConsumed();
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public MenuTarget findTargetAt(Point point) {
		return this;
	}

	@Override
	public QuoteModel findContractAt(Point point) {
		return contractModel;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void populateMenu(JPopupMenu menu) {		
	}

	@Override
	public AlarmManager getChartAlarms() {
		return null;
	}

	@Override
	public UdsBuilder getQuoteSource() {
		return null;
	}
	
	/**
	 * Clears the label
	 */
	void clearLabel() {
		// Only the text is cleared; contractModel stays, so the menu and the dialog still act on
		// the previous contract.
		label.setText("");		
	}

}
