/*
 * Popup content that lists favorite accounts in a vertical column above a "Favorite Accounts"
 * button, sized to fit an account combo box. Before each showing, beforeShow refreshes the font
 * and reloads the account list. It then sizes the pad to the larger of the combo box width and its
 * own preferred width, and lays out the two children in the space left inside the border. Clicks
 * and hovers on the button go to a mouse handler that reports to the same FavoriteAccountsListener
 * the account list receives. destroy tears down both children and drops every reference.
 */
package CVS.favorites.widgets;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.orderentry.AccountsComboBox;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

class AccountDropdownPad extends PopupContent {
	private AccountsComboBox comboBox;
	private FavoriteAccountsListener controller;
	private AccountButton favoritesButton;
	private AccountButtonPanel accountList;
	private AccountPadMouseListener mouseHandler;

	public AccountDropdownPad(
			final AccountsComboBox comboBox,
			final FavoriteAccountsListener controller) {
		this.comboBox = comboBox;
		this.controller = controller;
		this.buildLayout();
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		super.destroy();

		if (this.favoritesButton != null) {
			this.favoritesButton.destroy();
			this.favoritesButton = null;
		}
		if (this.accountList != null) {
			this.accountList.destroy();
			this.accountList = null;
		}
		this.mouseHandler = null;
		this.comboBox = null;
		this.controller = null;
	}

	private void buildLayout() {
		try {
			// The mouse handler is created first because createFavoritesButton attaches it to the
			// button; created later, the button would be given a null listener and get no mouse
			// events.
			this.initMouseHandler(controller);
			this.accountList = new AccountButtonPanel(this.controller);
			this.favoritesButton = createFavoritesButton();
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.add(this.accountList);
			this.add(this.favoritesButton);
			// In a Y_AXIS BoxLayout the X alignment decides horizontal placement, so matching
			// center values keep both children on the same axis.
			this.alignChildren();

			// A one-pixel line border plus a one-pixel empty border gives insets of 2 on every
			// side, which preferredWidth, preferredHeight and layoutChildren add or subtract.
			this.setBorder(
					BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(new Color(171, 173, 179), 1),
					BorderFactory.createEmptyBorder(1, 1, 1, 1)));
			this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Creating the dropdown pad contentpane");
		}
	}

	private void initMouseHandler(final FavoriteAccountsListener controller) {
		this.mouseHandler = new AccountPadMouseListener(controller);
	}

	private void alignChildren() {
		this.accountList.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.accountList.setAlignmentY(Component.CENTER_ALIGNMENT);
		this.favoritesButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.favoritesButton.setAlignmentY(Component.CENTER_ALIGNMENT);
	}

	private AccountButton createFavoritesButton() {
		final AccountButton button = new AccountButton();

		// Styling failures are reported and the button is still returned, possibly without label,
		// icon or listener; a missing icon simply leaves the button without one.
		try {
			button.setBackground(Color.white);
			button.setLabelText(Messages.getMessage("OrderEntry", "Favorite Accounts"));
			final ImageIcon icon = IconLoader.loadIcon("Sort");

			if (icon != null)
				button.setIcon(icon);
			button.addMouseListener(this.mouseHandler);
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
		}
		return button;
	}

	private void resizeToContent() {
		// Example: a combo width of 200 and a preferred width of 150 gives moveBy(204, h), and
		// moveBy takes the 4 back off so the pad ends up 200 wide; a combo narrower than the
		// preferred width passes the preferred width instead.
		final int width = this.comboBox.getWidth();
		final int preferredWidth = this.preferredWidth();
		final int preferredHeight = this.preferredHeight();
		if (width > preferredWidth)
			this.moveBy(width + 4, preferredHeight);
		else
			this.moveBy(preferredWidth, preferredHeight);
	}

	@Override
	public void moveBy(final int width, final int height) {
		// Children are laid out with the full width before the pad itself is sized to that width
		// minus 4.
		this.layoutChildren(width, height);
		super.moveBy(width - 4, height);
	}

	private void layoutChildren(final int width, final int height) {
		final Border border = this.getBorder();
		final int left = border.getBorderInsets(this).left;
		final int right = border.getBorderInsets(this).right;
		// Example with the 2-pixel insets: moveBy(204, 100) leaves a content area of 200 by 96; a
		// 20-pixel button then gets 24 and the list gets the remaining 72.
		final int contentHeight =
				height
						- (border.getBorderInsets(this).top
								+ border.getBorderInsets(this).bottom);
		final int contentWidth = width - (left + right);
		// The extra 4 pixels given to the button match the 4 added in preferredHeight, so layout
		// and measurement agree on the total stack height.
		final int buttonHeight = this.favoritesButton.getPreferredHeight();

		this.accountList.moveBy(
				contentWidth,
				(contentHeight - buttonHeight) - 4);
		this.favoritesButton.moveBy(contentWidth, buttonHeight + 4);
	}

	private void refreshFont() {

		try {
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

			// The font is set only when it differs, which avoids pushing the same font down to
			// both children on every showing.
			if (!this.getFont().equals(font))
				this.setFont(font);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		this.applyFont(font);
	}

	/**
	 * Does nothing until both children exist, so a setFont call made before buildLayout finishes
	 * only affects the pad itself.
	 */
	public void applyFont(Font font) {
		if (this.accountList == null || this.favoritesButton == null)
			return;
		this.accountList.setFont(font);
		this.favoritesButton.setFont(font);
	}

	/**
	 * Returns the wider of the list's needed width and the button's preferred width, plus the left
	 * and right insets. Returns -1 when the list is missing or the calculation fails.
	 */
	public int preferredWidth() {
		try {

			if (this.accountList == null)
				return -1;
			final int borders =
					this.getBorder().getBorderInsets(this).left
							+ this.getBorder().getBorderInsets(this).right;
			int width = this.accountList.getNeededWidth() + borders;
			if (this.favoritesButton.getPreferredWidth() + borders > width)
				width = this.favoritesButton.getPreferredWidth() + borders;
			return width;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Calculating the content pane width");
			return -1;
		}
	}

	/**
	 * Adds the list's needed height, the button's preferred height, the top and bottom insets and
	 * the 4-pixel gap used in layoutChildren; -1 on a missing list or a failure.
	 */
	public int preferredHeight() {
		try {
			if (this.accountList == null)
				return -1;
			Border border = this.getBorder();
			final int borders = border.getBorderInsets(this).top
					+ border.getBorderInsets(this).bottom;

			return this.accountList.getNeededHeight()
					+ this.favoritesButton.getPreferredHeight() + borders + 4;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Calculating the content pane height");
			return -1;
		}
	}

	/**
	 * Reloads the accounts so the next size calculation sees the current list.
	 */
	public void refreshContent() {
		if (this.accountList != null)
			this.accountList.updateAccounts();
	}

	@Override
	protected void beforeShow() {
		// The order matters: font and accounts are refreshed before resizeToContent measures them.
		// Failures are reported, and the base class showing still runs.
		try {
			this.refreshFont();
			this.refreshContent();
			this.resizeToContent();
			this.onAction();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "DropdownPad - Before showing windows");
		}

		super.beforeShow();
	}
}
