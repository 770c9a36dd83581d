/*
 * Keyed table of Value2 cells for one quote. Inputs bv and av are converted through the
 * UnitConverter into bsv and asv, and the counts bs and as into bss and ass, using the ratio,
 * offset and scale inherited from ConversionBase. update runs bid then ask, each value step before
 * its spread step, because the spread step reads the result that the value step just stored in
 * bidResult or askResult.
 */
package CVS.equivalents;

import java.util.Hashtable;

class ValueTable extends ConversionBase
{
	private UnitConverter converter;
	PriceFormatter formatter;
	private Hashtable values;
	
	public double bidResult;
	public double askResult;
	
	ValueTable(UnitConverter c, PriceFormatter f)
	{
		this.converter = c;
		this.formatter = f;
		this.values = new Hashtable();		
		initValues(values);
	}
	
	public void update() {
		updateBid();
		updateBidSpread(bidResult);
		
		updateAsk();
		updateAskSpread(askResult);
	}
	
	public void updateBid() {
		
		// bv must hold a Double; RoundedValue boxes its double in getValue.
		double bidVal = ((Double)((Value2)values.get("bv")).getValue()).doubleValue();
		bidResult = converter.convert(bidVal, ratio);
		((Value2)values.get("bsv")).setValue(Double.valueOf(bidResult));
	}
	
	public void updateBidSpread(double bid) {
		
		long vl = ((Long)((Value2)values.get("bs")).getValue()).longValue();
		// The four-argument call selects the long overload: offset fills its bid slot, the fresh
		// bid result becomes ratioV and scale becomes pow.
		double bssVal = converter.convert(vl, offset, bid, scale);
		((Value2)values.get("bss")).setValue(Double.valueOf(bssVal));
	}
	
	public void updateAsk() {
		
		double ask = ((Double)((Value2)values.get("av")).getValue()).doubleValue();
		askResult = converter.convert(ask, offset);
		((Value2)values.get("asv")).setValue(Double.valueOf(askResult));
	}
	
	public void updateAskSpread(double ask) {	
		
		long vl = ((Long)((Value2)values.get("as")).getValue()).longValue();
		double assVal = converter.convert(vl, offset, ask, scale);
		((Value2)values.get("ass")).setValue(Double.valueOf(assVal));
	}
	
	private void initValues(Hashtable v)
	{
		v.put("hi", new RoundedValue(this));
		v.put("lo", new RoundedValue(this));
		v.put("la", new RoundedValue(this));
		
		v.put("bs", new LongValue(this));
		v.put("as", new LongValue(this));
		
		v.put("bv", new RoundedValue(this, formatter));
		v.put("av", new RoundedValue(this, formatter));
		
		v.put("bss", new DoubleValue(this));
		v.put("ass", new DoubleValue(this));
		
		v.put("bsv", new FormattedValue(this, formatter));
		v.put("asv", new FormattedValue(this, formatter));		
	}
	
	public Value2 getValue(String key)
	{
		return (Value2)this.values.get(key);
	}
	
	public String getDisplayString(String key)
	{
		// An unknown key returns null from the Hashtable, so this throws NullPointerException.
		return ((Value2)this.values.get(key)).toDisplayString();
	}
	
	public void reset() {
	}
}
