/*
 * Holds one net position with its latest Greeks and fair value, and owns the pricer that computes
 * them. The pricer is a SpreadPricer when the contract is a ContractDetails and a SimplePricer
 * otherwise. rebuildPricer creates it and setParams replaces it, and it pushes results back
 * through setGreeks, which notifies the listener. Pricer creation, replacement and release run
 * under the object's monitor, with the released flag checked again inside it.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Money;
import CVS.order.Side;
import CVS.orderentry2.NetPosition;
import CVS.pricing.columns.PositionEntry;

public class Position2 extends LifecycleObject {
	
	private PricingListener listener;
	
	private PositionEntry request;
	private NetPosition position;
	
	private PricingInputs params;

	/**
	 * Indexed by RiskFactor ordinal; every slot starts as NaN until a pricer reports.
	 */
	private double greeks[];
	private Money fairValue;
	
	private PricerBase pricer;
	
	public Position2(final PositionEntry request, final NetPosition position, final PricingInputs params, final PricingListener listener) {
		super();

		this.request = request;
		this.position = position;
		
		this.params = params;

		this.listener = listener;

		this.greeks = new double[RiskFactor.values().length];
		
		for (int i = 0; i < this.greeks.length; i++) {
			this.greeks[i] = Double.NaN;
		}
		
		// Fair value starts as zero Money built from the entry's getModel value.
		this.fairValue = new Money(request.getModel(), 0);
		
	}
	
	@Override
	public void release() {
		
		if (isReleased2()) 
			return;

		// Releasing the pricer and clearing the listener under the lock keeps them from
		// interleaving with setParams or rebuildPricer creating a pricer.
		synchronized (this) {
		if (this.pricer != null) {
			this.pricer.release();
			this.pricer = null;
		}
		
		this.listener = null;

		super.release();
		}
	}

	public PositionEntry getRequest() { return this.request; }
	public NetPosition getPosition() { return this.position; }
	public Contract getInstrument() { return this.position.getInstrument(); }
	public Side getSide() { return this.position.getSide(); }
	public int getSize() { return this.position.getOrderQuantity(); }
	public double getNotional() { return this.position.getNetValue(); }
	
	public double getGreek(final RiskFactor factor) {
		return this.greeks[factor.ordinal()];
	}
	
	public Money getFairValue() {
		return this.fairValue;
	}
	
	/**
	 * Called by pricers. vol and fair fill the VOLATILITY and FAIR slots, and the other five
	 * numbers fill the Greeks of the same name; calls after release are ignored.
	 */
	void setGreeks(final double delta, final double gamma, final double theta, final double vega, final double rho, final double vol, final double fair, 
			final Money fairValue) {
		
		if (isReleased2()) return;
		
		this.greeks[RiskFactor.DELTA.ordinal()] = delta;
		this.greeks[RiskFactor.GAMMA.ordinal()] = gamma;
		this.greeks[RiskFactor.THETA.ordinal()] = theta;
		this.greeks[RiskFactor.VEGA.ordinal()] = vega;
		this.greeks[RiskFactor.RHO.ordinal()] = rho;
		
		this.greeks[RiskFactor.VOLATILITY.ordinal()] = vol;
		this.greeks[RiskFactor.FAIR.ordinal()] = fair;
		
		this.fairValue = fairValue;
		
		// The listener is read once into a local because release can null the field meanwhile.
		final PricingListener listener = this.listener;
		
		if (listener != null)
			listener.onNodeChanged(this);
	}

	public void setParams(final PricingInputs params) {
		
		if (isReleased2()) return;
		
		// The same instance, or the same curve and side (both compared by reference) with a
		// volatility equal under Double.compare, keeps the current pricer.
		if (this.params == params) return;
		
		if (this.params.getCurve() == params.getCurve() && 
				this.params.getSide() == params.getSide() && 
				Double.compare(this.params.getVolatility(), params.getVolatility()) == 0) return;
		
		synchronized (this) {
			if (isReleased2()) return;
			
			this.params = params;
			
			// The old pricer is released before a pricer of the kind matching the contract is
			// built; that constructor queues a fresh reprice.
			if (this.pricer != null)
				this.pricer.release();
			
			if (getInstrument() instanceof ContractDetails)
				this.pricer = new SpreadPricer(this, params);
			else
				this.pricer = new SimplePricer(this, params);

		}
	}
	
	/**
	 * Swaps the position without the released check or the lock, then lets rebuildPricer create a
	 * pricer or queue a recalculation.
	 */
	public void setPosition(final NetPosition position) {
		
		this.position = position;
		
		rebuildPricer();
	}
	
	void rebuildPricer() {
		if (isReleased2()) return;
		
		synchronized (this) {
			if (isReleased2()) return;
			
			// The first call creates the pricer, whose constructor queues a full reprice; later
			// calls only queue a recalculation through refresh.
			if (this.pricer == null) {
				if (getInstrument() instanceof ContractDetails)
					this.pricer = new SpreadPricer(this, params);
				else
					this.pricer = new SimplePricer(this, params);
			}
			else
				this.pricer.refresh();
		}
	}
}
