/*
 * Popup listing the distinct values of the dialog's selected field, each formatted for that
 * field's type. A chosen entry is written into the dialog's value editor as text.
 */
package CVS.G.f.a.filtereditor;

import CVS.pricing.ValueConverter;
import CVS.editor.keys.popup.CompletionItem;
import CVS.editor.keys.popup.FilterPopupBase;

import java.util.Vector;

class ValuePicker extends FilterPopupBase
{
	final ConditionEditorDialog dialog;
	
	ValuePicker(ConditionEditorDialog dialog)
	{
		// The dialog's current filter manager is handed to the base popup.
		super(dialog.conditionSource);
		this.dialog = dialog;
	}

	@Override
	public Vector createItems()
	{
		Vector v = new Vector();
		String attr = (String)dialog.fieldSelector.getSelectedItem();
		for(Object val : context.getAttributes().getDistinctValues(attr)) {
			CompletionItem ci = new CompletionItem();
			ci.value = ValueConverter.formatValue(val,context.getAttributes().getFilterType(attr));
			ci.header = false;
			v.add(ci);
		}
		return v;
	}

	@Override
	public void insertSelection(String value)
	{
		dialog.valueEditor.setText(value);
	}

	@Override
	public String deleteCharacter()
	{
		// Typing and deletion inside the popup are not handled; both return null.
		return null;
	}

	@Override
	public String typeCharacter(char ch)
	{
		return null;
	}
}
