/*
 * Holds a ProductType.DERIVATIVE_SW quote with exercise style, option type, strike code,
 * settlement date, code and name. The first getValue call turns the strike code into a double with
 * mantissaToStrike and caches it in value. formatValue formats that double with the price symbol
 * of getDerivative().
 */
package CVS.derivatives2;

import CVS.contract.PriceCodec;

public class SwDerivative extends StrikeQuote{

	//--------------------------------------------------------------------------------

	private ExerciseStyle2 exerciseStyle;
	private OptionType optionType;
	private int strikeCode;
	/**
	 * Converted strike returned by getValue; NaN until the first conversion.
	 */
	private double value;
	private SettlementDate settlementDate;
	private String code;
	private String name;

	//--------------------------------------------------------------------------------

	SwDerivative( DerivativeSymbol symbol, Contract contract, ExerciseStyle2 exerciseStyle, OptionType optionType, int strikeCode, SettlementDate settlementDate, String code, String name ){
		super( symbol, contract );
		this.exerciseStyle = exerciseStyle;
		this.optionType = optionType;
		this.strikeCode = strikeCode;
		this.settlementDate = settlementDate;
		this.code = code;
		this.name = name;
		// NaN is the marker getValue tests to decide whether to convert.
		value = Double.NaN;
	}

	//--------------------------------------------------------------------------------

	@Override
	public ProductType getLegs(){
		return ProductType.DERIVATIVE_SW;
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

	public double getValue(){
		// Caches a numeric result; a NaN result from mantissaToStrike leaves the marker and is
		// recomputed next call.
		if( Double.isNaN( value ) ){
			value = mantissaToStrike( strikeCode );
		}
		return value;
	}

	public String formatValue(){
		// Goes through getValue so formatting never sees an unconverted NaN marker.
		return PriceCodec.formatValue( getDerivative().getPriceSymbol(), getValue() );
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
