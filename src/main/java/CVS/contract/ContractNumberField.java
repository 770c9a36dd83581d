/*
 * Pairs a PriceEditor with a ContractFieldModel. createField supplies the model, the contract
 * setter and getter pass through to it, and increment and decrement step by one resolved tick. The
 * casts depend on getField returning the field built by createField.
 */
package CVS.contract;

/**
 * Price editor bound to a contract; steps by the contract's tick size when TickSizeResolver knows it.
 */
public class ContractNumberField extends PriceEditor {

	public ContractNumberField(String name) {
		super(name);
	}

	@Override
	protected PriceField createField(String name) {
		return new ContractFieldModel(name);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// setters;
	// ---------------------------------------------------------------------------------------------------------------

	public void setContract(Contract o) {
		((ContractFieldModel) getField()).setContract(o);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// getters;
	// ---------------------------------------------------------------------------------------------------------------

	public Contract getContract() {
		return ((ContractFieldModel) getField()).formatText();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// tick size dependent spinner model increments/decrements;
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	protected double increment(double value) {
		// A NaN value is treated as 0, so on either path a step from NaN starts at zero.
		if (Double.isNaN(value))
			value = 0D;
		Contract contract = getContract();
		// With a resolver key, the value moves by exactly one contract tick through PriceTicks;
		// otherwise the superclass step applies.
		if (contract != null && TickSizeResolver.getInstance().hasTickKey(contract)) {
			return PriceTicks.addTicks(contract, value, 1);
		} else {
			return super.increment(value);
		}
	}

	@Override
	protected double decrement(double value) {
		if (Double.isNaN(value))
			value = 0D;
		// Mirrors increment, subtracting one tick instead.
		Contract contract = getContract();
		if (contract != null && TickSizeResolver.getInstance().hasTickKey(contract)) {
			return PriceTicks.subtractTicks(contract, value, 1);
		} else {
			return super.decrement(value);
		}
	}
}
