/*
 * Keeps the breakeven offset field of a chase order editor enabled exactly when its breakeven
 * check box is selected, whichever check event fires.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Listen to check boxes to disable/enable breakeven ticks.
 */
class ChaseCheckListener implements CheckListener
{
	ChaseCheckListener(ChaseOrderEditor parent)
	{
		super();
		this.editor = parent;
	}

	@Override
	public void checkPerformed(String checkName, boolean listeningMode)
	{
		editor.breakevenOffsetField.setEnabled(editor.breakevenCheckBox.isSelected());
	}

	final ChaseOrderEditor editor;
}
