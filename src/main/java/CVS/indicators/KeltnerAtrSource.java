/*
 * Exposes the owning Keltner channel's per-point cached true range, computeSource2, as a
 * ValueFunction; the owner must be non-null.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class KeltnerAtrSource implements ValueFunction {

	final KeltnerChannel owner;

	KeltnerAtrSource(KeltnerChannel owner) {

		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object xValue) {

		return owner.computeSource2(xValue);
	}

}
