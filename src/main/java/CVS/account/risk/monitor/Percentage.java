/*
 * Percentage value for alert data that formats itself with two decimals and a percent sign, shows
 * NaN as a single space, and compares through the shared decimal comparator. Its text and hash are
 * cached, and setValue clears both. parse reverses toString, accepting the number with or without
 * a trailing percent sign.
 */
package CVS.account.risk.monitor;

import CVS.util.ErrorReporter;
import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.OperatorEvaluator;

class Percentage implements EvaluatorProvider {
	private static final Percentage EMPTY=new Percentage();
	private double value;
	private String text;
	/**
	 * Integer.MAX_VALUE marks the hash as not yet computed.
	 */
	private int cachedHash=Integer.MAX_VALUE;
	
	public Percentage(final Percentage clone) {
		if(clone!=null) {
			value=clone.value;
			text=clone.text;
			cachedHash=clone.cachedHash;
		} else resetToNaN();
	}
	
	public Percentage(final double value) {
		this.value=value;
	}
	
	public Percentage() {
		resetToNaN();
	}

	private void resetToNaN() {
		value=Double.NaN;
	}

	public double getValue() {return value;}
	
	public void setValue(final double value) {
		if(this.value==value) return;
		this.value=value;
		text=null;
		cachedHash=Integer.MAX_VALUE;
	}
	
	@Override
	public String toString() {
		// For example, 12.5 renders as "12.50%"; a NaN value renders as " ", even over cached
		// text.
		if(text==null||text.equals("")) {
			if(Double.isNaN(value)) text=" ";
			else text=String.format("%.2f%%", value);
		} else if(Double.isNaN(value)) text=" ";
		return text;
	}
	
	@Override
	public int hashCode() {
		if(cachedHash==Integer.MAX_VALUE) {
			final int prime=31;
			int result=1;
			final long temp=Double.doubleToLongBits(value);
			// A computed hash that happens to equal MAX_VALUE is recomputed on every call.
			cachedHash=prime*result+(int)(temp^(temp>>>32));
		}
		return cachedHash;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if(obj==null) return false;
		if(this==obj) return true;
		if(obj instanceof Percentage) {
			final Percentage other=(Percentage)obj;
			if(Double.doubleToLongBits(value)==Double.doubleToLongBits(other.value)) return true;
		} 
		return false;
	}

	@Override
	public OperatorEvaluator getEvaluator() {
		return DecimalValueComparator.getInstance();
	}
	
	public static Percentage parse(final String text) { 
		Percentage result=null;
		try {
			// Blank or empty text returns the shared EMPTY instance, whose value is NaN; null text
			// throws inside the try, is reported and yields null.
			if(" ".equals(text)||text.length()==0) return EMPTY;
			double value=Double.NaN;
			if(text.endsWith("%")) value=Double.parseDouble(text.substring(0, text.length()-1));
			else value=Double.parseDouble(text);
			// A parsed NaN, such as "NaN%", yields null rather than a Percentage.
			if(!(Double.isNaN(value))) result=new Percentage(value);
		} catch (final Throwable e) {
			ErrorReporter.report(e, Percentage.class, "ARM - parse percentage value");
		}
		return result;
	}
}
