/*
 * Deferred task that rebuilds the layout of the LongEditor owned by the settings listener that
 * queued it.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

class LongEditorRefreshTask extends RunnableTask
{
	final LongEditorSettingsListener owner;

	LongEditorRefreshTask(LongEditorSettingsListener owner0)
	{
		super();
		Objects.requireNonNull(owner0);
		owner = owner0;
	}

	@Override
	public void execute()
	{
		owner.owner.rebuildLayout();
	}
}
