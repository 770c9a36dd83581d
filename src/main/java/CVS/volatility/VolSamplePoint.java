/*
 * Holds one strike, an option model and an index, and asks the model for a contract's implied
 * volatility at that strike. After release the model is dropped, evaluate returns NaN and
 * getSurface returns null.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.G.greeks.OptionModel;
import CVS.G.greeks.PricingModel;

class VolSamplePoint extends LifecycleObject {

	private double strikeValue;
	private OptionModel model;
	private int index;

	public VolSamplePoint(double strikeValue, OptionModel model, int index)
	{
		super();
		this.strikeValue = strikeValue;
		this.model = model;
		this.index = index;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		model = null;
		super.release();
	}

	public double getStrikeValue() {
		return strikeValue;
	}

	public int getIndex() {
		return index;
	}

	public PricingModel getSurface()
	{
		return (model == null) ? null : model.getType();
	}

	public double evaluate(ContractDetails contract, double spotPrice, double targetDate)
	{
		// The model is read once into a local, so the null test and the call use the same
		// reference.
		OptionModel currentModel = model;
		if (currentModel == null)
			return Double.NaN;
		return currentModel.getImpliedVolatility(contract.getOptionType(),
			PriceCodec.valueFromLong(contract.getCode(), contract.getTimestamp()),
			spotPrice, targetDate, strikeValue, index);
	}

}
