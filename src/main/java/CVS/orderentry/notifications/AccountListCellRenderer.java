package CVS.orderentry.notifications;

import CVS.ComponentsV2.ThemeColors;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.AccountScope;
import CVS.order.TradingMode;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list-cell renderer for the accounts list.  This is a special render to identify
 * all non-live, invalid, or regular accounts.
 */
class AccountListCellRenderer extends DefaultListCellRenderer {

	
	/* default text color */
	private Color defaultColor = Color.black;

	/* color used for unavailable accounts */
	private Color unavailableColor = Color.gray;
	
	final CrossWarningPanel owner;

	/** Main constructor
	 * 
	 * @param owner  Containing panel for this list renderer
	 */
	AccountListCellRenderer(CrossWarningPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * @see DefaultListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list,
										   Object value,
										   int index,
										   boolean isSelected,
										   boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// Selection colors are applied first. An account row then gets its own text color below,
		// so only the selection background remains.
		if (isSelected) {
			setForeground(ThemeColors.TEXT_COLOR);
			setBackground(ThemeColors.SELECTION_BG);
		}
		// Render the element
		if (value instanceof CrossWarningAccountItem) {
			CrossWarningAccountItem item = (CrossWarningAccountItem)value;
			AccountDescription account2 = OrderEntryAPI.getInstance().getAccountForRefMode(item.getAccount(), TradingMode.LIVE);
			boolean live = OrderEntryAPI.getInstance().isAccountLive(account2, TradingMode.LIVE);
			if (account2 != null) {
				// Rendering refreshes the item's name from the live account, which marks its
				// cached text stale when the name changed.
				item.setAccountName(account2.getName());
				Color color = live ? defaultColor : unavailableColor;
				// Live group accounts are colored by scope and drawn bold. Other found accounts
				// are black when live and gray when not.
				if (live && AccountGroup2.isGroup(account2)) {
					color = colorForAccountType(((AccountGroup2)account2).getTypeCode());
					setFont(owner.boldFont);
				} else {
					setFont(owner.plainFont);
				}
				setForeground(color);
				setText(account2.toString());
			} else {
				// An account not found in live mode is drawn gray with the item's own cached text.
				setFont(owner.plainFont);
				setForeground(unavailableColor);
				setText(item.toString());
			}
		}
		return this;
	}
	
	/**
	 * Returns the color to use for the specified account type.
	 */
	private Color colorForAccountType(AccountScope type) {
		// The custom account type and entire account type are considered to be the same.
		if (type == AccountScope.OFFICE) {
			return AccountsComboBox.COLOR_GREEN;
		} else if (type == AccountScope.SALES) {
			return AccountsComboBox.COLOR_PURPLE;
		} else if (type == AccountScope.CUSTOM || type == AccountScope.ENTIRE) {
			return AccountsComboBox.COLOR_BLUE;
		} else if (type == AccountScope.RISK) {
			return AccountsComboBox.COLOR_RED;
		}
		// Any other scope uses the default black.
		return defaultColor;
	}
}
