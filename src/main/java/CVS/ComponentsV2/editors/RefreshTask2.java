/*
 * Deferred task that rebuilds a DateEditor's layout and reapplies its current font, reaching the
 * editor through the PreferenceListener's owner field.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask2 extends RunnableTask
{
	final PreferenceListener listener;

	RefreshTask2(PreferenceListener preferenceListener)
	{
		listener = Objects.requireNonNull(preferenceListener);
	}

	@Override
	public void execute()
	{
		// Editors with autoLayout off keep their layout; the font is reapplied after the rebuild
		// because the layout methods reset the buttons to fixed 20-pixel sizes.
		if (listener.owner.autoLayout)
		{
			listener.owner.rebuildLayout();
			listener.owner.updateFont(listener.owner.currentFont);
		}
	}
}
