/*
 * Keeps one lazily created table pairing readable indicator property names with short codes, and
 * converts between text and typed property values. Callers get the shared instance through
 * getInstance, read the code table, and hand a Property to setPropertyValue or describeRange,
 * which both branch on the type name the property factory reports for that property. Release
 * discards the table and clears the shared instance, so the next getInstance builds a fresh one.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.BiMap;
import CVS.properties.DoubleConstraints;
import CVS.properties.IntConstraints;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

/**
 * Manages properties keys and values parsing for an indicator.
 */
public class PropertyManager extends LifecycleObject {

	// a map of property codes and names
	private BiMap parameterCodes;

	// the class instance
	private static PropertyManager instance = null;

	// Create the object instance.
	private PropertyManager() {
		// The table is filled only here; keys are the readable names and values the short codes
		// used in their place.
		parameterCodes = new BiMap();

		parameterCodes.put("Accel Step", "ACS");
		parameterCodes.put("AMA Length", "AMAL");
		parameterCodes.put("Angle Length", "ANGL");
		parameterCodes.put("Average Length", "AVGL");
		parameterCodes.put("Average Price", "AVGP");
		parameterCodes.put("ATR Length", "ATRL");
		parameterCodes.put("ATR Multiplier", "ATRM");
		parameterCodes.put("CCI Length", "CCIL");
		parameterCodes.put("Compute values for", "COMV");
		parameterCodes.put("Divisor", "DIV");
		// These two names are already in code form, so they map to themselves.
		parameterCodes.put("DLEN", "DLEN");
		parameterCodes.put("DLength", "DLNG");
		parameterCodes.put("Down Level", "DWL");
		parameterCodes.put("EMA Length", "EMAL");
		parameterCodes.put("Fast EMA Length", "FEMAL");
		parameterCodes.put("Fast Length", "FLEN");
		parameterCodes.put("Fast Smoothing", "FSMT");
		parameterCodes.put("Filter Percentage", "FILP");
		parameterCodes.put("First Bar Length", "FBLEN");
		parameterCodes.put("First EMA days", "FEMAD");
		parameterCodes.put("Highest High/Lowest Low Length", "HHLLL");
		parameterCodes.put("HMA Length", "HMAL");
		parameterCodes.put("Include Current Bar", "ICB");
		parameterCodes.put("Jaw Length", "JAWL");
		parameterCodes.put("Jaw Offset", "JAWO");
		parameterCodes.put("KLEN", "KLEN");
		parameterCodes.put("KLength", "KLNG");
		parameterCodes.put("Length", "LNG");
		parameterCodes.put("Lips Length", "LLEN");
		parameterCodes.put("Lips Offset", "LOFF");
		parameterCodes.put("LMA Length", "LMAL");
		parameterCodes.put("Logarithmic", "LOG");
		parameterCodes.put("Long EMA Length", "LEMAL");
		parameterCodes.put("MACD Length", "MLEN");
		parameterCodes.put("MACD Smoothing", "MSMT");
		parameterCodes.put("Maximum Value", "MAXV");
		parameterCodes.put("Model", "MODEL");
		parameterCodes.put("Moving Average", "MA");
		parameterCodes.put("Moving Avrg 1", "MA1");
		parameterCodes.put("Moving Avrg 2", "MA2");
		parameterCodes.put("Moving Avrg 1 Length", "MA1L");
		parameterCodes.put("Moving Avrg 2 Length", "MA2L");
		parameterCodes.put("Over Bought Property", "OBP");
		parameterCodes.put("Over Sold Property", "OSP");
		parameterCodes.put("Peak", "PEAK");
		parameterCodes.put("Percentage", "PCR");
		parameterCodes.put("Period", "PER");
		parameterCodes.put("PERIOD_1", "PER1");
		parameterCodes.put("PERIOD_2", "PER2");
		parameterCodes.put("PERIOD_3", "PER3");
		parameterCodes.put("Price", "PR");
		parameterCodes.put("Rate Of Interest", "ROI");
		parameterCodes.put("Second Bar Length", "SBL");
		parameterCodes.put("Second EMA days", "SEMAD");
		parameterCodes.put("Sessions", "SES");
		parameterCodes.put("SHMA Length", "SHMAL");
		parameterCodes.put("Short EMA Length", "SEMAL");
		parameterCodes.put("Sidewinder Length", "SIDEL");
		parameterCodes.put("Slow Length", "SLL");
		parameterCodes.put("Slow Smoothing", "SLS");
		parameterCodes.put("SMA Length", "SMAL");
		parameterCodes.put("SMA 1 Length", "SMAL1");
		parameterCodes.put("SMA 2 Length", "SMAL2");
		parameterCodes.put("Smooth", "SMT");
		parameterCodes.put("Smooth Length", "SMTL");
		parameterCodes.put("Smoothing Period", "SMTP");
		parameterCodes.put("Start Value", "STV");
		parameterCodes.put("Std Deviation", "STDD");
		parameterCodes.put("Std Dev Factor", "STDF");
		parameterCodes.put("Std Dev Length", "STDL");
		parameterCodes.put("Teeth Length", "TLEN");
		parameterCodes.put("Teeth Offset", "TOFF");
		parameterCodes.put("Third Bar Length", "TBL");
		parameterCodes.put("Time Ratio", "TR");
		parameterCodes.put("Turbo CCI Length", "TCL");
		parameterCodes.put("Up Level", "UPL");
		parameterCodes.put("Volume", "VOL");
		parameterCodes.put("%D Length", "DL");
		parameterCodes.put("%K Length", "KL");
	}

	/**
	 * Gets the manager instance
	 * 
	 * @return the property manager
	 */
	public static PropertyManager getInstance() {
		// Every call takes the class lock, so two concurrent first calls cannot build two
		// managers; the check and the return share that lock.
		synchronized (PropertyManager.class) {
			if (instance == null) {
				instance = new PropertyManager();
			}
			return instance;
		}
	}

	/**
	 * Release resources
	 */
	@Override
	public void release() {
		// A repeated release returns here, so the table is not released a second time.
		if (isReleased2()) {
			return;
		}
		if (parameterCodes != null) {
			parameterCodes.release();
		}
		// Clearing the static reference makes a later getInstance create a new manager instead of
		// handing out this released one.
		if (instance != null) {
			instance = null;
		}
		super.release();
	}

	/**
	 * Gets the map instance
	 * 
	 * @return the codes map
	 */
	public BiMap getParameterCodes() {
		// Returns the field itself, not a copy, so after release callers hold the released table.
		return parameterCodes;
	}

	/**
	 * Sets the property value based on the type
	 * 
	 * @param property
	 * @param value
	 */
	public void setPropertyValue(Property property, String value) {
		try {
			// A type name not matched below leaves the property untouched and reports nothing.
			String propertyType = PropertyFactory.getInstance().typeName(property);
			if (propertyType.equals("bool")) {
				// parseBoolean gives TRUE only for a case-insensitive "true"; "yes", "1" or null
				// all give FALSE.
				property.setValue(Boolean.parseBoolean(value) ? Boolean.TRUE : Boolean.FALSE);
			} else if (propertyType.equals("int")) {
				// A non-numeric or out-of-range string throws here and is reported below, leaving
				// the old value; for example "3.5" fails for an int property.
				int intValue = Integer.parseInt(value);
				property.setValue(new Integer(intValue));
			} else if (propertyType.equals("double")) {
				double doubleValue = Double.parseDouble(value);
				property.setValue(new Double(doubleValue));
			} else if (propertyType.equals("price")) {
				// Price values are parsed exactly like double ones, with no range check.
				double doubleValue = Double.parseDouble(value);
				property.setValue(new Double(doubleValue));
			} else if (propertyType.equals("string")) {
				property.setValue(value);
			}
		} catch (Throwable error) {
			// The report carries the property name and raw text so a rejected conversion can be
			// traced.
			ErrorReporter.report(error, getClass(), "update property [" + property.getName() + "] with value [" + value + "]");
		}
	}

	/**
	 * Describes property range based on the constraints
	 * 
	 * @param property
	 * @return the range
	 */
	public String describeRange(Property property) {
		PropertyFactory propertyFactory = PropertyFactory.getInstance();
		String description = "";
		// Unlike setPropertyValue nothing here is caught, so a failing type lookup or constraints
		// cast reaches the caller.
		String propertyType = propertyFactory.typeName(property);
		if (propertyType.equals("bool")) {
			description = "TRUE, FALSE";
		} else if (propertyType.equals("int")) {
			IntConstraints constraints = (IntConstraints) property.getAttributes();
			String min = "MIN";
			String max = "MAX";
			// A minimum at or below -500, or a maximum at or above 500, is shown as MIN or MAX;
			// for example min 1 and max 1000 give "INT[1,MAX]".
			if (constraints.min > -500) {
				min = "" + constraints.min;
			}
			if (constraints.max < 500) {
				max = "" + constraints.max;
			}
			description = "INT[" + min + "," + max + "]";
		} else if (propertyType.equals("double")) {
			DoubleConstraints constraints = (DoubleConstraints) property.getAttributes();
			String min = "MIN";
			String max = "MAX";
			// Same thresholds for doubles, written with Java's double formatting: min 0.5 and max
			// 500.0 give "FLT[0.5,MAX]", and a min of 2 shows as "2.0".
			if (constraints.min > -500.0) {
				min = "" + constraints.min;
			}
			if (constraints.max < 500.0) {
				max = "" + constraints.max;
			}
			description = "FLT[" + min + "," + max + "]";
		} else if (propertyType.equals("price")) {
			// Price ranges are fixed text and do not read the property's attributes.
			description = "FLT[1,MAX]";
		} else if (propertyType.equals("string")) {
			// String properties are described by this fixed list of price sources rather than by
			// their attributes.
			description = "CLOSE, OPEN, HIGH, LOW, HL MidPoint, HLC MidPoint, HLCO MidPoint";
		}
		// A type matching none of the branches yields the empty string set at the start.
		return description;
	}

}
