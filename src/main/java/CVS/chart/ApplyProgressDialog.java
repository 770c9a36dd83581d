package CVS.chart;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.HashMap;

/**
 * Wait dialog shown while indicators are applied; the message shows a percentage.
 */
class ApplyProgressDialog extends WaitingThread {
	public ApplyProgressDialog(final IndicatorsDialog owner) {
		super(owner, Messages.getMessage("Indicators", "Applying indicators")); //delegate the call to super
		showProgress(0);
	}
	
	public void showProgress(int percent) {
		// Fills the "percent" placeholder of the localized message, e.g. 40 gives "40".
		HashMap<String, String> params = new HashMap<String, String>(1); //substitution parameters
		params.put("percent", String.valueOf(percent)); //percent parameter
		setMessage(Messages.getMessage("Indicators", "id_apply_indicators", params)); //set/update progress message
	}
	
	@Override
	public void doWork() {
		// Polls every 500 ms until released; an interruption or any other error also ends the
		// wait.
		while(true) { //poll until released
			if(isReleased()) //receives a signal to stop
				break; //breaks the loop
			try {
				sleep(500); //sleep for 500 milliseconds (half a second)
			}
			catch(Throwable e) {
				break;
			}
		}
	}
}
