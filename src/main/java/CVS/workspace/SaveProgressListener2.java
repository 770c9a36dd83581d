package CVS.workspace;

import CVS.ComponentsV2.listener.ProgressListener;
import CVS.i18n.Messages;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Turns indicator save progress into the task's waiting message. val is a fraction: 0.12345 shows
 * as 12.35 after half-up rounding to two places.
 */
class SaveProgressListener2 implements ProgressListener {
    // Save task displaying a waiting bar.
    final SaveSettingsTask task;

    /**
	 * Initializes the listener for a given task.
	 * 
	 * @param task
	 *            to update.
	 */
    SaveProgressListener2(SaveSettingsTask task) {
        this.task = task;
    }

    /**
	 * Called when the action is completed.
	 */
    @Override
	public void onFinish() {
        // Yes, nothing.
    }

    /**
	 * Called at the beginning of the job.
	 */
    @Override
	public void onStart() {
        // Yes, nothing.
    }

    /**
	 * Change the task message.
	 */
    @Override
	public void onProgress(double val, String data) {
        // Get the 2 digits precision.
        BigDecimal percent = new BigDecimal(val * 100)
                .setScale(2, RoundingMode.HALF_UP);
        // Update the message.
        task.setMessage(Messages.getMessage("General", "saving_message") + ": " + Messages.getMessage("General", "Indicator Builder") + " "
                + percent + "%");
    }
}
