/*
 * Turns a signed strike and a price symbol into a map key with a padded text label, a parsed
 * numeric value and a display string; equality and hashing depend on the strike alone.
 */
package CVS.options.chain;

import CVS.contract.PriceCodec;

/**
 * 	strike-price map-key used in the option-chain monitor. 
 *
 */
public class ContractKey {	
	private char symbol;
	private long strike;
	private double numericKey;
	private String strikeText;
	private String label;
	private String displayKey;
	private int hashValue;
	private boolean hashCached;

	public ContractKey(char symbol, long strike) {
		super();
		this.symbol = symbol;
		this.strike = strike;
		this.strikeText = String.valueOf(Math.abs(strike));
		// Left-pads the absolute strike to seven digits, and keeps only the first seven when it is
		// longer: 42 becomes 0000042 and 12345678 becomes 1234567, while the sign is appended at
		// the label's end.
		while (strikeText.length() < 7) {
			this.strikeText = "0" + this.strikeText;
		}
		if (this.strikeText.length() > 7) {
			this.strikeText = strikeText.substring(0, 7);
		}
		this.label = symbol + " " + this.strikeText;
		this.label += (strike < 0) ? "-" : "+";
		this.numericKey = PriceCodec.parsePrice(label);
		this.displayKey = PriceCodec.formatValue(symbol, numericKey);
	}

	public long getStrike() {
		return strike;
	}

	public double getNumericKey() {
		return numericKey;
	}

	public String getDisplayKey() {
		return displayKey;
	}

	@Override
	public boolean equals(Object obj) {
		// A null or non-ContractKey argument throws inside the try and yields false.
		try {
			ContractKey k = (ContractKey) obj;
			return strike == k.getStrike();
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		if (this.hashCached == false) {
			int prime = 31;
			int result = 1;			
			this.hashValue = prime * result + Long.hashCode(this.strike);
			this.hashCached = true;
		}
		return hashValue;
	}

}
