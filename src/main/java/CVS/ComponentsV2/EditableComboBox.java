/*
 * Combo box on the given model whose editor text field, when present, gets an AutoCompleteDocument
 * bound to this combo.
 */
package CVS.ComponentsV2;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;

public class EditableComboBox extends TextComboBox
{
	@SuppressWarnings("unchecked")
	public EditableComboBox(String objectName, ComboBoxModel model)
	{
		super(objectName);
		super.setModel(model);

		if (getEditor() != null)
		{
			JTextField tf = (JTextField) getEditor().getEditorComponent();

			if (tf != null)
			{
				tf.setDocument(new AutoCompleteDocument(this, tf));
			}
		}
	}
}
