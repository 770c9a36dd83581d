/*
 * Base for pricers bound to one Position2 and one set of pricing inputs. release clears both, so
 * subclasses read them through the getters and treat null as released; refresh is the subclass
 * hook that recomputes.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;

abstract class PricerBase extends LifecycleObject {
	
	private Position2 node;
	
	private PricingInputs params;
	
	public PricerBase(final Position2 node, final PricingInputs params) {
		super();
		
		this.node = node;
		this.params = params;
	}
	
	@Override
	public void release() {
		if (isReleased2())
			return;
		
		this.node = null;
		this.params = null;
		
		super.release();
	}

	public Position2 getNode() { return this.node; }
	
	public PricingInputs getParams() { return this.params; }
	
	public abstract void refresh();
}
