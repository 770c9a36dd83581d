/*
 * Worker thread that saves the given GeneralSettings off the caller's thread; commitChanges starts
 * one after the user turns off price confirmation.
 */
package CVS.contract;

import CVS.GeneralSettings;

import java.util.Objects;

class SaveSettingsTask extends CVS.util.WorkerThread
	{
		final GeneralSettings settings;

		SaveSettingsTask(PriceAdjustmentTracker owner, String taskName, CVS.GeneralSettings settings)
		{
			super(taskName);
			this.settings = settings;
			Objects.requireNonNull(owner);
		}

		@Override
		public void doWork()
		{
			this.settings.save();
		}
	}
