/*
 * Repeats a scroll step while a button stays pressed. Each pass of the loop posts the same
 * ScrollStepTask through ThreadSupport.invokeLater and then sleeps 300 ms, until the button calls
 * markFinished.
 */
package CVS.ComponentsV2.scroll;

import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.util.WorkerThread;

import java.util.Objects;

class ScrollThread extends WorkerThread {
	
	private ScrollStepTask task;
	
	final ScrollButton button;

	public ScrollThread(ScrollButton button) {
		super();
		
		Objects.requireNonNull(button);
		this.button = button;
		
		this.task = new ScrollStepTask(this);
	}

	@Override
	public void markFinished() {
		// Repeated stop calls from the button are ignored.
		if(isFinished()) return;
		super.markFinished();
	}

	@Override
	public void doWork() {
		try {
			ScrollStepTask r = this.task;

			//	Repeat the scroll step until stopped
			while(!isFinished()) {
				ThreadSupport.invokeLater(r);
				Thread.sleep(300);
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll button - scroll thread");
		}
	}

}
