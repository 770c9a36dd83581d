/*
 * Holds a ProductType.DERIVATIVE_DL quote with a DerivativeSide, an integer quantity, a settlement
 * date, a code and a name, all fixed at construction and exposed through plain getters; unlike the
 * strike-based classes here it has no converted numeric value.
 */
package CVS.derivatives2;

public class DlDerivative extends StrikeQuote{

	//--------------------------------------------------------------------------------

	private DerivativeSide underlying;
	/**
	 * Stored and returned as given; the constructor applies no range check.
	 */
	private int quantity;
	private SettlementDate settlementDate;
	private String code;
	private String name;

	//--------------------------------------------------------------------------------

	DlDerivative( DerivativeSymbol symbol, Contract contract, DerivativeSide uid, int quantity, SettlementDate settlementDate, String code, String name ){
		super( symbol, contract );
		// The uid argument is stored in the field named underlying, which getSide returns.
		underlying = uid;
		this.quantity = quantity;
		this.settlementDate = settlementDate;
		this.code = code;
		this.name = name;
	}

	//--------------------------------------------------------------------------------

	@Override
	public ProductType getLegs(){
		return ProductType.DERIVATIVE_DL;
	}

	public DerivativeSide getSide(){
		return underlying;
	}

	public int getQuantity(){
		return quantity;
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
