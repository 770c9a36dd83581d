/*
 * Pairs the call and put quotes of one strike into a row keyed by a ContractKey; rows compare,
 * equal and hash by strike only, so a sorted list can merge a second side into an existing row.
 */
package CVS.options.chain;

import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * 
 * Represents Single row  containing both a call and a put underlying-contract for the same strike.
 * 
 */
public class StrikeRow implements Comparable {

	private QuoteModel putContract;
	private QuoteModel callContract;
	private ContractKey key;

	public StrikeRow(QuoteModel e) {
		ContractDetails oc = (ContractDetails) e.getUnderlying();
		// A blank code falls back to the price symbol of getContract2, and the key's strike is
		// taken from getTimestamp.
		char symbol = oc.getCode();
		if (symbol == ' ')
			symbol = oc.getContract2().getPriceSymbol();

		this.key = new ContractKey(symbol, oc.getTimestamp());

		if (oc.getOptionType() == OptionType.C)
			this.callContract = e;

		if (oc.getOptionType() == OptionType.P)
			this.putContract = e;

	}

	public QuoteModel getContract(OptionSide side) {
		switch (side) {
		case Call:
			return this.callContract;
		case Put:
			return this.putContract;
		default:
			return null;
		}
	}

	public ContractKey getKey() {
		return key;
	}

	public boolean hasContract(OptionSide side) {
		switch (side) {
		case Call:
			return this.callContract != null;
		case Put:
			return this.putContract != null;
		default:
			return false;
		}
	}

	public void merge(StrikeRow ce) {
		if (this.key.equals(ce.key)) {
			// Only one slot is filled per merge: when the call slot is empty the other row's call
			// is taken even if it is null, otherwise an empty put slot takes the other row's put.
			if (this.callContract == null) {
				this.callContract = ce.callContract;
			} else if (this.putContract == null) {
				this.putContract = ce.putContract;
			}
		}
	}

	/**
	 * Compares at strike level, ascending.
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof StrikeRow) {
			StrikeRow row = (StrikeRow) o;
			if (key.getStrike() < row.key.getStrike()) {
				return -1;
			} else if (key.getStrike() == row.key.getStrike()) {
				return 0;
			} else if (key.getStrike() > row.key.getStrike()) {
				return 1;
			}
		}
		// Any argument that is not a StrikeRow compares as equal.
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StrikeRow) {
			StrikeRow row = (StrikeRow) o;
			return key.equals(row.key);
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(key);
		return result;
	}
}
