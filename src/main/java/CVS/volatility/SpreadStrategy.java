/*
 * Plain data holder for a two-leg spread: each leg has a contract, a price type, a strike and a
 * long expiry, plus a Sign2 engine field, all set and read through accessors with no checks.
 */
package CVS.volatility;

import CVS.contract.Contract;

/**
 * 
 * 策略类
 *
 */
public class SpreadStrategy extends InstrumentLeg {

	/**
	 * Fields for the first leg; the second-prefixed fields below describe the second leg the same
	 * way.
	 */
	private Contract legOne;
	private PriceType terms;
	private double strike;
	private long expiry;
	private Contract legTwo;
	private PriceType secondTerms;
	private double secondStrike;
	private long secondExpiry;
	private Sign2 engine;
	
	public Sign2 getEngine() {
		return engine;
	}
	public void setEngine(Sign2 engine) {
		this.engine = engine;
	}
	public Contract getLegOne() {
		return legOne;
	}
	public void setLegOne(Contract legOne) {
		this.legOne = legOne;
	}
	public PriceType getTerms() {
		return terms;
	}
	public void setTerms(PriceType terms) {
		this.terms = terms;
	}
	public double getStrike() {
		return strike;
	}
	/**
	 * The strike is stored as given; no range or sign rule is enforced.
	 */
	public void setStrike(double strike) {
		this.strike = strike;
	}
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}
	public Contract getLegTwo() {
		return legTwo;
	}
	public void setLegTwo(Contract legTwo) {
		this.legTwo = legTwo;
	}
	public PriceType getSecondTerms() {
		return secondTerms;
	}
	public void setSecondTerms(PriceType secondTerms) {
		this.secondTerms = secondTerms;
	}
	public double getSecondStrike() {
		return secondStrike;
	}
	public void setSecondStrike(double secondStrike) {
		this.secondStrike = secondStrike;
	}
	public void setSecondExpiry(long secondExpiry) {
		this.secondExpiry = secondExpiry;
	}
	
}
