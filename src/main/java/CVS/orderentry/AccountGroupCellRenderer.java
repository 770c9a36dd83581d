/*
 * Renders entries for the account group dialog's lists and chooser. Account and AccountQuantity
 * items take their text, font and colour from their category through styleItem. A String entry
 * shows the localized "All" label, and any other value shows its string form. Fonts and category
 * colours come from the owning dialog.
 */
package CVS.orderentry;

import CVS.i18n.Messages;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class AccountGroupCellRenderer extends JLabel implements ListCellRenderer {

	/**
	 * False for the available-accounts side; there, items are greyed whenever the owner's group is
	 * predefined.
	 */
	boolean selectedList;
	final AccountGroupDialog owner;

	public AccountGroupCellRenderer(AccountGroupDialog owner, String s, boolean selectedList) {

		super(s);
		this.owner = Objects.requireNonNull(owner);
		setFont(owner.plainFont);
		setOpaque(true);
		this.selectedList = selectedList;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		try {
			// Reset on every render so the selection colour read just below is the theme colour.
			list.setSelectionBackground(ThemeColors.SELECTION_BG);
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			if (value instanceof Account) {
				Account acc = (Account) value;
				styleItem(acc.toString(), acc.getCategory(), list, acc.shared);
			} else if (value instanceof AccountQuantity) {
				AccountQuantity aq = (AccountQuantity) value;
				// Quantity rows are always passed as shared, so the final grey override never
				// applies to them.
				styleItem(aq.toString(), aq.getAccount().getCategory(), list, true);
			} else if (value instanceof String) {
				// Any String value is drawn as the localized "All" label, whatever its content;
				// that is how the chooser's first entry appears.
				setText(Messages.getMessage("OrderEntry", "All"));
				setFont(owner.plainFont);
				setForeground(list.getForeground());
			} else {
				setText(String.valueOf(value));
				setFont(owner.plainFont);
				setForeground(list.getForeground());
			}
			if (isSelected)
				setBackground(list.getSelectionBackground());
			else
				setBackground(list.getBackground());
		} catch (Throwable t) {
			// Failures are reported instead of thrown, and the component is still returned with
			// whatever state was already set.
			ErrorReporter.report(t, getClass(), "Exception at building AccountGroupListCellRenderer");
		}
		return this;
	}

	private void styleItem(String title, AccountType category, JList list, boolean isShared) {

		// Non-custom titles lose every "_trading" occurrence, for example "ACC1_trading" becomes
		// "ACC1".
		if (category != AccountType.CUSTOM && title != null && title.contains("_trading"))
			title = title.replace("_trading", "");

		setText(title);
		setFont(category == AccountType.REGULAR ? owner.plainFont : owner.boldFont);

		// Precedence: a predefined group on the available side is grey, then the category colour
		// applies, and an unshared account is greyed last, overriding both.
		if (owner.isPredefined() && !selectedList)
			setForeground(Color.GRAY);
		else if (category == AccountType.OFFICE)
			setForeground(AccountGroupDialog.officeColor);
		else if (category == AccountType.SALES)
			setForeground(AccountGroupDialog.salesColor);
		else
			setForeground(list.getForeground());

		if (!isShared)
			setForeground(Color.GRAY);
	}
	
}
