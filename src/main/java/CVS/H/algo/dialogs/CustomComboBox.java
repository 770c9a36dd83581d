/*
 * Combo box style whose UI delegate is a CustomPopupUI, so its drop-down popup is sized by the
 * cell renderer.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.form.ComboBoxStyle;
import CVS.ComponentsV2.form.StyledComboBoxUI;

class CustomComboBox extends ComboBoxStyle
{
	@Override
	protected StyledComboBoxUI createUI()
	{
        return new CustomPopupUI();
	}
}
