/*
 * Wraps a contract so that two instruments are equal, and hash alike, exactly when their contracts
 * are equal, which lets SessionPool match instruments by value; it also exposes tick size,
 * currency and a notional conversion.
 */
package CVS.q.c.r.b.cache;

import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;

public class Instrument {
	private Contract contract;
	
	public Instrument(Contract contract) {
		this.contract = contract;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		
		if (object == this) return true;
		
		if (object instanceof Instrument) {
			Instrument o = (Instrument)object;
			
			return getContract().equals(o.getContract());
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getContract().hashCode();
	}
	
	/* Internal Interface */
	
	@Override
	public String toString() {
		return contract.getName();
	}
	
	public Contract getContract() {
		return contract;
	}
	
	public double getTickSize() {
		return contract.getTickSize();
	}
	
	public CurrencyCode getCurrencyInfo() {
		return contract.getCurrency().getCurrency();
	}
	
	/**
	 * Multiplies the amount by the currency amount per contract; for example, 3 at 50 per contract
	 * gives 150 in the contract's currency code.
	 */
	public Money toNotional(double amount) {
		double currencyPerContract = contract.getCurrency().getAmount();
		double notional = amount * currencyPerContract;
		
		CurrencyCode code = getCurrencyInfo();
		
		return new Money(code, notional);
	}
	
}
