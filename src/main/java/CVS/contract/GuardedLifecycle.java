/*
 * A LifecycleObject whose release does nothing once isReleased2 reports it released.
 */
package CVS.contract;

import CVS.LifecycleObject;

class GuardedLifecycle extends LifecycleObject {

	public GuardedLifecycle() {
	}

	@Override
	public void release() {
		if (this.isReleased2())
            return;

		super.release();
	}
}
