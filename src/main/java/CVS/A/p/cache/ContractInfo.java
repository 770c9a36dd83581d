package CVS.A.p.cache;

/**
 * Implementation of Contract Information.
 */
public class ContractInfo {

	private char contractType = '\u0000';

	private long expirationMillis = 0;

	private String symbol = "";

	public ContractInfo(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return this.symbol;
	}

	protected void setContractType(char t) {
		this.contractType = t;
	}

	protected void setExpirationMillis(long ms) {
		this.expirationMillis = ms;
	}

	@Override
	public String toString() {
		return "<ContractInformation " + "Symbol=\"" + this.symbol + "\" " + "ContractType=\"" + this.contractType + "\" "
				+ "ExpirationDateInMillis=\"" + this.expirationMillis + "\" " + "/>";
	}

}
