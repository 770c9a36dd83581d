/*
 * Names the slots of Position2's Greek array; the declaration order fixes each slot's index.
 */
package CVS.q.v.positions;

public enum RiskFactor {

	DELTA,
	GAMMA,
	THETA,
	VEGA,
	RHO,
	VOLATILITY,
	FAIR;
	
	private RiskFactor() {

	}
}
