/*
 * A PriceField that remembers a Contract and takes its price symbol and tick size from it. When
 * TickSizeResolver has a tick key for that contract, the tick for a price comes from the resolver,
 * per price. Otherwise the superclass tick applies.
 */
package CVS.contract;

public class ContractFieldModel extends PriceField {

	private Contract contract;

	public ContractFieldModel(String name) {
		super(name);
	}

	@Override
	public void dispose() {

		// A second dispose returns here, so super.dispose runs only once.
		if (this.isDisposed())
			return;

		super.dispose();
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// getter;
	// ---------------------------------------------------------------------------------------------------------------

	public Contract formatText() {
		// This is the getter for the stored contract and may return null;
		// ContractNumberField.getContract reads it through this method.
		return contract;
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// setter;
	// ---------------------------------------------------------------------------------------------------------------

	public void setContract(Contract o) {
		contract = o;
		// A null contract is stored, but the previously set price symbol and tick size stay in
		// place.
		if (o != null){
			setPrice(o.getPriceSymbol(), o.getTickSize());
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// tick size lookup;
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	protected double getTickFor(double price) {

		// The field is read once into a local, so the null check and the resolver calls see the
		// same contract.
		Contract contract = this.contract;
		double tickSize = super.getTickFor(price);
		TickSizeResolver resolver = TickSizeResolver.getInstance();
		// Without a contract or a resolver key, the superclass tick computed above is returned
		// unchanged.
		if (contract != null && resolver.hasTickKey(contract)) {
			tickSize = resolver.getTickSize(contract, price);
		}

		return tickSize;
	}

	// ---------------------------------------------------------------------------------------------------------------
}
