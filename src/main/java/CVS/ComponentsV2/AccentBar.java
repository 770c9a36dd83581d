/*
 * Paints a fixed 200 by 4 pixel strip filled with the current colour of its host's style and
 * outlined in white, resizing itself to that size on each paint.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

class AccentBar extends ComponentPanel {
	/**
	 * The host whose style colour is read on every paint; it must not be null.
	 */
	final AccentBarHost owner;

	AccentBar(AccentBarHost owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void paint(Graphics gr) {
		int width = 200;
		int height = 4;

		this.setSize2(new Dimension(width, height));
		this.setOpaque(false);

		gr.setColor(owner.style.currentColor);
		gr.fillRect(0, 0, width, height);
		gr.setColor(Color.WHITE);
		// The outline is drawn at width-1 and height-1 because drawRect covers one pixel more than
		// its arguments.
		gr.drawRect(0, 0, width-1, height-1);
	}
}
