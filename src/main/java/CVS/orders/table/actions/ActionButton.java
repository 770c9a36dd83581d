/*
 * Draws a small square button that shows either a centred text label or a tinted pixel sprite
 * icon. Its side is derived from the text or icon size and is recomputed when the font changes. A
 * 40% translucent wash is painted over it when it is highlighted (white) or disabled (light gray).
 */
package CVS.orders.table.actions;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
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

class ActionButton extends ComponentPanel {
	/**
	 * Shared 40% opacity source-over composite used by both overlay washes.
	 */
	private static Composite transparency = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f);

	private PixelSprite icon;
	private AutoSizeLabel label;
	private boolean highlighted;

	public ActionButton(Color textColor, Color borderColor, String text) {

		// The label must exist before computePreferredSize runs, because sizing reads its text;
		// the glue on both sides centres it.
		label = new AutoSizeLabel(text);
		label.setForeground(textColor);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(label);
		add(Box.createHorizontalGlue());

		setBackground(borderColor);
		setBorder(BorderFactory.createLineBorder(ColorUtil.deriveBorderColor(borderColor)));
		setSize2(computePreferredSize());
		highlighted = false;
	}

	public ActionButton(Color textColor, Color borderColor, PixelSprite icon) {

		// The icon is stored before sizing so computePreferredSize takes the icon branch; the
		// foreground set here later tints the sprite.
		this.icon = icon;
		setForeground(textColor);
		setBackground(borderColor);
		setBorder(BorderFactory.createLineBorder(ColorUtil.deriveBorderColor(borderColor)));
		setSize2(computePreferredSize());
		highlighted = false;
	}

	@Override
	public void setFont(Font font) {

		super.setFont(font);

		try {
			if (label != null) {
				Font currentFont = label.getFont();
				// The label font is replaced and the button re-sized only when size, style or
				// family really changes.
				if (currentFont.getSize() != font.getSize() || currentFont.getStyle() != font.getStyle() || !FontFactory.isSameFamily(currentFont, font)) {
					label.setFont(font);
					setSize2(computePreferredSize());
				}
			} else {
				// With no label this is an icon button, so it is rescaled from the font size
				// instead.
				scaleToFont(font.getSize());
			}

			revalidate();
			repaint();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - action buttons - update font");
		}
	}

	private Dimension computePreferredSize() {

		Dimension size = new Dimension(20, 20);
		try {
			AutoSizeLabel label = this.label;
			PixelSprite icon = this.icon;
			if (label != null) {
				String text = label.getText();
				FontMetrics metrics = getFontMetrics(getFont());
				int width = metrics.stringWidth(text);
				int height = metrics.getAscent() + metrics.getDescent();
				// The side is the larger of text width and text height plus 8 pixels, never below
				// 20; e.g. text 30 wide and 15 high gives max(38, 23) = 38.
				int side = Math.max(Math.max(20, width + 8), Math.max(20, height + 8));
				size.setSize(side, side);
			} else if (icon != null) {
				int side = Math.max(Math.max(20, icon.getWidth() + 8), Math.max(20, icon.getHeight() + 8));
				size.setSize(side, side);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - action buttons - determine preferred size");
		}

		return size;
	}

	public void setHighlighted(boolean highlighted) {
		// Only stores the flag; the caller must repaint for it to show.
		this.highlighted = highlighted;
	}

	@Override
	protected void paintComponent(Graphics g) {

		super.paintComponent(g);
		// Background, then icon, then overlays, so the washes tint the icon too; both washes stack
		// when highlighted and disabled.
		paintIcon(g, icon);

		try {

			if (highlighted) {
				fillTransparent(g, Color.WHITE);
			}

			if (!isEnabled()) {
				fillTransparent(g, Color.LIGHT_GRAY);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - paint button background");
		}
	}

	private void fillTransparent(Graphics g, Color color) {
		try {

			Graphics2D g2 = (Graphics2D) g;
			Composite saved = g2.getComposite();
			g2.setComposite(transparency);
			g.setColor(color);

			Insets insets = getInsets();
			// Fills only inside the border insets, leaving the border colour untouched.
			g.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);

			// Restoring the saved composite keeps later painting opaque.
			g2.setComposite(saved);

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - paint button transparency");
		}
	}

	private void paintIcon(Graphics g, PixelSprite sprite) {

		if (sprite == null) {
			return;
		}

		int w = getWidth();
		int h = getHeight();

		// Centres by halving the free space; a 40 wide button and a 16 wide sprite give x = 12.
		sprite.setLocation((w - sprite.getWidth()) >> 1, (h - sprite.getHeight()) >> 1);
		sprite.setColor(getForeground());
		sprite.draw(g);
	}

	public void scaleToFont(float fontSize) {
		// Scale grows from 14 points and never drops below 1; size 21 gives 1.5 and moveBy(33,
		// 24). Icons double from 22 points.
		float scale = Math.max(fontSize / 14, 1f);
		moveBy(Math.round(22 * scale), Math.round(16 * scale));
		if (icon != null) {
			icon.setScale(fontSize >= 22 ? 2 : 1);
		}
	}

}
