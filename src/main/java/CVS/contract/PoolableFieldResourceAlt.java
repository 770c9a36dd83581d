/*
 * A LifecycleObject that skips the superclass release when isReleased2 already reports true.
 */
package CVS.contract;

import CVS.LifecycleObject;

class PoolableFieldResourceAlt extends LifecycleObject {

	public PoolableFieldResourceAlt() {
	}

	@Override
	public void release() {
		if (this.isReleased2())
            return;

		super.release();
	}
}
