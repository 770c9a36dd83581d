/*
 * Holds a ProductType.DERIVATIVE_CW quote with a strike code and settlement date, converting the
 * code to a double on first use and caching it for getStrike and formatValue.
 */
package CVS.derivatives2;

import CVS.contract.PriceCodec;

public class CwDerivative extends StrikeQuote{

	//--------------------------------------------------------------------------------

	private int strikeCode;
	/**
	 * NaN until getStrike first converts strikeCode.
	 */
	private double strike;
	private SettlementDate settlementDate;

	//--------------------------------------------------------------------------------

	CwDerivative( DerivativeSymbol symbol, Contract contract, int strikeCode, SettlementDate settlementDate ){
		super( symbol, contract );
		this.strikeCode = strikeCode;
		this.settlementDate = settlementDate;
		strike = Double.NaN;
	}

	//--------------------------------------------------------------------------------

	@Override
	public ProductType getLegs(){
		return ProductType.DERIVATIVE_CW;
	}

	public int getStrikeCode(){
		return strikeCode;
	}

	public double getStrike(){
		// Lazy conversion; a NaN result from mantissaToStrike is not cached and is recomputed on
		// later calls.
		if( Double.isNaN( strike ) ){
			strike = mantissaToStrike( strikeCode );
		}
		return strike;
	}

	public String formatValue(){
		// Formats the strike, not any price, with the derivative's price symbol.
		return PriceCodec.formatValue( getDerivative().getPriceSymbol(), getStrike() );
	}

	public SettlementDate getSettlementDate(){
		return settlementDate;
	}

	//--------------------------------------------------------------------------------
}
