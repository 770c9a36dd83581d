/*
 * Drop-down list for GroupSelector, with one HoverSwatch per linked group, stacked vertically and
 * sharing one SwatchListener. The popup owns the swatches it creates, disposes them when it is
 * disposed, and then releases the list.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ColorUtil;
import CVS.M.linked.LinkedGroup;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class GroupPopup extends PopupContent {

	private ObjectList items;
	final GroupSelector owner;

	public GroupPopup(GroupSelector owner, SwatchListener listener, ObjectListView groups) {
		super();

		this.owner = owner;

		// Filled in model order; each entry is cast to LinkedGroup, so the list must hold only
		// linked groups.
		this.items = new ObjectList(groups.size());

		for (int ix = 0; ix < groups.size(); ix++) {
			LinkedGroup g = (LinkedGroup)groups.get(ix);
			this.items.add(new HoverSwatch(owner, listener, g));
		}

		// Layout
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		for (int ix = 0; ix < this.items.size(); ix++) {
			HoverSwatch item = (HoverSwatch)this.items.get(ix);

			// The 2-pixel strut goes only between swatches, so four groups get three gaps.
			if (ix > 0) {
				this.add(Box.createVerticalStrut(2));
			}

			this.add(item);
		}

		Color background = this.getBackground();
		Color borderColor;
		// The border colour is derived from the background: lightened when the background is dark,
		// darkened otherwise, so the outline stays visible.
		if (ColorUtil.isDark(background)) {
			borderColor = ColorUtil.lighter(background);
		}
		else {
			borderColor = ColorUtil.darker(background);
		}

		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		this.onAction();
	}

	@Override
	public void dispose() {
		if (this.canClose())
			return;

		// Every swatch is disposed before the backing list is released.
		for (int ix = 0; ix < this.items.size(); ix++) {
			HoverSwatch item = (HoverSwatch)this.items.get(ix);
			item.dispose();
		}

		this.items.release();

		super.dispose();
	}

}
