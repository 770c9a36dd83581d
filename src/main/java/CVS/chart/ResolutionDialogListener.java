/*
 * onStart and onStop map to the dialog's Ok and Cancel commands, which set whether it was
 * confirmed and ask it to close.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class ResolutionDialogListener implements StartStopListener {
	final IntervalDialog dialog;
	
	ResolutionDialogListener(IntervalDialog dialog){
		this.dialog = Objects.requireNonNull(dialog);
	}
	
	@Override
	public void onStart() {
		this.dialog.onCommand("Ok");
		
	}

	@Override
	public void onStop() {
		this.dialog.onCommand("Cancel");
	}

}
