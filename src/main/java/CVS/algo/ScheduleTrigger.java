/*
 * An action that disposes the runtime it was built with when run. Release clears that reference,
 * so a later run does nothing.
 */
package CVS.algo;

import CVS.LifecycleObject;

class ScheduleTrigger
	extends LifecycleObject
	implements Action2 {
	
	private AlgoRuntime runtime;
	
	public ScheduleTrigger(AlgoRuntime runtime) {
		this.runtime=runtime;
	}
	
	/**
	 * - soft release
	 */
	@Override
	public void release() {
		if (isReleased2()) return;
		
		this.runtime=null;
		super.release();
	}

	@Override
	public void run() {
		AlgoRuntime temp=runtime;
		if (temp!=null) temp.dispose();
	}

}
