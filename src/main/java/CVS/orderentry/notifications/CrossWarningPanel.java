package CVS.orderentry.notifications;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ItemEventListener;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The Cross Warnings tab panel, in which you can enable/disable warnings
 * and set the accounts that are participants in a Cross Trade.
 */
public class CrossWarningPanel extends ComponentPanel implements ItemEventListener {

	// the fonts used for this panel
	Font plainFont;
	/**
	 * Package-visible so AccountListCellRenderer draws rows with the same fonts.
	 */
	Font boldFont;

	/** The FontMetrics for this panel */
	private FontMetrics metrics;

	/** The Dual-List panel containing all accounts and all cross warning accounts */
	private CrossWarningAccountList accountList;

    /** The property container used in this panel */
    private PropertyContainer accounts;

    /** The property listener to which changes are reported */
    private PropertyListener settings;

	/** Dirty flag for this panel */
	private volatile boolean dirty;

	/** Creates a new CrossWarning panel instance for the specified account listings.
	 *
	 * @param accounts  Property container with cross warning related properties
	 * @param settings  Handles changes to cross warning properties
	 */
	public CrossWarningPanel(PropertyContainer accounts, 
							 PropertyListener settings) {
		this.accounts = accounts;
		this.settings = settings;
		dirty = false;
		plainFont = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
		boldFont = FontFactory.deriveFontByStyle( plainFont, FontStyle.STYLE_BOLD );
		metrics = FallbackFont.getMetrics(plainFont);
		buildLayout();
	}

	@Override
	public void dispose() {
	    if (canClose()) {
	        return;
	    }
		if (accountList != null) {
			// Detached before disposal so later list events no longer set the dirty flag.
			accountList.removeSelectionListener(this);
			accountList.dispose();
		}
		plainFont = null;
		boldFont = null;
		metrics = null;
        this.settings = null;
        this.accounts = null;
		super.dispose();
	}

	/** builds the Cross Warnings tab panel user-interface */
	private void buildLayout() {
		OrderEntrySettings oeSettings = OrderEntrySettings.getInstance();

		// the live book supplies the available accounts
		Account BOOK = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
		
		// Only accounts of these five types from the live book are offered. Other types never
		// appear in either list.
		ObjectListView inUseAccounts = BOOK.getAccountsManager().getAccountsOfTypes(null, new AccountType[]{AccountType.REGULAR, AccountType.SALES, AccountType.OFFICE, AccountType.FIRM, AccountType.CUSTOM});

		// collect the accounts that belong to the book
		Vector availableAccounts = new Vector();
		for (int i = 0; i < inUseAccounts.size(); i++) {
			AccountDescription account = (AccountDescription)inUseAccounts.get(i);
			// Find out if this account is included in the book
			if (BOOK.containsAccount(account)) {
				availableAccounts.addElement((new CrossWarningAccountItem(account.getDescriptor(), account.getName())));
			}
		}
		// now, loop through both lists to identify valid accounts

		Vector selectedAccounts = new Vector();
		// Each saved cross account moves from the available list to the selected list when an
		// equal item is found. Equality compares the wrapped accounts, not the names.
		for (CrossWarningAccountItem crossAccount : (Iterable<CrossWarningAccountItem>) oeSettings.getCrossWarningAccounts()) {
			boolean found = false;
			// this is an optimization for moving an item from the available list to the cross list
			for (int j = availableAccounts.size() - 1; j >= 0; j--) {
				CrossWarningAccountItem availableAccount = (CrossWarningAccountItem)availableAccounts.elementAt(j);
				if (availableAccount.equals(crossAccount)) {
					selectedAccounts.addElement(availableAccount);
					// Removing the match keeps an account from being listed on both sides.
					availableAccounts.remove(j);
					found = true;
					break;
				}
			}
			// if we didn't find the account in available, it is hidden or not
			// available.  Put it in selected to be on the safe side.
			if (!found) {
				// A copy is stored so the selected list holds its own item, separate from the
				// saved one.
				selectedAccounts.add(new CrossWarningAccountItem(crossAccount));
			}
		}

		// The list width is 20 'W' widths plus 20, at least 400 pixels. With 11-pixel characters
		// that gives 240, so 400 is used.
		int listWidth = Math.max(metrics.charWidth('W') * 20 + 20, 400);
		// Saved cross accounts go on the displayed side, and the rest on the available side.
		accountList = new CrossWarningAccountList(this, selectedAccounts, availableAccounts, listWidth, 300, true);
		accountList.addSelectionListener(this);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));

		// need a checkbox to enable the cross warnings tab control list
		JCheckBox enable = (JCheckBox)accounts.getProperty("show cross warning").getOrCreateComponent();
		enable.setText(Messages.getMessage("OrderEntry", "enable_cross_trade_warnings"));
		enable.setFont(plainFont);
		JPanel crossEnablePanel = WidgetFactory.createCheckBoxRow("show cross warning",
				accounts,
				plainFont);
		add(crossEnablePanel);
        // Only this property's changes reach the settings listener. The wash trade property is not
        // registered here.
        accounts.getProperty("show cross warning").addChangeListener(settings);
		// Read once while building, so the wash trade check box starts enabled only if cross
		// warnings were already on.
		boolean enabled = enable.isSelected();

		// need a checkbox to enable the wash trade warnings
		JCheckBox cross = (JCheckBox)accounts.getProperty("show wash trade warning").getOrCreateComponent();
		cross.setEnabled(enabled);
		cross.setText(Messages.getMessage("OrderEntry", "enable_wash_trade_warnings"));
		cross.setFont(plainFont);
        JPanel crossPanel = WidgetFactory.createCheckBoxRow("show wash trade warning",
				accounts,
				plainFont);
		add(crossPanel);

		// add a little information about cross warnings
		String sMessage = Messages.getMessage("OrderEntry", "id_cross_warnings_note");
		JLabel label = new JLabel(sMessage);
		label.setFont(FontFactory.deriveFontByStyle( plainFont, FontStyle.STYLE_ITALIC ) );
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(label);
		add(Box.createVerticalStrut(20));
		add(labelPanel);

		// add the two-sided list panel
		add(Box.createVerticalStrut(20));
		add(accountList);
		add(Box.createVerticalStrut(10));
	}

	/** Checks the dirty bit of this panel */
	public boolean isDirty() {
		// True after any list change since construction. Nothing in this class resets it.
		return dirty;
	}

	/** Returns a list of CrossWarningAccountItem objects for the selected cross accounts */
	public Vector getSelectedAccounts() {
		// An empty vector is returned when the list was never built.
		Vector crossAccounts = new Vector(0);
		if (accountList != null) {
			crossAccounts = accountList.getDisplayedItems();
		}
		return crossAccounts;
	}

	// used to set the dirty bit
	@Override
    public void onAdded(Object added) { dirty = true; }
	@Override
    public void onRemoved(Object removed) { dirty = true; }
	@Override
    public void onClear() { dirty = true; }
	@Override
    public void onReset() { dirty = true; }
	@Override
    public void onSelected(Object item) { dirty = true; }
	@Override
    public void onDeselected(Object item) { dirty = true; }
	/**
	 * Enabling or disabling items does not count as a change.
	 */
	@Override
    public void onEnabled(Object enabled) { }
	@Override
    public void onDisabled(Object disabled) { }
	@Override
    public void onUpdated(Object updated) { dirty = true; }
	@Override
    public void onMoved(Object moved) { dirty = true; }
}
