package CVS.algo.table;

import CVS.ComponentsV2.ClockLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.effects.PixelSprite;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * A button panel showing either a text label or an icon.
 * @see CVS.ComponentsV2.ComponentPanel
 */
@SuppressWarnings("serial")
public class ActionButton extends ComponentPanel {

	private static Composite transparency;	
	static {
		// One 40% SRC_OVER composite is shared by all buttons for the hover and disabled overlays.
		transparency = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
	}
	
	/**
	 * The button text (its label is a component)
	 */
	protected ClockLabel label;
	/**
	 * The hover state for the button.  
	 * If true, a translucent white overlay is painted over the button.
	 */
	private boolean hovered;
	
	/**
	 * The picture of the button
	 */
	private PixelSprite icon;
	
	
	public ActionButton(Color fg, Color bg, String text) {
		initWithLabel(fg, bg, text);
	}
	
	public ActionButton(Color fg, Color bg, PixelSprite image) {
		initWithIcon(fg, bg, image);
	}
	
	/**
	 * @see CVS.ComponentsV2.ComponentPanel#dispose()
	 */
	@Override
	public void dispose() {
		if(canClose())
			return;
		
		super.dispose();
		
		if (label != null) {
			label.removeAll();
		}
		
		icon = null;
		removeAll();
	}
	
	private void initWithLabel(Color fg, Color bg, String text) {
		label = new ClockLabel(text);
		label.setForeground(fg);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(label);
		add(Box.createHorizontalGlue());
		
		setBackground(bg);
		setBorder(BorderFactory.createLineBorder(ColorUtil.borderColorFor(bg)));
		
		// The size is fixed from the content here and recomputed only when the font changes.
		setSize2(computeSize());
	}
	
	private void initWithIcon(Color fg, Color bg, PixelSprite image) {
		icon = image;
		
		setForeground(fg);
		setBackground(bg);
		setBorder(BorderFactory.createLineBorder(ColorUtil.borderColorFor(bg)));
		
		setSize2(computeSize());
	}
	
	/**
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	@Override
	public void setFont(Font font) {
		if (font == null) return;
		// Family, size and style are compared, so a font matching all three is ignored.
		if (isSameFont(font)) return;
		
		try {
			// Update the button's font
			super.setFont(font);
			// Update the font in the label
			if (label != null) {
				label.setFont(font);
			}
			// Size might have changed so notify
			setSize2(computeSize());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - Action Buttons - Update font");
		}
	}
	
	private boolean isSameFont(Font font) {
		Font buttonFont = getFont();
		if (buttonFont != null && buttonFont.getSize() == font.getSize() && buttonFont.getStyle() == font.getStyle()
				&& buttonFont.getFamily().equals(font.getFamily())) {
			return true;
		}
		return false;
	}
	

	private Dimension computeSize() {
		// Example: text 60 px wide with ascent plus descent of 14 gives 68 x 22. Empty content
		// keeps the 50 x 20 minimum.
		final int minimum = 20;
		Dimension d = new Dimension(50, minimum);

		try {
			ClockLabel label = this.label;
			if (label != null) {
				String s = label.getText();
				// Retrieve font's metric and compute label's width and height
				FontMetrics fm = getFontMetrics(label.getFont());
				int w = fm.stringWidth(s);
				int h = fm.getAscent() + fm.getDescent();
				// Button's size is determined from label actual size and some margins
				d.setSize(
						Math.max(50, 4 + 4 + w),
						Math.max(minimum, 4 + 4 + h)
				);
			} else if (icon != null) {
				// An icon gives a square sized by its larger side plus 8, at least 20. Example: a
				// 10 x 30 icon gives 38 x 38.
				int a = Math.max(Math.max(minimum, 4 + 4 + icon.getWidth()), Math.max(minimum, 4 + 4 + icon.getHeight()));
				d.setSize(a, a);
			}
		} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "ALGO - Action Buttons - Determine preferred size");
		}
		
		return d;
	}

	public boolean isHovered() {
		return hovered;
	}
	
	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}
	
	/**
	 * @see #computeSize()
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The overlay is painted after the icon, so the icon is tinted too. Hovered wins over
		// disabled.
		paintIcon(g, icon);

		try {
			if (hovered) {
				paintBackground(g, Color.WHITE);
			} else if (!isEnabled()) {
				paintBackground(g, Color.LIGHT_GRAY);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - Paint button background");
		}	
	}
	
	private void paintBackground(Graphics graphics, Color color) {
		try {
			Graphics2D gfx = (Graphics2D)graphics;
			Composite saved = gfx.getComposite();
			gfx.setComposite(transparency);
			graphics.setColor(color);
			Insets insets = getInsets();
			graphics.fillRect(
					insets.left, insets.top,
					getWidth() - insets.left - insets.right,
					getHeight() - insets.top - insets.bottom
			);
			// The composite is restored so later painting on this Graphics is not translucent.
			gfx.setComposite(saved);		
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - Paint button transparency");
		}
	}
	
	private void paintIcon(Graphics g, PixelSprite image) {
		if (image == null) return;
		
		int w = getWidth();
		int h = getHeight();
		image.setLocation(
				(w - image.getWidth()) >> 1,
				(h - image.getHeight()) >> 1
		);
		
		image.setColor(this.getForeground());
		image.draw(g);
	}
	
}
