/*
 * Turns save progress into a message on the SaveSettingsTask; the start and finish events are
 * ignored.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.ProgressListener;
import CVS.i18n.Messages;

import java.math.BigDecimal;
import java.math.RoundingMode;

class SaveProgressListener implements ProgressListener {

	final SaveSettingsTask saver;

	SaveProgressListener(SaveSettingsTask saver) {
		this.saver=saver;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onFinish() {

		
	}

	@Override
	public void onProgress(double percent, String message) {
		// percent is a fraction, so 0.4567 becomes 45.67 after HALF_UP rounding to two decimal
		// places.
		BigDecimal bd=new BigDecimal(percent*100).setScale(2,RoundingMode.HALF_UP);
		StringBuilder sb=new StringBuilder();
		sb.append(Messages.getMessage("General", "saving_message"));
		sb.append(": ");
		sb.append(Messages.getMessage("General", "Indicator Builder"));
		sb.append(" ");
		sb.append(bd);
		sb.append("%");
		
		saver.setMessage(sb.toString());
	}

}
