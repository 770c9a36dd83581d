package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Holds focus requests until the dialog is open. pendingState starts equal to focusState, so
 * markReady always focuses the editor.
 */
class ResolutionFocusHelper extends LifecycleObject {
	private byte focusState = 2;
	private boolean focusReady;
	private byte pendingState = focusState;
	
	final IntervalDialog dialog;

	public ResolutionFocusHelper(IntervalDialog dialog){
		this.dialog = Objects.requireNonNull(dialog);
	}
	
	@Override
	public void release() {
		if(this.isReleased2())
			return;
		super.release();
	}
	
	public void focusSlider() {
		// For asynchronous focus...
		if(focusReady) {
			this.dialog.resolutionSlider.requestFocus();
		}
		else
			this.pendingState = focusState;
	}
	
	// For asynchronous focus...
	public void markReady(){
		this.focusReady = true;
		
		// Apply a focus request made before the dialog was ready
		if (this.pendingState == focusState) {
			this.focusSlider();
		}
	}
}
