/*
 * A bordered panel holding one centered label that shows an AccountItem's short text, with the
 * full text as its tooltip. The label is black for favorites and gray for non-favorites or an
 * empty button. highlight and unhighlight swap the background color and keep the previous one to
 * restore. The preferred size comes from font metrics plus icon and border, with 25 as the
 * fallback when that fails.
 */
package CVS.favorites.widgets;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.favoriteaccounts.AccountItem;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;

/**
 * The button widget for the Favorite Accounts pad.
 */
class AccountButton extends ComponentPanel {

	private static final Color	TEXT_COLOR			= Color.black;
	private static final Color	INACTIVE_COLOR		= Color.gray;
	private static final Color	HIGHLIGHT_COLOR		= ThemeColors.SELECTION_BG;
	private Point				toolTipLocation;
	private Color				savedBackground;
	private AutoSizeLabel		label				= new AutoSizeLabel("");
	private AccountItem			account;

	/**
	 * Creates new button for the Favorite Accounts pad.
	 */
	public AccountButton() {
		super();
		initLayout();
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		super.destroy();

		// The button owns the item it was given, so it releases it on teardown.
		if (account != null)
			account.release();
		account = null;
		label = null;
		savedBackground = null;
	}

	private void initLayout() {

		add(label);
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		label.setAlignmentY(Component.CENTER_ALIGNMENT);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1,
		        1), BorderFactory.createLineBorder(new Color(171, 173, 179), 1)));

	}

	/**
	 * Returns the account stored as part of the component.
	 * <code>null</code> is not stored
	 */
	public AccountItem getAccount() {

		return account;

	}

	/**
	 * Sets the account to be stored as part of the button.
	 * 
	 * @param pAccount
	 *            Account item or <code>null</code>.
	 */
	public void setAccount(AccountItem pAccount) {

		// The previous item is released before being replaced, even when the same item is set
		// again.
		if (account != null)
			account.release();

		account = pAccount;

		if (account == null) {
			label.setText("");
			setToolTipText("");
			label.setForeground(INACTIVE_COLOR);
		} else {
			label.setText(pAccount.toShortString());
			setToolTipText(pAccount.toString());
			if (account.isFavorite())
				label.setForeground(TEXT_COLOR);
			else
				label.setForeground(INACTIVE_COLOR);
		}

	}

	public void setIcon(Icon pIcon) {

		if (label != null)
			label.setIcon(pIcon);

	}

	public void setLabelText(String pText) {

		if (label != null)
			label.setText(pText);

	}

	@Override
	public void setFont(Font pFont) {

		if (label != null)
			label.setFont(pFont);

		super.setFont(pFont);

	}

	@Override
	public void setSize(int pWidth, int pHeight) {

		super.setSize(pWidth, pHeight);

		updateToolTipLocation();

	}

	@Override
	public void setSize(Dimension pDimension) {

		super.setSize(pDimension);

		updateToolTipLocation();

	}

	@Override
	public Point getToolTipLocation(MouseEvent pEvent) {

		if (toolTipLocation == null)
			updateToolTipLocation();

		return toolTipLocation;

	}

	private void updateToolTipLocation() {

		// Puts the tooltip just below the bottom edge, 2 pixels from the left. It is recomputed on
		// each setSize so it follows the current height.
		toolTipLocation = new Point(2, getHeight() + 1);

	}

	/**
	 * Change the bg to highlight color.
	 * 
	 */
	public void highlight() {

		savedBackground = getBackground();
		setBackground(HIGHLIGHT_COLOR);

	}

	/**
	 * Remove the highlight color.
	 * 
	 */
	public void unhighlight() {

		// Restores only a saved color, so a second unhighlight does nothing.
		if (savedBackground != null) {
			setBackground(savedBackground);
			savedBackground = null;
		}

	}

	public int getPreferredWidth() {

		try {
			Icon icon;
			FontMetrics met;

			met = getFontMetrics(getFont());
			icon = label.getIcon();

			// Text width plus 10, plus the icon width, plus the left and right border insets of 2
			// each (1 empty and 1 line). For example, 60 text and a 16 icon give 60+10+16+2+2=90.
			return met.stringWidth(label.getText()) + 10 + ((icon != null) ? icon.getIconWidth()
			        : 0)
			        + getBorder().getBorderInsets(this).left
			        + getBorder().getBorderInsets(this).right;
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass());
			return 25;
		}

	}

	public int getPreferredHeight() {

		try {
			FontMetrics met;
			Icon icon;
			int textIconHeight = -1;

			if (label != null) {
				icon = label.getIcon();

				if (icon != null)
					textIconHeight = icon.getIconHeight() + 10;
			}

			met = getFontMetrics(getFont());

			// Takes the larger of font height+10 and icon height+10. For example, a 15 font and a
			// 20 icon give max(25, 30)=30. Without an icon, -1 loses to the font height.
			return ((met.getHeight() + 10) > textIconHeight) ? (met.getHeight() + 10)
			        : textIconHeight;
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass());
			return 25;
		}

	}

}
