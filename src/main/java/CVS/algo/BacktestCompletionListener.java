/*
 * Registers on the session's progress source when built and ignores progress updates. When the
 * source reports it has finished, it asks the algo manager to stop that session. Release
 * unregisters it and drops the session.
 */
package CVS.algo;

import CVS.LifecycleObject;

/**
 * - stops the backtest session once its progress source reports completion
 */
class BacktestCompletionListener
	extends LifecycleObject
	implements ProgressListener {
	
	private AlgoSession session;

	public BacktestCompletionListener(AlgoSession session) {
		this.session=session;
		ProgressSource p=this.session.getProgress();
		p.addListener(this);
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		ProgressSource p=session.getProgress();
		p.removeListener(this);
		session=null;
		super.release();
	}

	@Override
	public void onProgress(float progress) {}

	@Override
	public void onFinished() {
		AlgoManager manager=AlgoManager.getInstance();
		manager.stopBacktest(session);
	}

}
