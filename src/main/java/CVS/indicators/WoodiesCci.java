package CVS.indicators;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.SeriesOptions;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.LowestLow;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.LinearRegressionForecast;
import CVS.indicators2.NormalizedDeviation;

import java.awt.Color;
import java.util.Vector;

/**
 * Oscillator panel that plots CCI and Turbo CCI, a CCI histogram, LSMA cross markers on the zero
 * line, and four horizontal levels colored by the Chop Zone and Sidewinder angles. Components are
 * looked up by these name strings throughout, so a rename must reach every comparison.
 */
public class WoodiesCci extends ColorBarStudy
{
	private static String cciName = "CCI";
	private static String turboCciName = "Turbo CCI";
	private static String chopZoneName = "Chop Zone";
	private static String belowChopZoneName = "Below CZ";
	private static String sidewinderName = "Sidewinder";
	private static String belowSidewinderName = "Below SW";
	private static String aboveLsmaName = "Above LSMA";
	private static String equalsLsmaName = "Equals LSMA";
	private static String belowLsmaName = "Below LSMA";
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private HighestHigh highestHighSource;
	private LowestLow lowestLowSource;
	// Different forms of the midpoint
	private MedianPrice hlMidSource; // (High + Low)/2
	private TypicalPrice hlcMidSource; // (High + Low + Close)/3
	private OhlcAverage hlcoMidSource; // (Open + High + Low + Close)/4
	private NormalizedDeviation cciIndicator;
	private NormalizedDeviation turboCciIndicator;
	private LinearRegressionForecast lsmaIndicator;
	private EmaIndicator angleIndicator;
	private int cciLength;
	// Used for the calculation of angle for Chop Zone.
	private double anglePivotX;
	private double anglePivotY;
	private double angleOffsetY;
	// Used for the calculation of angle for Sidewinder.
	private int sidewinderPivotX;
	private int sidewinderPivotY;
	private int sidewinderOffsetY;
	private SeriesAccessor dataSource;
	/**
	 * This single helper is the value source handed to every study created in initialize.
	 */
	private WoodiesCciSource valueHelper = new WoodiesCciSource(this);

	public WoodiesCci() {
		setGroup( IndicatorGroup.OSCILLATORS );
		setShortName("WCCI");
		setLongName("Woodies CCI");
		// Registration order sets each dataview's index: "CCI Histogram" is 2, Chop Zone 6 and
		// Sidewinder 8, the indices passed to getDataviewProperties. Reordering these calls shifts
		// them.
		addComponent(cciName, "Lines");
		addComponent(turboCciName, "Lines");
		addComponent("CCI Histogram", "color bar dataview");
		addComponent(equalsLsmaName, "Line Segments");
		addComponent(aboveLsmaName, "Line Segments");
		addComponent(belowLsmaName, "Line Segments");
		addDerivedComponent(chopZoneName, "Chop Zone Dataview");
		addDerivedComponent(belowChopZoneName, "Chop Zone Dataview");
		addDerivedComponent(sidewinderName, "Sidewinder Dataview");
		addDerivedComponent(belowSidewinderName, "Sidewinder Dataview");
		// Add a dashed line at 100.
		setComponentValue(chopZoneName, 100);
		// Add a dashed line at -100.
		setComponentValue(belowChopZoneName, -100);
		// Add a dashed line at 200.
		setComponentValue(sidewinderName, 200);
		// Add a dashed line at -200.
		setComponentValue(belowSidewinderName, -200);
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		// These strings must match the branches in selectedPrice exactly. A choice with no branch
		// yields NaN for every bar.
		Vector priceTypes = new Vector(7);
		priceTypes.addElement("Close");
		priceTypes.addElement("Open");
		priceTypes.addElement("High");
		priceTypes.addElement("Low");
		priceTypes.addElement("HL MidPoint");
		priceTypes.addElement("HLC MidPoint");
		priceTypes.addElement("HLCO MidPoint");
		// Add the parameter for selecting the data source price. The default source for price data is
		// the Close value.
		addProperty( propertyFactory.stringProperty("Price", "Close", priceTypes.elements()) );
		// Add the parameter for selecting the CCI Length.
		addProperty( propertyFactory.intProperty("CCI Length", 14, 1, 10000) );
		// Add the parameter for selecting the Turbo CCI Length.
		addProperty( propertyFactory.intProperty("Turbo CCI Length", 6, 1, 10000) );
		// Add the parameter for selecting the Length when calculating the angle for Chop Zone.
		addProperty( propertyFactory.intProperty("Angle Length", 34, 1, 10000) );
		// Add the parameter for selecting the length when computing the highest high and the lowest low.
		addProperty( propertyFactory.intProperty("Highest High/Lowest Low Length", 30, 1, 10000) );
		// Add the parameter for selecting the Length when calculating the Sidewinder angle.
		addProperty( propertyFactory.intProperty("Sidewinder Length", 25, 1, 10000) );
		addNamePart("Price");
		addNamePart("CCI Length");
		addNamePart("Turbo CCI Length");
		addNamePart("Angle Length");
		addNamePart("Highest High/Lowest Low Length");
		addNamePart("Sidewinder Length");
		// Disable the LSMA components by default.
		setVisible(aboveLsmaName, false);
		setVisible(equalsLsmaName, false);
		setVisible(belowLsmaName, false);
		// Hide by default the two lower horizontal lines.
		setVisible(belowChopZoneName, false);
		setVisible(belowSidewinderName, false);
		// Synchronize the settings of the upper and lower horizontal lines.

		linkProperty(chopZoneName, "Line Color", belowChopZoneName, "Line Color");
		linkProperty(chopZoneName, "Line Width", belowChopZoneName, "Line Width");
		linkProperty(chopZoneName, "Line Style", belowChopZoneName, "Line Style");
		linkProperty(sidewinderName, "Line Color", belowSidewinderName, "Line Color");
		linkProperty(sidewinderName, "Line Width", belowSidewinderName, "Line Width");
		linkProperty(sidewinderName, "Line Style", belowSidewinderName, "Line Style");
		// Set the color of the CCI Histogram.
		setComponentProperty("CCI Histogram", "Stick Color", Color.GREEN);
		// Set the level of the CCI Histogram.
		setComponentProperty("CCI Histogram", "Stick Level", new Double(0.0));
		// Set the default line color of the values associated with the CCI.
		setComponentProperty(cciName, "Line Color", Color.WHITE);
		// Set the default line width of the values associated with the CCI.
		setComponentProperty(cciName, "Line Width", 2);
		// Set the default line style of the values associated with the CCI.
		setComponentProperty(cciName, "Line Style", "Continuous");
		// Set the default line color of the values associated with the Turbo CCI.
		setComponentProperty(turboCciName, "Line Color", new Color(255, 153, 140));
		// Set the default line width of the values associated with the Turbo CCI.
		setComponentProperty(turboCciName, "Line Width", 2);
		// Set the default line style of the values associated with the Turbo CCI.
		setComponentProperty(turboCciName, "Line Style", "Continuous");
		// Set the default line color of the values associated with the LSMA.
		setComponentProperty(equalsLsmaName, "Line Color", Color.YELLOW);
		// Set the default line width of the values associated with the LSMA.
		setComponentProperty(equalsLsmaName, "Line Width", 1);
		// Set the default line style of the values associated with the LSMA.
		setComponentProperty(equalsLsmaName, "Line Style", "Continuous");
		// Set the default line color of the values associated with the LSMA.
		setComponentProperty(aboveLsmaName, "Line Color", Color.GREEN);
		// Set the default line width of the values associated with the LSMA.
		setComponentProperty(aboveLsmaName, "Line Width", 1);
		// Set the default line style of the values associated with the LSMA.
		setComponentProperty(aboveLsmaName, "Line Style", "Continuous");
		// Set the default line color of the values associated with the LSMA.
		setComponentProperty(belowLsmaName, "Line Color", Color.RED);
		// Set the default line width of the values associated with the LSMA.
		setComponentProperty(belowLsmaName, "Line Width", 1);
		// Set the default line style of the values associated with the LSMA.
		setComponentProperty(belowLsmaName, "Line Style", "Continuous");
		// Set the default line width of the values associated with the Chop Zone.
		setComponentProperty(chopZoneName, "Line Width", 1);
		// Set the default line style of the values associated with the Chop Zone.
		setComponentProperty(chopZoneName, "Line Style", "Interrupted");
		// Set the default line width of the values associated with Below Chop Zone.
		setComponentProperty(belowChopZoneName, "Line Width", 1);
		// Set the default line style of the values associated with Below Chop Zone.
		setComponentProperty(belowChopZoneName, "Line Style", "Interrupted");
		// Set the default line color of the values associated with the Sidewinder.
		setComponentProperty(sidewinderName, "Line Color", Color.GRAY);
		// Set the default line width of the values associated with the Sidewinder.
		setComponentProperty(sidewinderName, "Line Width", 1);
		// Set the default line style of the values associated with the Sidewinder.
		setComponentProperty(sidewinderName, "Line Style", "Interrupted");
		// Set the default line color of the values associated with Below Sidewinder.
		setComponentProperty(belowSidewinderName, "Line Color", Color.GRAY);
		// Set the default line width of the values associated with Below Sidewinder.
		setComponentProperty(belowSidewinderName, "Line Width", 1);
		// Set the default line style of the values associated with Below Sidewinder.
		setComponentProperty(belowSidewinderName, "Line Style", "Interrupted");
	}

	/**
	 * Returns NaN for any unknown component name. The CCI length is stored in a field because
	 * getBarColor reads it from there; until this method has run once, that field is 0.
	 */
	@Override
	protected double computeComponentValue(String componentName, Object timeValue) {
		double value = Double.NaN;
		// Initialize the length used for the calculation of CCI.
		this.cciLength = ( (Integer) getProperty("CCI Length").getValue()).intValue();
		// Initialize the length used for the calculation of Turbo CCI.
		Integer turboCciLength = (Integer) getProperty("Turbo CCI Length").getValue();
		// The CCI line and the histogram share one value; only the renderer differs.
		if (componentName.equals(WoodiesCci.cciName)) {
			value = cciIndicator.compute(timeValue, this.valueHelper, this.cciLength);
		}
		else if (componentName.equals(WoodiesCci.turboCciName)) {
			value = turboCciIndicator.compute(timeValue, this.valueHelper, turboCciLength.intValue());
		}
		else if (componentName.equals("CCI Histogram")) {
			value = cciIndicator.compute(timeValue, this.valueHelper, cciLength);
		}
		else if (componentName.equals(WoodiesCci.aboveLsmaName)){
			// Marker components return 0 so they sit on the zero line, and NaN to leave a gap.
			// Double.compare orders NaN above every number, so without the isNaN test a missing
			// LSMA would never count as "price above" here, and would always count as "price
			// below" in the Below LSMA branch.
			double lsma = lsmaIndicator.compute(timeValue, this.valueHelper, this.cciLength);
			if (!Double.isNaN(lsma) && Double.compare(selectedPrice(timeValue) , lsma) > 0)
				value = 0;
			else
				value = Double.NaN;
		}
		else if (componentName.equals(WoodiesCci.equalsLsmaName)) {
			// Marks a bar whose price is on one side of the LSMA while at least one neighbour is
			// not on that same side. A bar exactly on the LSMA is never marked.
			double lsma = lsmaIndicator.compute(timeValue, this.valueHelper, this.cciLength);
			value = Double.NaN;
			if (!Double.isNaN(lsma)) {
				// Both neighbours are required, so the first and last bars of the data set always
				// give NaN.
				Object previous = dataSource.getRawValue(timeValue, -1);
				Object next = dataSource.getRawValue(timeValue, 1);
				if (previous != null && next != null) {
					double p1 = selectedPrice(previous);
					double lsmaP1 = lsmaIndicator.compute(previous, this.valueHelper, this.cciLength);
					double p2 = selectedPrice(next);
					double lsmaP2 = lsmaIndicator.compute(next, this.valueHelper, this.cciLength);
					// Compute the above/equals/below status for the previous bar.
					double p1Above = (Double.compare(p1, lsmaP1) > 0) ? 0 :  Double.NaN;
					// Compute the above/equals/below status for the next bar.
					double p2Above = (Double.compare(p2, lsmaP2) > 0) ? 0 :  Double.NaN;
					// Compute the above/equals/below status for the previous bar.
					double p1Below = (Double.compare(p1, lsmaP1) < 0) ? 0 :  Double.NaN;
					// Compute the above/equals/below status for the next bar.
					double p2Below = (Double.compare(p2, lsmaP2) < 0) ? 0 :  Double.NaN;
					double priceValue = selectedPrice(timeValue);
					double equalsAbove = (Double.compare(priceValue, lsma) > 0) ? 0 :  Double.NaN;
					double equalsBelow = (Double.compare(priceValue, lsma) < 0) ? 0 :  Double.NaN;
					if (!Double.isNaN(equalsAbove) && ((Double.isNaN(p2Above) && !Double.isNaN(p1Above)) || (!Double.isNaN(p2Above) && Double.isNaN(p1Above)) || (Double.isNaN(p2Above) && Double.isNaN(p1Above))))
						value = 0;
					if (!Double.isNaN(equalsBelow) && ((Double.isNaN(p2Below) && !Double.isNaN(p1Below)) || (!Double.isNaN(p2Below) && Double.isNaN(p1Below)) || (Double.isNaN(p2Below) && Double.isNaN(p1Below))))
						value = 0;
				}
			}
		}
		else if (componentName.equals(WoodiesCci.belowLsmaName)) {
			double lsma = lsmaIndicator.compute(timeValue, this.valueHelper, this.cciLength);
			if (!Double.isNaN(lsma) && Double.compare(selectedPrice(timeValue) , lsma) < 0)
				value = 0;
			else
				value = Double.NaN;
		}
		return value;
	}

	@Override
	protected void initialize() {
		AbstractChart ci = getChart();
		if (ci == null)
			return;
		this.dataSource = ci.getSeries();
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		highestHighSource = new HighestHigh(this.dataSource);
		lowestLowSource = new LowestLow(this.dataSource);
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		cciIndicator = new NormalizedDeviation(this.valueHelper, this.dataSource);
		turboCciIndicator = new NormalizedDeviation(this.valueHelper, this.dataSource);
		lsmaIndicator = new LinearRegressionForecast(this.valueHelper, this.dataSource);
		angleIndicator = new EmaIndicator(this.valueHelper, this.dataSource);
		// With pivotY - pivotX = 1 and offset 0, acos(1 / sqrt(1 + s*s)) equals atan(|s|).
		anglePivotX = 0.0;
		anglePivotY = 1.0;
		angleOffsetY = 0.0;
		sidewinderPivotX = 0;
		sidewinderPivotY = 1;
		sidewinderOffsetY = 0;
	}

	/**
	 *The indicator by default uses the CLOSE value of the bar.
	 */
	final double selectedPrice(Object timeValue) {
		double value = Double.NaN;
		// The price is cached per bar under "VS1". NaN is indistinguishable from a cache miss, so
		// bars without a price are recomputed on every call.
		value = getCachedValue(timeValue, "VS1");
		if (Double.isNaN(value)) {
			String priceType = (String) getProperty("Price").getValue();
			if (priceType.equals("High"))
				value = highSource.value(timeValue);
			else if (priceType.equals("Low"))
				value = lowSource.value(timeValue);
			else if (priceType.equals("Open"))
				value = openSource.value(timeValue);
			else if (priceType.equals("Close"))
				value = closeSource.value(timeValue);
			else if (priceType.equals("HL MidPoint"))
				value = hlMidSource.value(timeValue);
			else if (priceType.equals("HLC MidPoint"))
				value = hlcMidSource.value(timeValue);
			else if (priceType.equals("HLCO MidPoint"))
				value = hlcoMidSource.value(timeValue);
			setCachedValue(timeValue, "VS1", value);
		}
		return value;
	}

	/**
	 * Chop Zone angle, in whole degrees from -90 to 90, taken from the change in the EMA of the
	 * typical price. It is positive when the EMA rose over the last bar. Example: high 110, low
	 * 100 over the window gives a multiplier of 25 / 10 * 100 = 250. With an average of 105 and
	 * the EMA going from 104 to 105, the slope is -1 / 105 * 250 = -2.38, which gives atan 67
	 * degrees and returns +67. Returns NaN only for a null bar.
	 */
	final double getAngle(Object timeValue) {
		if (timeValue == null)
			return Double.NaN;
		Object previous = dataSource.getRawValue(timeValue, -1);
		double avrg = (highSource.value(timeValue) + lowSource.value(timeValue) + closeSource.value(timeValue)) / (double) 3;
		// Equals Math.PI.
		double pi = 4 * Math.atan(1);
		int hhllLength = ((Integer) getProperty("Highest High/Lowest Low Length").getValue()).intValue();
		double highest = highestHighSource.getHighest(timeValue, hhllLength);
		double lowest = lowestLowSource.getLowest(timeValue, hhllLength);
		double diff = highest - lowest;
		// A zero high-low range makes this infinite. A zero slope then gives NaN, which Math.round
		// turns into angle 0.
		double multiplier = (25 / diff) * lowest;
		int angleLength = ((Integer) getProperty("Angle Length").getValue()).intValue();
		double ema_angleA = angleIndicator.compute(timeValue, this.valueHelper, angleLength);
		double ema_angleP = angleIndicator.compute(previous, this.valueHelper, angleLength);
		double normalizedSlope = (ema_angleP - ema_angleA) / avrg * multiplier;
		// Length of the hypotenuse
		double hyp = Math.sqrt((anglePivotY - anglePivotX) * (anglePivotY - anglePivotX) + (normalizedSlope - angleOffsetY) * (normalizedSlope - angleOffsetY));
		// Math.round of NaN is 0, so bars lacking data report 0 rather than NaN.
		double angle = Math.round((180 * Math.acos((anglePivotY - anglePivotX) / hyp) / pi));
		angle = (normalizedSlope > 0) ? -angle : angle;
		return angle;
	}

	/**
	 * Same construction as getAngle, applied to the LSMA over the Sidewinder length instead of the
	 * EMA.
	 */
	private double getSidewinderAngle(Object timeValue) {
		if (timeValue == null)
			return Double.NaN;
		Object previous = this.dataSource.getRawValue(timeValue, -1);
		int sidewinderLength = ((Integer) getProperty("Sidewinder Length").getValue()).intValue();
		double currentValue = lsmaIndicator.compute(timeValue, this.valueHelper, sidewinderLength);
		double previousValue = lsmaIndicator.compute(previous, this.valueHelper, sidewinderLength);
		double avg = (highSource.value(timeValue) + lowSource.value(timeValue) + closeSource.value(timeValue)) / 3.0D;
		double pi = 4 * Math.atan(1);
		int hhllLength = ((Integer) getProperty("Highest High/Lowest Low Length").getValue()).intValue();
		double highest = highestHighSource.getHighest(timeValue, hhllLength);
		double lowest = lowestLowSource.getLowest(timeValue, hhllLength);
		double diff = highest - lowest;
		double multiplier = (25 / diff) * lowest;
		double normalizedSlope = (previousValue - currentValue) / avg * multiplier;
		// Length of the hypotenuse
		double hyp = Math.sqrt((sidewinderPivotY - sidewinderPivotX) * (sidewinderPivotY - sidewinderPivotX) + (normalizedSlope - sidewinderOffsetY) * (normalizedSlope - sidewinderOffsetY));
		double angle = Math.round(180 * Math.acos((sidewinderPivotY - sidewinderPivotX) / hyp) / pi);
		angle = (normalizedSlope > 0.0D) ? -angle : angle;
		return angle;
	}

	/**
	 * Returns 2 or -2 when the Chop angle is at least 15 in magnitude and the two angles sum to at
	 * least 50 in magnitude. It returns 1 or -1 when both angles have the same sign (0 counts as
	 * either) and sum to at least 5 in magnitude, and 0 otherwise. The sign follows the Sidewinder
	 * angle. Example: chop 20 and sidewinder 35 sum to 55 and give 2. A NaN angle gives 0.
	 */
	final double getSidewinderValue(Object timeValue) {
		double chopAngle = getAngle(timeValue);
		double sidewinderAngle = getSidewinderAngle(timeValue);
		int value = 0;
		if (Math.abs(chopAngle) >= 15.0D && Math.abs(chopAngle + sidewinderAngle) >= 50.0D)
			value = (sidewinderAngle > 0.0D) ? 2 : -2;
		else if (Math.abs(chopAngle) >= 0.0D && ((chopAngle >= 0.0D && sidewinderAngle >= 0.0D) || (chopAngle <= 0.0D && sidewinderAngle <= 0.0D)) && Math.abs(chopAngle + sidewinderAngle) >= 5.0D)
			value = (sidewinderAngle > 0.0D) ? 1 : -1;
		return value;
	}

	/**
	 * Group strings must match the ones given to addComponent and addLevel in the constructor;
	 * anything else gets the default view.
	 */
	@Override
	protected PlotItem createComponentRenderer(String viewType, String group, DataSetProvider provider) {
		if (group.equals("color bar dataview"))
			return new ColorBarView(this, "color bar dataview", provider);
		if (group.equals("Chop Zone Dataview"))
			return new ChopZoneView(this, "Chop Zone Dataview", provider);
		if (group.equals("Sidewinder Dataview"))
			return new SidewinderView(this, "Sidewinder Dataview", provider);
		return super.createComponentRenderer(viewType, group, provider);
	}

	/**
	 * Needs CCI for the current bar and the previous four. Zero counts as both positive and
	 * negative. With exactly four earlier bars, a run of five bars on one side gives yellow. With
	 * five or more earlier bars, a run of six gives the Up or Down color, and a fifth bar opposite
	 * the run, or zero, gives yellow. Any missing bar or NaN CCI gives gray.
	 */
	@Override
	protected Color computeBarColor(String viewType, Object timeValue) {
		// Nothing to color when bar coloring is disabled.
		if (isColorBarEnabled() == false)
			return null;
		// Index 2 is the CCI Histogram view, which defines "Up Bars Color" and "Down Bars Color".
		PropertyContainer settings = getComponentProperties(2);
		// Get the previous bar.
		Object bar1 = dataSource.getRawValue(timeValue, -1);
		if (bar1 == null)
			return Color.GRAY;
		// Get the second previous bar.
		Object bar2 = dataSource.getRawValue(timeValue, -2);
		if (bar2 == null)
			return Color.GRAY;
		// Get the third previous bar.
		Object bar3 = dataSource.getRawValue(timeValue, -3);
		if (bar3 == null)
			return Color.GRAY;
		// Get the fourth previous bar.
		Object bar4 = dataSource.getRawValue(timeValue, -4);
		if (bar4 == null)
			return Color.GRAY;
		// Get the fifth previous bar.
		Object bar5 = dataSource.getRawValue(timeValue, -5);
		if (bar5 == null) {
			double current = cciIndicator.compute(timeValue, this.valueHelper, this.cciLength);
			if (Double.isNaN(current))
				return Color.GRAY;
			double previous1 = cciIndicator.compute(bar1, this.valueHelper, this.cciLength);
			if (Double.isNaN(previous1))
				return Color.GRAY;
			double previous2 = cciIndicator.compute(bar2, this.valueHelper, this.cciLength);
			if (Double.isNaN(previous2))
				return Color.GRAY;
			double previous3 = cciIndicator.compute(bar3, this.valueHelper, this.cciLength);
			if (Double.isNaN(previous3))
				return Color.GRAY;
			double previous4 = cciIndicator.compute(bar4, this.valueHelper, this.cciLength);
			if (Double.isNaN(previous4))
				return Color.GRAY;
			if (current >= 0.0D && previous1 >= 0.0D && previous2 >= 0.0D && previous3 >= 0.0D && previous4 >= 0.0D)
				return Color.YELLOW;
			if (current <= 0.0D && previous1 <= 0.0D && previous2 <= 0.0D && previous3 <= 0.0D && previous4 <= 0.0D)
				return Color.YELLOW;
			return Color.GRAY;
		}
		double current = cciIndicator.compute(timeValue, this.valueHelper, this.cciLength);
		if (Double.isNaN(current))
			return Color.GRAY;
		double previous1 = cciIndicator.compute(bar1, this.valueHelper, this.cciLength);
		if (Double.isNaN(previous1))
			return Color.GRAY;
		double previous2 = cciIndicator.compute(bar2, this.valueHelper, this.cciLength);
		if (Double.isNaN(previous2))
			return Color.GRAY;
		double previous3 = cciIndicator.compute(bar3, this.valueHelper, this.cciLength);
		if (Double.isNaN(previous3))
			return Color.GRAY;
		double previous4 = cciIndicator.compute(bar4, this.valueHelper, this.cciLength);
		if (Double.isNaN(previous4))
			return Color.GRAY;
		double previous5 = cciIndicator.compute(bar5, this.valueHelper, this.cciLength);
		if (Double.isNaN(previous5))
			return Color.GRAY;
		// When previous1 to previous4 are all exactly 0, this block wins, so such a run is never
		// colored Down.
		if (previous1 >= 0.0D && previous2 >= 0.0D && previous3 >= 0.0D && previous4 >= 0.0D) {
			if (current >= 0.0D && previous5 >= 0.0D)
				return (Color) settings.getProperty("Up Bars Color").getValue();
			if (current >= 0.0D && previous5 <= 0.0D)
				return Color.YELLOW;
			return Color.GRAY;
		}
		if (previous1 <= 0.0D && previous2 <= 0.0D && previous3 <= 0.0D && previous4 <= 0.0D) {
			if (current <= 0.0D && previous5 <= 0.0D)
				return (Color) settings.getProperty("Down Bars Color").getValue();
			if (current <= 0.0D && previous5 >= 0.0D)
				return Color.YELLOW;
			return Color.GRAY;
		}
		return Color.GRAY;
	}

	/**
	 * The literal must match the name registered in the constructor.
	 */
	@Override
	protected boolean isColoredComponent(String componentName) {
		return componentName.equals("CCI Histogram");
	}

	/**
	 * Toggling an upper level also toggles its lower partner. Direct calls for the lower levels
	 * are ignored, so each pair stays in step.
	 */
	@Override
	public void setVisible(String componentName, boolean isVisible) {
		// If the Chop Zone is changed, change the same way Below Chop Zone.
		if (componentName.equals(WoodiesCci.chopZoneName)) {
			SeriesOptions options = findComponent(componentName);
			if (options != null)
				options.showLine = isVisible;
			SeriesOptions options2 = findComponent(WoodiesCci.belowChopZoneName);
			if (options2 != null)
				options2.showLine = isVisible;
		}
		else
			// If the Sidewinder is changed, change the same way Below Sidewinder
			if (componentName.equals(WoodiesCci.sidewinderName)) {
				SeriesOptions options = findComponent(componentName);
				if (options != null)
					options.showLine = isVisible;
				SeriesOptions options2 = findComponent(WoodiesCci.belowSidewinderName);
				if (options2 != null)
					options2.showLine = isVisible;
			}
			else if (!componentName.equals(WoodiesCci.belowChopZoneName) && !componentName.equals(WoodiesCci.belowSidewinderName)) {
				SeriesOptions options = findComponent(componentName);
				if (options != null)
					options.showLine = isVisible;
			}
	}

}
