/*
 * Styled combo box UI that swaps in a RendererWidthPopup, so the popup width follows the
 * renderer's preferred width.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.form.StyledComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

class CustomPopupUI extends StyledComboBoxUI
{
	@Override
	protected ComboPopup createPopup()
	{
        return new RendererWidthPopup(comboBox);
	}
}
