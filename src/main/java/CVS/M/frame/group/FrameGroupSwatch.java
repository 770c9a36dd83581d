/*
 * Fixed square panel filled with a colour source's colour and framed in light grey. It keeps the
 * source so that subclasses such as FrameGroupItem can report it.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;

import javax.swing.BorderFactory;

class FrameGroupSwatch extends ComponentPanel {

	private ColorSource group;

	public FrameGroupSwatch(ColorSource group) {
		this.group = group;
		// Same 10 by 10 arguments for every swatch, matching the square drawn by
		// FrameGroupSelector.
		this.moveBy(10, 10);
		this.setBackground(group.getColor());
		this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	}

	@Override
	public void dispose() {
		if (this.canClose())
			return;

		// After dispose, getGroup returns null.
		this.group = null;
		super.dispose();
	}

	public ColorSource getGroup() {
		return this.group;
	}

}
