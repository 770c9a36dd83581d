/*
 * Draws an optional cancel-order icon, vertically centered at the left edge of a cell, and
 * remembers where it drew it so clicks can be hit-tested with contains. Visibility comes from a
 * market-depth preference read in updateVisibility, so nothing is drawn until that has run with
 * the option on. When hidden, the stored bounds become an empty rectangle at the origin.
 */
package CVS.ladder.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

public class CancelButtonRenderer extends LifecycleObject {
	/**
	 * A shared 40%-opaque source-over composite, used only for the outline ring.
	 */
	private static final AlphaComposite CANCEL_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4F);
	private boolean visible = false;
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		super.release();
	}

	public boolean isVisible() {
		return visible;
	}

	public void updateVisibility(MarketDepthPreferences settings) {
		visible = settings.getBoolean("Show Cancel Button in Orders Column");
	}

	/**
	 * Centering uses the height only: a 16-pixel icon in a 20-pixel cell gets buttonY = (20 - 16)
	 * / 2 = 2.
	 */
	public void paintCancelButton(Graphics graphics, int left, int top, int width, int height) {
		try {
			int buttonX = 0;
			int buttonY = 0;
			int buttonWidth = 0;
			int buttonHeight = 0;

			if (visible) {
				ImageIcon icon = IconLoader.loadIcon("Cancel Order");

				buttonWidth = icon.getIconWidth();
				buttonHeight = icon.getIconHeight();
				buttonX = 0;
				buttonY = (height - buttonHeight) / 2;

				// Draws the icon one pixel right and down, so the oval drawn next at the unshifted
				// position frames it.
				graphics.drawImage(icon.getImage(), buttonX + 1, buttonY + 1, null);

				Graphics2D g2 = (Graphics2D) graphics;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Saving and restoring the composite and resetting antialiasing keep these
				// settings from leaking into later painting on the same Graphics.
				Composite old = g2.getComposite();
				g2.setComposite(CANCEL_COMPOSITE);
				graphics.setColor(Color.BLACK);
				graphics.drawOval(buttonX, buttonY, buttonWidth, buttonHeight);
				g2.setComposite(old);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}

			// Refreshed on every paint, so contains reflects the most recent paint.
			bounds.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
		} catch (Throwable e) {
			// A painting failure is reported rather than thrown; if it happens before the update
			// above, the bounds keep their previous value.
			ErrorReporter.report(e, getClass(), "PL - paint cancel button");
		}
	}

	public boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	/**
	 * Returns the internal rectangle itself, so changes a caller makes to it also change later hit
	 * tests.
	 */
	public Rectangle getBounds() {
		return bounds;
	}
}
