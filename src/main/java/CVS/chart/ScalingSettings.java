/*
 * Holds axis scaling options: an auto-resize flag, absolute limits that are NaN when unset, and
 * relative limits that default to 0. writeSettings stores each value as an XML attribute using
 * special tokens for NaN, infinities and the extreme doubles, and readSettings parses them back.
 * Invalid absolute limits force auto-resize on. release and reset restore the same defaults, and
 * clone and copyFrom copy all five fields.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class ScalingSettings extends LifecycleObject {
	
	private boolean autoResize = true;
	
	/**
	 * NaN marks an absolute limit as unset.
	 */
	private double absoluteMin = Double.NaN;
	
	private double absoluteMax = Double.NaN;
	
	private double relativeMin = 0.;
	
	private double relativeMax = 0.;
	
	
	
	/**
	 * Empty constructor.
	 */
	public ScalingSettings() {
		super();
	}
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		// Returning early keeps a second release from resetting fields or calling the parent
		// again.
		if (isReleased2())
			return;
		
		autoResize = true;
		absoluteMin = Double.NaN;
		absoluteMax = Double.NaN;
		relativeMin = 0.;
		relativeMax = 0.;
		
		super.release();
	}
	
	public boolean isAutoResize() {
		return autoResize;
	}
	
	public void setAutoResize(boolean autosize) {
		autoResize = autosize;
	}
	
	/**
	 * Unlike the relative limits, any value is accepted here, including NaN and infinities.
	 */
	public void setAbsoluteLimits(double min, double max) {
		absoluteMin = min;
		absoluteMax = max;
	}
	
	public double getAbsoluteMin() {
		return absoluteMin;
	}
	
	public double getAbsoluteMax() {
		return absoluteMax;
	}
	
	public void setRelativeLimits(double min, double max) {
		// NaN or infinite relative limits become 0, so the stored relative limits always stay
		// finite.
		if (Double.isNaN(min) || Double.isInfinite(min))
			min = 0;
		if (Double.isNaN(max) || Double.isInfinite(max))
			max = 0;
		relativeMin = min;
		relativeMax = max;
	}
	
	public double getRelativeMin() {
		return relativeMin;
	}
	
	public double getRelativeMax() {
		return relativeMax;
	}
	
	public XmlNode toSettings() {
		// readSettings does not check the tag name, so any node carrying these attributes can be
		// read back.
		XmlNode node = new XmlNode("scallingSettings");
		writeSettings(node);
		return node;
	}
	
	protected void writeSettings(XmlNode node) {
		node.setAttribute("autoresize", String.valueOf(autoResize));
		node.setAttribute("absoluteMinLimit", formatLimit(absoluteMin));
		node.setAttribute("absoluteMaxLimit", formatLimit(absoluteMax));
		node.setAttribute("relativeMinLimit", formatLimit(relativeMin));
		node.setAttribute("relativeMaxLimit", formatLimit(relativeMax));
	}

	
	/**
	 * The tokens are the exact strings parseLimit recognises. Double.MIN_VALUE is the smallest
	 * positive double, not the most negative one, so "Min" means that tiny value.
	 */
	private String formatLimit(double limit) {
		if (Double.isNaN(limit))
			return "NaN";
		if (Double.compare(limit, Double.MAX_VALUE) == 0)
			return "Max";
		if (Double.compare(limit, Double.MIN_VALUE) == 0)
			return "Min";
		if (Double.compare(limit, Double.NEGATIVE_INFINITY) == 0)
			return "-Inf";
		if (Double.compare(limit, Double.POSITIVE_INFINITY) == 0)
			return "+Inf";
		
		return String.valueOf(limit);
	}
	
	
	/**
	 * A missing attribute makes v null, and the resulting NullPointerException is caught, so it
	 * reads as NaN just like text that cannot be parsed.
	 */
	private double parseLimit(final String v) {
		try {
			if (v.equals("NaN"))
				return Double.NaN;
			if (v.equals("Max"))
				return Double.MAX_VALUE;
			if (v.equals("Min"))
				return Double.MIN_VALUE;
			if (v.equals("-Inf"))
				return Double.NEGATIVE_INFINITY;
			if (v.equals("+Inf"))
				return Double.POSITIVE_INFINITY;
			
			return Double.parseDouble(v);
		} catch (Throwable t) {
			// unparsable values fall back to NaN
		}
		
		return Double.NaN;
	}
	
	
	public void readSettings(XmlNode data) {
		if (data == null)
			return;
		
		try {
			// Boolean.valueOf yields false for null or any text other than "true" ignoring case,
			// so a missing attribute turns auto-resize off unless the limit checks below turn it
			// back on.
			autoResize = Boolean.valueOf(data.getAttribute("autoresize"));
			absoluteMin = parseLimit(data.getAttribute("absoluteMinLimit"));
			absoluteMax = parseLimit(data.getAttribute("absoluteMaxLimit"));
			relativeMin = parseLimit(data.getAttribute("relativeMinLimit"));
			relativeMax = parseLimit(data.getAttribute("relativeMaxLimit"));
			
		} catch (Throwable t) {
			// Fields read before the failure keep their new values; only the flag is restored.
			ErrorReporter.report(t, getClass(), "load from xml");
			autoResize = true;
		}

		// For example, an absoluteMinLimit of "NaN" or "+Inf" turns auto-resize on whatever the
		// stored flag said.
		if (Double.isNaN(absoluteMin) || Double.isNaN(absoluteMax)
				|| Double.isInfinite(absoluteMin) || Double.isInfinite(absoluteMax)) {
			autoResize = true;
			
		}

		// Relative limits are forced finite only in auto-resize mode; with fixed limits they keep
		// whatever was parsed.
		if (autoResize) {
			if (Double.isNaN(relativeMin) || Double.isInfinite(relativeMin))
				relativeMin = 0.;
			if (Double.isNaN(relativeMax) || Double.isInfinite(relativeMax))
				relativeMax = 0.;
			
		} 
		
	}
	
	@Override
	public Object clone() {
		// A fresh instance filled by copyFrom is used instead of the parent's clone.
		ScalingSettings copy = new ScalingSettings();
		copy.copyFrom(this);
		return copy;
	}
	
	public void copyFrom(ScalingSettings from) {
		if (from == null)
			return;
		
		autoResize = from.isAutoResize();
		absoluteMin = from.getAbsoluteMin();
		absoluteMax = from.getAbsoluteMax();
		relativeMin = from.getRelativeMin();
		relativeMax = from.getRelativeMax();
	}
	
	/**
	 * Restores the same defaults as release but leaves the lifecycle state alone.
	 */
	public void reset() {
		autoResize = true;
		
		absoluteMin = Double.NaN;
		
		absoluteMax = Double.NaN;
		
		relativeMin = 0.;
		
		relativeMax = 0.;
		
		
	}
	
}
