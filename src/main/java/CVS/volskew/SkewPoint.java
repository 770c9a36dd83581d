/*
 * Holds the four volatilities for one strike; the owning series must not be null but is not
 * stored.
 */
package CVS.volskew;

import java.util.Objects;

class SkewPoint {

	double impliedCall;
	double definedCall;
	double impliedPut;
	double definedPut;

	public SkewPoint(SkewSeries2 owner, double aImpCall, double aDefCall, double aImpPut,
			double aDefPut) {
		super();

		Objects.requireNonNull(owner);
		
		impliedCall = aImpCall;
		definedCall = aDefCall;
		impliedPut = aImpPut;
		definedPut = aDefPut;

	}
}
