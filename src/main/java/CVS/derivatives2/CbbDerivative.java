/*
 * Holds one derivative quote of type ProductType.DERIVATIVE_CBB on a Contract, with exercise
 * style, option type, integer strike and expiry codes, settlement date, code and name, all set
 * once by the package-private constructor. The strike and expiry doubles start as NaN and are
 * filled from their codes by the inherited mantissaToStrike on first read, then cached.
 * formatStrike formats the cached strike using the price symbol of getDerivative().
 */
package CVS.derivatives2;

import CVS.contract.PriceCodec;

public class CbbDerivative extends StrikeQuote{

	//--------------------------------------------------------------------------------

	private ExerciseStyle2 exerciseStyle;
	private OptionType optionType;
	private int strikeCode;
	/**
	 * Converted value of strikeCode; NaN means not converted yet.
	 */
	private double strike;
	private int expiryCode;
	private double expiry;
	private SettlementDate settlementDate;
	private String code;
	private String name;

	//--------------------------------------------------------------------------------

	CbbDerivative( DerivativeSymbol symbol, Contract contract, ExerciseStyle2 exerciseStyle, OptionType optionType, int strikeCode, int expiryCode, SettlementDate settlementDate, String code, String name ){
		super( symbol, contract );
		this.exerciseStyle = exerciseStyle;
		this.optionType = optionType;
		this.strikeCode = strikeCode;
		this.expiryCode = expiryCode;
		this.settlementDate = settlementDate;
		this.code = code;
		this.name = name;
		// NaN marks both doubles as unconverted, so the first getStrike or loadPriceRecord call
		// does the conversion.
		strike = Double.NaN;
		expiry = Double.NaN;
	}

	//--------------------------------------------------------------------------------

	@Override
	public ProductType getLegs(){
		return ProductType.DERIVATIVE_CBB;
	}

	public ExerciseStyle2 getExerciseStyle(){
		return exerciseStyle;
	}

	public OptionType getOptionType(){
		return optionType;
	}

	public int getStrikeCode(){
		return strikeCode;
	}

	public double getStrike(){
		// Converts once and caches; if mantissaToStrike itself returns NaN, this test stays true
		// and the conversion runs again on every call.
		if( Double.isNaN( strike ) ){
			strike = mantissaToStrike( strikeCode );
		}
		return strike;
	}

	public String formatStrike(){
		// Uses getStrike rather than the field so the value is converted before formatting.
		return PriceCodec.formatValue( getDerivative().getPriceSymbol(), getStrike() );
	}

	public int getExpiryCode(){
		return expiryCode;
	}

	public double loadPriceRecord(){
		if( Double.isNaN( expiry ) ){
			// The expiry code goes through mantissaToStrike, the same conversion as the strike,
			// and is cached in expiry.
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
