/*
 * Combo popup whose width comes from the renderer's preferred width rather than the combo's width;
 * the position and height come from the base class.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.form.StyledComboPopup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComboBox;

class RendererWidthPopup extends StyledComboPopup
{
	public RendererWidthPopup(JComboBox comboBox)
	{
		super(comboBox);
	}

	@Override
	protected Rectangle computePopupBounds(int px, int py, int pw, int ph)
	{
		// popup width follows the preferred width of the renderer's component
		int width = 200;
		// The width of 200 applies when there is no combo or no renderer. The incoming width pw is
		// never used.
		if (comboBox != null && comboBox.getRenderer() != null)
		{
			int WIDTH = 1;
			// Called with a null list and value and index 1, a ListItemRenderer hands this to its
			// panel delegate. That delegate returns itself unchanged for a null list, so the width
			// is the panel's current preferred width.
			Component component = comboBox.getRenderer().getListCellRendererComponent(null, null, WIDTH, false, false);
			Dimension d = component.getPreferredSize();
			width = d.width;
		}

		return super.computePopupBounds(px, py, width, ph);
	}
}
