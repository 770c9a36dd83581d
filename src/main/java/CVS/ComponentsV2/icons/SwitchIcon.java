/*
 * Paints the selected radio icon: the dot icon's white circle and outline, with a tinted image
 * from IconLoader centred on top. Because the superclass constructor calls updateSize before
 * onColor is set, that first call skips the image. The image therefore stays null until a later
 * updateSize call, such as ButtonIconStyler.applyStyle(Font), so that call must come before
 * painting.
 */
package CVS.ComponentsV2.icons;

import CVS.IconLoader;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

class SwitchIcon extends AbstractDotIcon {
	private static final Color GREEN_COLOR = new Color(52, 162, 30);
	private static final Color GREY_COLOR = new Color(107, 107, 107);
	protected Image image;
	protected final Color onColor;

	SwitchIcon() {
		this(GREEN_COLOR, GREY_COLOR);
	}

	SwitchIcon(Color onColor, Color color) {
		super(color);
		this.onColor = onColor;
	}

	protected Image createSwitchImage() {
		// Scales the image to iconSize minus 2 so that it fits inside the outline; for example, an
		// iconSize of 16 loads a 14-pixel image, which is then tinted with onColor.
		return ImageTools.colorizeIcon(IconLoader.loadIconScaled("Switch ON", getIconWidth() - 2), onColor).getImage();
	}

	@Override
	int computeSize() {
		return (int) SwingUtils2.linearScale(12.0, 30.0, size) + 2;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color pencil = g.getColor();
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(Color.WHITE);
		int offsetX = (c.getWidth() - iconSize) / 2;
		int offsetY = (c.getHeight() - iconSize) / 2;
		g2.fillOval(offsetX, offsetY, iconSize, iconSize);

		g2.setColor(color);
		g2.drawOval(offsetX, offsetY, iconSize, iconSize);

		int imageOffsetX = (c.getWidth() - image.getWidth(null)) / 2;
		int imageOffsetY = (c.getHeight() - image.getHeight(null)) / 2;
		// The image is centred by its own size rather than by iconSize, then shifted 1 pixel down.
		g2.drawImage(image, imageOffsetX, imageOffsetY + 1, null);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		g.setColor(pencil);
	}

	@Override
	void updateSize(int size) {
		super.updateSize(size);
		// called from the super constructor before onColor is assigned
		if (onColor == null) {
			return;
		}
		// Rebuilt on every resize after construction, so the image always matches the current
		// iconSize.
		this.image = createSwitchImage();
	}
}
