/*
 * Implements a panel-based button that paints its own caption, optional icon and focus rectangle.
 * Three flags drive its look. focused follows keyboard focus, pressed is set while the mouse is
 * over it, and pushed is set between a mouse press and release. Colors are always derived from the
 * stored normal colors, the pressed flag and the enabled state through applyColors. Activation by
 * a mouse click, or by clickOnCommand with a matching command, sends the label to every registered
 * StringActionListener. The constructor wires the focus and mouse helper listeners and a
 * KeyboardManager that registers the Enter key.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ColoredButton extends ComponentPanel {

	private static final Color MID_GRAY = new Color(0x96, 0x96, 0x96);
	private static final Color LIGHT_GRAY = new Color(0xe6, 0xe6, 0xe6);
	private String label;
	private String caption;
	private Color normalBackground;
	private Color normalForeground;
	private ObjectList listeners;
	private ColoredButtonFocusListener focusListener;
	private ColoredButtonMouseListener mouseListener;
	private RepaintHandler repaintHandler;
	private KeyboardManager eventDispatcher;
	private boolean focused;
	/**
	 * Set by mouse enter and exit (a hover state), not by the mouse button. It selects the pressed
	 * colors.
	 */
	private boolean pressed;
	/**
	 * Set between mouse press and release while enabled. It shifts the caption one pixel right and
	 * down.
	 */
	private boolean pushed;
	private javax.swing.ImageIcon icon;
	private Color pressedBackground;
	private Color borderColor;

	public ColoredButton(String label) {
		this(label, null);
	}

	public ColoredButton(String label, javax.swing.ImageIcon icon) {
		this.label = label;

		if (icon != null) {
			this.icon = icon;
		}

		listeners = new ObjectList(1);

		// Gives the default 100 by 20 size through the same call that setButtonSize uses.
		moveBy(100, 20);

		this.setBorder(BorderFactory.createEtchedBorder());
		this.setFocusable(true);

		this.focusListener = new ColoredButtonFocusListener(this);
		this.addFocusListener(focusListener);
		this.mouseListener = new ColoredButtonMouseListener(this);
		this.addMouseListener(mouseListener);
		this.eventDispatcher = new KeyboardManager(this);
		// The Enter key is registered for the focused state under the button's label, the same
		// string that fireAction sends.
		this.eventDispatcher
				.registerAction(
						new KeyActionDescriptor(label, KeyEvent.VK_ENTER),
						JComponent.WHEN_FOCUSED);
		this.repaintHandler = new RepaintHandler(this);
		this.eventDispatcher.addKeyStrokeListener(repaintHandler);
		this.normalBackground = Color.white;
		this.normalForeground = Color.black;
		this.setColors(this.normalBackground, this.normalForeground);
		this.borderColor = pickBorderColor(this.normalForeground);
	}

	@Override
	public void dispose() {
		// Teardown runs only when canClose() returns false. Otherwise the method returns without
		// detaching anything.
		if (canClose()) {
			return;
		}

		// The listeners and the key dispatcher are detached before super.dispose, so no callbacks
		// reach a half-disposed panel.
		this.eventDispatcher.removeKeyStrokeListener(repaintHandler);
		this.eventDispatcher.release();
		this.removeMouseListener(mouseListener);
		this.removeFocusListener(focusListener);
		this.listeners.release();
		super.dispose();
	}

	/**
	 * The same as setFixedSize.
	 */
	public void setButtonSize(int width, int height) {
		moveBy(width, height);
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public void setOpaque(boolean value) {
		// The argument is ignored and the panel always stays opaque, so the state background color
		// is always filled.
		super.setOpaque(true);
	}

	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		this.repaint();
	}

	private void paintCaption(Graphics graphics, String caption) {
		try {
			if ((caption == null) || (caption.isEmpty())) {
				return;
			}
			FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
			int textWidth = fontMetrics.stringWidth(caption);
			int leftOffset = 10;
			// The caption gets 10 px of padding on each side. For a 100 px wide button, the text
			// must fit in 80 px, and characters are cut from the end until it does. The text may
			// end up empty.
			int availableWidth = (this.getWidth() - (leftOffset << 1));
			while ((textWidth > availableWidth) && (caption.length() > 0)) {
				caption = caption.substring(0, caption.length() - 1);
				textWidth = fontMetrics.stringWidth(caption);
			}
			if (this.icon != null) {
				// The icon width is added after trimming, so the icon and text together can be
				// wider than the available space.
				textWidth += this.icon.getIconWidth();
			}
			// The text, with any icon, is centered in the padded area. With 80 px available and 40
			// px of content, x = 10 + 20 = 30.
			int x = leftOffset + ((availableWidth - textWidth) >> 1);
			// The baseline uses five sixths of the ascent to center the text vertically. With an
			// ascent of 12 and a height of 20, y = (10 + 20) >> 1 = 15.
			int y = ((fontMetrics.getAscent() * 5) / 6 + this.getHeight()) >> 1;
			if (this.icon != null) {
				graphics.drawImage(this.icon.getImage(), x,
						(this.getHeight() - this.icon.getIconHeight()) >> 1,
						null);
				// The text starts 2 px after the icon.
				x += this.icon.getIconWidth() + 2;
			}
			graphics.setColor(this.getForeground());
			if (this.pushed) {
				x++;
				y++;
			}
			RenderingHintsCache instance = RenderingHintsCache.getInstance();
			Graphics2D graphics2D = (Graphics2D) graphics;
			// The current rendering hints are saved, the desktop text hints are used for drawing,
			// and the saved hints are restored afterward so later painting on the same Graphics is
			// unaffected.
			Map map = instance.getHints(graphics2D);
			instance.setHints(graphics2D, instance.getDesktopHints());
			graphics2D.setColor(this.getForeground());
			graphics2D.drawString(caption, x, y);
			instance.setHints(graphics2D, map);
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(),
					"Colored button - paint text");
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			paintCaption(g, this.caption);
			// The focus rectangle is drawn only while focused, 2 px inside the border insets.
			// Subtracting 5 keeps its right and bottom edges 2 px in as well.
			if (!this.focused) {
				return;
			}
			g.setColor(this.borderColor);
			Insets insets = this.getInsets();
			g.drawRect(insets.left + 2, insets.top + 2, this.getWidth()
					- insets.left - insets.right - 5,
					this.getHeight() - insets.top - insets.bottom - 5);
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(),
					"Colored Button - paint");
		}
	}

	protected void onFocusGained() {
		this.focused = true;
		this.repaint();
	}

	protected void onFocusLost() {
		this.focused = false;
		this.repaint();
	}

	protected void handleClick() {
		if (!this.isEnabled()) {
			return;
		}
		// Focus is requested before notifying, so listeners see this button as the focus owner.
		this.requestFocus();
		this.fireAction();
	}

	protected void press() {
		// The flag is recorded even while disabled, so a later setEnabled(true) applies the hover
		// colors through applyColors.
		this.pressed = true;
		if (!this.isEnabled()) {
			return;
		}
		this.applyColors();
	}

	protected void unpress() {
		this.pressed = false;
		if (!this.isEnabled()) {
			return;
		}
		this.applyColors();
	}

	protected void pushDown() {
		if (!this.isEnabled()) {
			return;
		}
		this.pushed = true;
		this.repaint();
	}

	protected void pushUp() {
		if (!this.isEnabled()) {
			return;
		}
		this.pushed = false;
		this.repaint();
	}

	void clickOnCommand(String command) {
		if (!this.isEnabled()) {
			return;
		}
		// This fires only when the command equals the label exactly. Any other command is ignored.
		if (command.equals(this.label)) {
			this.fireAction();
		}
	}

	public void addActionListener(StringActionListener listener) {
		this.listeners.add(listener);
	}

	public void removeActionListener(StringActionListener listener) {
		// Removal is by reference, so an equal but different listener instance stays registered.
		this.listeners.removeIdentity(listener);
	}

	protected void fireAction() {
		// The try wraps the whole loop, so a listener that throws stops the listeners after it
		// from being notified.
		try {
			for (int i = 0; i < this.listeners.size(); i++) {
				((StringActionListener) this.listeners.get(i))
						.actionPerformed(this.label);
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(),
					"Colored Button - notify listeners");
		}
	}

	public void setColors(Color backgroundColor, Color foregroundColor) {
		this.normalBackground = backgroundColor;
		this.normalForeground = foregroundColor;
		this.borderColor = pickBorderColor(foregroundColor);
		this.applyColors();
	}

	public void setColorsWithPressed(Color backgroundColor,
			Color foregroundColor, Color pressedColor) {
		this.setColors(backgroundColor, foregroundColor);
		// The pressed color is stored after setColors has already applied colors. It becomes
		// visible on the next press, unpress or setEnabled call.
		this.pressedBackground = pressedColor;
	}

	private void applyColors() {
		this.setBackground(this.getBackgroundColor());
		this.setForeground(this.getForegroundColor());
	}

	/**
	 * Disabled always gives the separator gray. When pressed, an explicit pressed color wins, a
	 * white background turns to a near-white 250 gray, and any other background is darkened.
	 */
	private Color getBackgroundColor() {
		if (this.isEnabled()) {
			if (this.pressed) {
				if (pressedBackground != null) {
					return pressedBackground;
				} else if (normalBackground.equals(Color.WHITE)) {
					return new Color(250, 250, 250);
				}

				return ColorUtil.darken(normalBackground);
			}
			return this.normalBackground;
		}
		return ThemeColors.SEPARATOR_GRAY;
	}

	private Color getForegroundColor() {
		if (this.isEnabled()) {
			// When pressed, the text is brightened twice, but only if neither the text nor the
			// background is white. Otherwise the normal text color is kept.
			if (pressed && !normalForeground.equals(Color.WHITE)
					&& !normalBackground.equals(Color.WHITE)) {
				return this.normalForeground.brighter().brighter();
			} else {
				return this.normalForeground;
			}
		}
		return ThemeColors.DISABLED_GRAY;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.applyColors();
	}

	public void setBorderColor(Color colorB) {
		// On a white background the etched border uses white highlights with the given shadow.
		// Otherwise it uses the given color with a darker shade of it.
		if (normalBackground != null && normalBackground.equals(Color.WHITE)) {
			this.setBorder(BorderFactory.createEtchedBorder(Color.white, colorB));
		} else {
			this.setBorder(BorderFactory.createEtchedBorder(colorB,
					colorB.darker()));
		}
	}

	private Color pickBorderColor(Color textColor) {
		// Bright text gets the mid-gray focus rectangle, and dark text gets the light gray one.
		return ColorUtil.isBright(textColor) ? MID_GRAY : LIGHT_GRAY;
	}
}
