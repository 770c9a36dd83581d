package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.ColorChooserPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.i18n.Messages;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;

/**
 * Editor that shows a color in a bevelled pad, with an edit button to its east that opens a pop-up
 * grid of swatches.
 */
public class ColorSwatch extends CVSEditor {
	/**
	 * Shared 50% source-over composite that SwatchPanel uses to gray out the swatch while it is
	 * disabled.
	 */
	static AlphaComposite disabledComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.50f);

	private final EditButtonFactory style;

	private ComponentPanel swatch;
	private IconItem moreButton;
	private SwatchPressListener clickListener;
	private SwatchPopup popup;
	private Color[][] swatchColors;
	/**
	 * Set by SwatchPressListener when the edit button is pressed; the "Show Swatches" branch of
	 * onAction reads it and always clears it.
	 */
	boolean pressed;

	private static int computeHeight(Font f) {
		int h = 20;
		if (f == null)
			return h;
		else
			return Math.max(h, f.getSize() + 8);
	}

	public ColorSwatch(String text) {
		this(text, null, new SwatchesButtonStyle());
	}

	public ColorSwatch(String text, Color color) {
		this(text, color, null, new SwatchesButtonStyle());
	}

	public ColorSwatch(String text, Color color, EditButtonFactory style) {
		this(text, color, null, style);
	}

	public ColorSwatch(String text, Color color, Color[][] swatches) {
		this(text, color, swatches, new SwatchesButtonStyle());
	}

	public ColorSwatch(String text, EditorTheme theme) {
		this(text, theme.getColor(), theme.getSwatches(), theme.getStyle());
	}

	/**
	 * Creates a new instance of <code>ColorSwatch</code> with initial color
	 * and swatches.
	 * 
	 * @param text
	 *            the name for the swatch
	 * @param color
	 *            the color displayed by the swatch
	 * @param swatches
	 *            the 2D array of colors for the swatch pop-up
	 * @param style
	 *            the style of pad to render with this swatch
	 */
	public ColorSwatch(String text, Color color, Color[][] swatches, EditButtonFactory style) {
		super(text);
		this.swatchColors = swatches;
		this.style = style;
		// A null color leaves the panel's default background in place.
		swatch = new SwatchPanel(this);
		if (color != null)
			swatch.setBackground(color);
		// The style must be non-null here; the button and its icon are sized from the current
		// font.
		moreButton = style.createEditButton(getFont());

		clickListener = new SwatchPressListener(this);
		// The press flag set by this listener is what onAction checks when the "Show Swatches"
		// action arrives.
		moreButton.addMouseListener(clickListener);

		moreButton.addActionListener(getActionListener());
		layoutComponents();
	}
	
	@Override
	public void destroy(){
		// Nothing is released while canClose() returns true.
		if(canClose()) return;
		if(moreButton!=null)
			moreButton.removeMouseListener(clickListener);
		clickListener = null;
		if(swatch!=null){
			swatch.destroy();
			swatch = null;
		}
		if(moreButton!=null){
			moreButton.dispose();
			moreButton = null;
		}
		swatchColors = null;
		super.destroy();
	}

	private void layoutComponents() {
		moreButton.setSize(style.getEditSize(getFont()));

		ComponentPanel swatchPad = new TransparentPanel();
		swatchPad.setBorder(BorderFactory.createLoweredBevelBorder());
		swatchPad.setLayout(new BorderLayout());
		swatchPad.add(swatch, BorderLayout.CENTER);
		swatchPad.moveBy(80, 20);

		this.setLayout(new BorderLayout());
		this.add(swatchPad, BorderLayout.CENTER);
		this.add(moreButton, BorderLayout.EAST);
	}

	// display or hide the swatches pop-up
	@Override
	protected void onAction(String cmd) {
		// After a press on the edit button a fresh pop-up is always shown; otherwise the action
		// toggles, showing one when none exists and hiding it when it does.
		if (cmd.equals("Show Swatches")) {
			if (pressed) {
				showPopup();
			} else if (popup == null) {
				showPopup();
			} else
				hidePopup();
			pressed = false;
		} else if (cmd.equals("More Colors")) {
			// The pop-up is hidden before the chooser opens so the two are not on screen together.
			hidePopup();
			Color result = ColorChooserPanel.showDialog(this, Messages
					.getMessage("General",
					"Choose The Color"), getColor());
			// A null result leaves the color unchanged and fires no action.
			if (result != null) {
				setColor(result);
				fireActions();
			}
		} else {
			super.onAction(cmd);
		}
	}

	/**
	 * Sets the color of the swatch.
	 * 
	 * @param c
	 *            the new color
	 */
	public void setColor(Color c) {
		swatch.setBackground(c);
	}

	/**
	 * Returns the current color of the swatch.
	 * 
	 * @return the current color
	 */
	public Color getColor() {
		return swatch.getBackground();
	}

	// composes and shows the pop-up
	private void showPopup() {
		// A new pop-up is built on every call, using the current font.
		popup = new SwatchPopup(this, this.swatchColors);
		popup.setFont(getFont());
		int w = popup.getPreferredSize().width;
		int h = popup.getPreferredSize().height;

		int x = 0;
		int y = 0;

		int ppx = (int) this.getSize().getWidth();
		int ppy = (int) this.getSize().getHeight();

		Rectangle b = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
		int sw = b.width;
		int sh = b.height;

		Point p = this.getLocationOnScreen();

		// Offsets are relative to this component. At screen y 700, height 20, pop-up height 100
		// and usable height 800, 820 is not below 800, so y becomes -100 and the pop-up opens
		// above.
		if (p.y + ppy + h < sh)
			y += ppy; // put pop-up below push-pad
		else
			y -= h; // put pop-up above push-pad

		// With a pop-up 150 wide and a component 60 wide, x becomes -90 and the right edges line
		// up.
		if (p.x + w > sw)
			x -= (w - ppx); // if pop-up is too wide, give it the same right
		// edge as push-pad

		popup.show(this, x, y);
	}

	/**
	 * take away the pop-up
	 * 
	 */
	final void hidePopup() {
		// Callable with no pop-up open; the reference is always cleared so the next show builds a
		// new one.
		if (popup != null)
			popup.setVisible(false);
		popup = null;
	}

	/**
	 * Sets if component is enabled or disabled
	 * 
	 * @param b
	 *            the enabled flag
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		swatch.setEnabled(b);
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// Guarded because destroy() sets these fields to null, and they are unset until the
		// constructor assigns them.
		if (swatch != null)
			swatch.setFont(f);
		if (moreButton != null){
			moreButton.setFont(f);
			// The edit icon is rebuilt so it matches the new font size.
			moreButton.setIcon(style.getEditIcon(f));
		}
	}

	/**
	 * Re-fires the actions without changing the color.
	 */
	public void refresh() {
		this.fireActions();
	}

	/**
	 * Gives the swatch a fixed size.
	 */
	public void setSwatchSize(int width, int height) {
		setFixedSize(width, height);
	}
}
