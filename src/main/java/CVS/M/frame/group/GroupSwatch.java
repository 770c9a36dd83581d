/*
 * Square panel tinted with a linked group's colour, with a light grey line border, holding the
 * group so it can be returned later.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.ComponentPanel;
import CVS.M.linked.LinkedGroup;

import java.awt.Color;

import javax.swing.BorderFactory;

class GroupSwatch extends ComponentPanel {

	private LinkedGroup group;

	public GroupSwatch(LinkedGroup group)
	{
		this.group = group;
		// The 10 by 10 arguments match the swatch square painted by GroupSelector.
		this.moveBy(10, 10);
		this.setBackground(group.getColor());
		this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
	}

	@Override
	public void dispose()
	{
		if (this.canClose())
			return;

		// The group reference is dropped on dispose, so getGroup returns null afterwards.
		this.group = null;
		super.dispose();
	}

	public LinkedGroup getGroup()
	{
		return this.group;
	}

}
