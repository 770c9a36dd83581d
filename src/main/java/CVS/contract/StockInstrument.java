/*
 * Contract built from a Security alone that reports the STOCKS asset class, counts as special, and
 * reads its option chain from the instrument.
 */
package CVS.contract;

public class StockInstrument extends Contract {

	StockInstrument(Security abstractInstrument) {
		super(abstractInstrument, null, null);
	}

	@Override
	public AssetClass getExchange() {
		return AssetClass.STOCKS;
	}

	public Exchange2 getOptionChain() {
		// Casts the instrument to ExchangeSymbol, so a Security of any other type throws
		// ClassCastException.
		return ((ExchangeSymbol) getInstrument()).getExchange();
	}

	@Override
	public boolean isSpecial() {
		return true;
	}
}
