/*
 * Rebuilds the dialog's value editor when the field combo's selection changes. It looks up the
 * selected field's ValueType through the filter manager, asks that type for a fresh editor, and
 * redraws the value row.
 */
package CVS.G.f.a.filtereditor;

import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboItemListener implements ItemListener
{
	final FilterManager provider;
	final ConditionEditorDialog dialog;

	ComboItemListener(ConditionEditorDialog dialog, FilterManager provider)
	{
		this.provider = provider;
		this.dialog = dialog;
	}
	
	@Override
	public void itemStateChanged(ItemEvent arg0)
	{
		String sel = (String)dialog.fieldSelector.getSelectedItem();
		ValueType t = provider!=null ? provider.getAttributes().getFilterType(sel) : null;
		// A JComboBox fires this for both the deselected and the selected item, so one change can
		// build the editor twice.
		dialog.valueEditor = t!=null ? t.createEditor() : null;
		dialog.refreshValueRow();
	}
}
