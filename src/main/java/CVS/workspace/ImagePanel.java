/*
 * Draws an icon once into a 300 by 170 RGB buffer filled with the panel's background colour, then
 * paints that buffer at the origin on every repaint. The buffer is built in the constructor, so
 * the colour used is the background in effect then.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Objects;

import javax.swing.ImageIcon;

class ImagePanel extends ComponentPanel {

	private BufferedImage image;
	final ContactUsDialog dialog;

	public ImagePanel(ContactUsDialog dialog, ImageIcon icon) {
		super();
		Objects.requireNonNull(dialog);
		this.dialog = dialog;

		moveBy(300, 170);
		renderIcon(icon);
	}

	private void renderIcon(ImageIcon icon) {
		image = new BufferedImage(300, 170, BufferedImage.TYPE_INT_RGB);

		Graphics g = image.createGraphics();

		Color savedColor = g.getColor();
		// The buffer has no alpha channel, so any transparent icon pixels show this fill colour.
		g.setColor(getBackground());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(savedColor);

		// The icon is drawn at the top-left corner; anything beyond 300 by 170 is clipped.
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}

} /**** END OF CLASS ****/
