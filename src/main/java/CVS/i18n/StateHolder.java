/*
 * Records upload progress callbacks. enterState stores the state, exitState returns to IDLE
 * whatever state is passed, setProgress keeps the latest value in index, and reset does nothing.
 */
package CVS.i18n;

import CVS.crashreport.UploadProgress;
import CVS.crashreport.UploadState;

class StateHolder implements UploadProgress
{
	private UploadState	state;

	private int			index;

	StateHolder() {
		state = UploadState.IDLE;
		index = 0;
	}

	@Override
	public void enterState( UploadState state ) {
		this.state = state;
	}

	@Override
	public void exitState( UploadState state ) {
		this.state = UploadState.IDLE;
	}

	@Override
	public UploadState currentState() {
		return state;
	}

	@Override
	public void setProgress( int progress ) {
		index = progress;
	}

	@Override
	public void reset() {
	}
}
