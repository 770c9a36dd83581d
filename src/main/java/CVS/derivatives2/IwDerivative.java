/*
 * Holds a ProductType.DERIVATIVE_IW quote with exercise style, strike and expiry codes, settlement
 * date, code and name. Both codes are converted by mantissaToStrike on first read and cached in
 * strike and expiry. formatRange joins the two converted values, strike first, each formatted with
 * the price symbol of getDerivative().
 */
package CVS.derivatives2;

import CVS.contract.PriceCodec;

public class IwDerivative extends StrikeQuote{

	//--------------------------------------------------------------------------------

	private ExerciseStyle2 exerciseStyle;
	private int strikeCode;
	private int expiryCode;
	/**
	 * Both doubles start as NaN, meaning not yet converted from their codes.
	 */
	private double strike;
	private double expiry;
	private SettlementDate settlementDate;
	private String code;
	private String name;

	//--------------------------------------------------------------------------------

	IwDerivative( DerivativeSymbol symbol, Contract contract, ExerciseStyle2 exerciseStyle, int strikeCode, int expiryCode, SettlementDate settlementDate, String code, String name ){
		super( symbol, contract );
		this.exerciseStyle = exerciseStyle;
		this.strikeCode = strikeCode;
		this.expiryCode = expiryCode;
		this.settlementDate = settlementDate;
		this.code = code;
		this.name = name;
		strike = Double.NaN;
		expiry = Double.NaN;
	}

	//--------------------------------------------------------------------------------

	@Override
	public ProductType getLegs(){
		return ProductType.DERIVATIVE_IW;
	}

	public ExerciseStyle2 getExerciseStyle(){
		return exerciseStyle;
	}

	public int getStrikeCode(){
		return strikeCode;
	}

	public String formatRange(){
		// The strike is the first, or min, end of the range and the value from the expiry code the
		// second; for example, values 10 and 20 give the formatted 10, then " : ", then the
		// formatted 20.
		double min = getStrike();
		double max = loadPriceRecord();
		return PriceCodec.formatValue( getDerivative().getPriceSymbol(), min ) + " : " + PriceCodec.formatValue( getDerivative().getPriceSymbol(), max );
	}

	public double getStrike(){
		// Converts once; a NaN result is not cached and the conversion repeats next time.
		if( Double.isNaN( strike ) ){
			strike = mantissaToStrike( strikeCode );
		}
		return strike;
	}

	public int getExpiryCode(){
		return expiryCode;
	}

	public double loadPriceRecord(){
		// Converts expiryCode with the same mantissaToStrike call as the strike and caches it.
		if( Double.isNaN( expiry ) ){
			expiry = mantissaToStrike( expiryCode );
		}
		return expiry;
	}

	public SettlementDate getSettlementDate(){
		return settlementDate;
	}

	public String getCode(){
		return code;
	}

	public String getIssuerName(){
		return name;
	}

	//--------------------------------------------------------------------------------
}
