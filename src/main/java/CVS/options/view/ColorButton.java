/*
 * Button that paints its own colours: a base background, a hover background while the model
 * reports rollover, and fixed greys when disabled. Its text is white on a dark base colour and
 * black otherwise, and its border follows the same darkness test. setBackground derives the hover
 * colour, while setColors takes both colours directly; both refresh the foreground and repaint.
 */
package CVS.options.view;

import CVS.ComponentsV2.ComponentButton;
import CVS.look.settings.LookSettings;
import CVS.themes.ColorUtils;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class ColorButton extends ComponentButton {
	private static final LineBorder blackBorder = new LineBorder(Color.BLACK);
	private static final LineBorder whiteBorder = new LineBorder(Color.WHITE);

	public static final Color disabledForeground = new Color(168, 168, 168);
	public static final Color disabledBackground = new Color(197, 197, 197);


	private Color baseBackground = LookSettings.MID_BLUE;
	private Color hoverBackground = LookSettings.ACCENT_BLUE;
	private Color foreground;




	public ColorButton(String s) {
		super(s);
		updateForeground();
	}

	@Override
	public Border getBorder() {
		if(model == null) { return super.getBorder(); }

		// dynamic border
		return ColorUtil.isDark(this.baseBackground) ? whiteBorder : blackBorder;

	}

	public Color getBackground() {
		// Field initialisers run only after the superclass constructor, so any call made from
		// there sees baseBackground as null and gets the superclass colour.
		if(model == null  || baseBackground == null) {
			return super.getBackground();
		}

		// A disabled state takes precedence over rollover, and rollover takes precedence over the
		// base colour.
		if(!this.isEnabled()) {
			return disabledBackground;
		}if(model.isRollover()) {
			return hoverBackground;
		} else {
			return baseBackground;
		}
	}

	public Color getForeground() {
		if(!this.isEnabled()) {
			return disabledForeground;
		}
		// Holds the colour that updateForeground picked from the current base background.
		return foreground;
	}


	public boolean isFocusPainted () {
		return false;
	}
	public boolean isContentAreaFilled () {
		return false;
	}

	/**
	 * derives the hover color from the given color and updates the foreground
	 */
	@Override
	public void setBackground(Color color) {
		// The hover colour comes from ColorUtils.adjustBrightness. The white cancel button in
		// ConfirmCancelPanel gets its hover colour this way.
		Color hoverColor = ColorUtils.adjustBrightness(color);
		this.setColors(color, hoverColor);
	}

	public void setColors(Color background, Color hoverColor) {
		this.baseBackground = background;
		this.hoverBackground = hoverColor;

		updateForeground();

		repaint();
	}



	public Insets getInsets() {
		Insets insets = super.getInsets();
		// Only the left and right insets are fixed at 4; top and bottom keep the superclass
		// values.
		insets.left = 4;
		insets.right = 4;
		return insets;
	}


	private void updateForeground() {
		foreground = ColorUtils.isDark(baseBackground) ? Color.WHITE : Color.BLACK;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
}
