package CVS.indicators;

import CVS.contract.PriceCodec;

import java.util.Objects;

/**
 * One swing point. "value" holds the bar address, not the price.
 */
class ExtremumPoint
{
	//The bar address of this swing mark.
	Object value;
	
	//Whether it is a Peak or not.
	boolean peak;
	
	private String label;
	
	public ExtremumPoint(SwinglinesIndicator owner, Object address, boolean peak, double value)
	{
		Objects.requireNonNull(owner);
		this.value=address;
		this.peak=peak;
		// The label is formatted once, from the owner's symbol, and is never updated afterwards.
		label=PriceCodec.formatValue(owner.getSymbol(), value);
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	public boolean isPeak() {
		return peak;
	}
	
	public Object getValue() {
		return value;
	}
}
