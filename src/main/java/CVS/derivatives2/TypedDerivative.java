/*
 * Holds a StrikeQuote whose product type is chosen by the caller at construction instead of fixed
 * by the class, and getLegs returns that type as given.
 */
package CVS.derivatives2;

public class TypedDerivative extends StrikeQuote{

	//--------------------------------------------------------------------------------

	private ProductType derivativeType;

	//--------------------------------------------------------------------------------

	TypedDerivative( DerivativeSymbol symbol, Contract contract, ProductType derivativeType ){
		super( symbol, contract );
		// Stored without checking, so a null type makes getLegs return null.
		this.derivativeType = derivativeType;
	}

	//--------------------------------------------------------------------------------

	@Override
	public ProductType getLegs(){
		return derivativeType;
	}

	//--------------------------------------------------------------------------------
}
