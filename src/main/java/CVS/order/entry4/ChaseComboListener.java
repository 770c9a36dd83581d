/*
 * Enables the stop-limit offset field of a chase order editor only while the order type combo
 * holds STWL, reacting to any object value change.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.order.OrderType;
import CVS.accounts.combo.EnumKey;

/**
 * Listen to stop order type changes to update field content.
 */
class ChaseComboListener implements ValueListener
{
	ChaseComboListener(ChaseOrderEditor parent)
	{
		super();
		this.editor = parent;
	}

	@Override
	public void putBoolean(String name, boolean value)
	{
	}

	@Override
	public void putObject(String name, Object value)
	{
		// The event's name and value are not used; the combo is read directly, so the result
		// matches its current selection.
		EnumKey type = (EnumKey)editor.orderTypeCombo.getSelectedItem();
		boolean stwlSelected = type.getValue() == OrderType.STWL;
		editor.stwlOffsetField.setEnabled(stwlSelected);
	}

	@Override
	public void putString(String name, String value)
	{
	}

	final ChaseOrderEditor editor;
}
