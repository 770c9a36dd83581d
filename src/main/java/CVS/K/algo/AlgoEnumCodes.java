package CVS.K.algo;

import java.util.Calendar;

import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

/**This class has a set of static functions to convert between different
 * representations (names, abbreviation, codes, etc) for an enumeration
 */
public final class AlgoEnumCodes {

	//constructor made private to disallow creating objects of this class
	private AlgoEnumCodes() {
		//nothing to do here
	}
	
	//DataType to and from name

	/**Return the corresponding name of a data type.  Return null if
	 * the dataType had an invalid value (does not correspond to a name).
	 * @param dataType the data type to get the name for
	 * @return the data type name.
	 */
	public static String valueTypeName(DataType dataType) {
		// Null maps to null here because a switch on a null enum would throw. Each name must match
		// its case in valueTypeFromName so a name read back gives the same constant. A constant
		// without a case also gives null.
		String valueTypeName = null;
		if (dataType != null) {
			switch(dataType) {
			case CHART:
				valueTypeName = "chart";
				break;
			case CONTRACT:
				valueTypeName = "contract";
				break;
			case DATE_TIME:
				valueTypeName = "date_time";
				break;
			case DOUBLE:
				valueTypeName = "double";
				break;
			case ENUM:
				valueTypeName = "enum";
				break;
			case INDICATOR:
				valueTypeName = "indicator";
				break;
			case INT:
				valueTypeName = "int";
				break;
			case NUMERIC:
				valueTypeName = "numeric";
				break;
			case PRICE:
				valueTypeName = "price";
				break;
			case QUOTE:
				valueTypeName = "quote";
				break;
			}
		}
		return valueTypeName;
	}
	
	/**Returns the corresponding DataType for a given dataTypeName.
	 * Return null if the dataTypeName was not recognized (wrong)
	 * @param dataTypeName the name of the data type
	 * @return the DataType. 
	 */
	public static DataType valueTypeFromName(String dataTypeName) {
		DataType dataType = null;
		if (dataTypeName != null) {
			// The string switch matches exactly and is case sensitive, so "Chart" or " chart"
			// gives null.
			switch (dataTypeName) {
			case "chart":
				dataType = DataType.CHART;
				break;
			case "contract":
				dataType = DataType.CONTRACT;
				break;
			case "date_time":
				dataType = DataType.DATE_TIME;
				break;
			case "double":
				dataType = DataType.DOUBLE;
				break;
			case "enum":
				dataType = DataType.ENUM;
				break;
			case "indicator":
				dataType = DataType.INDICATOR;
				break;
			case "int":
				dataType = DataType.INT;
				break;
			case "numeric":
				dataType = DataType.NUMERIC;
				break;
			case "price":
				dataType = DataType.PRICE;
				break;
			case "quote":
				dataType = DataType.QUOTE;
				break;
			}
		}
		return dataType;
	}
	
	//ConditionType to and from name

	/**Return the corresponding name of a condition type.  Return null if
	 * the conditionType had an invalid value (does not correspond to a name).
	 * @param conditionType the condition type to get the name for
	 * @return the condition type name.
	 */
	public static String conditionTypeName(ConditionType conditionType) {
		String conditionTypeName = null;
		if (conditionType != null) {
			// The PRICE_CONDITION constant is written as "price", not "price_condition".
			// conditionTypeFromName must keep the same spelling.
			switch(conditionType) {
			case COUNTDOWN:
				conditionTypeName = "countdown";
				break;
			case COUNTER:
				conditionTypeName = "counter";
				break;
			case QUOTE_UPDATED:
				conditionTypeName = "quote_updated";
				break;
			case MARKET_MOVED:
				conditionTypeName = "market_moved";
				break;
			case PRICE_CONDITION:
				conditionTypeName = "price";
				break;
			case WAIT_UNTIL_TIME:
				conditionTypeName = "wait_until_time";
				break;
			}
		}
		return conditionTypeName;
	}
	
	/**Returns the corresponding ConditionType for a given conditionTypeName.
	 * Return null if the conditionTypeName was not recognized (wrong)
	 * @param conditionTypeName the name of the condition type
	 * @return the ConditionType. 
	 */
	public static ConditionType conditionTypeFromName(String conditionTypeName) {
		ConditionType conditionType = null;
		if (conditionTypeName != null) {
			switch (conditionTypeName) {
			case "countdown":
				conditionType = ConditionType.COUNTDOWN;
				break;
			case "counter":
				conditionType = ConditionType.COUNTER;
				break;
			case "quote_updated":
				conditionType = ConditionType.QUOTE_UPDATED;
				break;
			case "market_moved":
				conditionType = ConditionType.MARKET_MOVED;
				break;
			case "price":
				conditionType = ConditionType.PRICE_CONDITION;
				break;
			case "wait_until_time":
				conditionType = ConditionType.WAIT_UNTIL_TIME;
				break;
			}
		}
		return conditionType;
	}
	
	//LogicOperator to and from name
	
	/**Return the corresponding name of a logical operator.  Return null if
	 * the logicOperator had an invalid value (does not correspond to a name).
	 * @param logicOperator the logical operator to get the name for
	 * @return the name.
	 */
	public static String logicOperatorName(LogicalOperator logicOperator) {
		String logicOperatorName = null;
		if (logicOperator != null) {
			// OR_DATA is written as "ordata" with no underscore. logicOperatorFromName accepts
			// only that spelling.
			switch(logicOperator) {
			case AND:
				logicOperatorName = "and";
				break;
			case OR:
				logicOperatorName = "or";
				break;
			case OR_DATA:
				logicOperatorName = "ordata";
				break;
			}
		}
		return logicOperatorName;
	}
	
	/**Returns the corresponding LogicalOperator for a given logicOperatorName.
	 * Return null if the logicOperatorName was not recognized (wrong)
	 * @param logicOperatorName the name of the logical operator
	 * @return the LogicalOperator. 
	 */
	public static LogicalOperator logicOperatorFromName(String logicOperatorName) {
		LogicalOperator logicOperator = null;
		if (logicOperatorName != null) {
			switch (logicOperatorName) {
			case "and":
				logicOperator = LogicalOperator.AND;
				break;
			case "or":
				logicOperator = LogicalOperator.OR;
				break;
			case "ordata":
				logicOperator = LogicalOperator.OR_DATA;
				break;
			}
		}
		return logicOperator;
	}
	
	//FormulaType to and from name
	
	/**Return the corresponding name of a formula type (arity).  Return null if
	 * the formulaType had an invalid value (does not correspond to a name).
	 * @param formulaType the formula type (arity) to get the name for
	 * @return the formula type name.
	 */
	public static String formulaTypeName(FormulaArity formulaType) {
		String formulaTypeName = null;
		if (formulaType != null) {
			// The name holds the variable count. For example, FORMULA_3_VARS becomes "F3V". The
			// letters are upper case, and formulaTypeFromName accepts only that case.
			switch(formulaType) {
			case FORMULA_1_VAR:
				formulaTypeName = "F1V";
				break;
			case FORMULA_2_VARS:
				formulaTypeName = "F2V";
				break;
			case FORMULA_3_VARS:
				formulaTypeName = "F3V";
				break;
			case FORMULA_4_VARS:
				formulaTypeName = "F4V";
				break;
			case FORMULA_5_VARS:
				formulaTypeName = "F5V";
				break;
			}
		}
		return formulaTypeName;
	}
	
	/**Returns the corresponding FormulaArity (formula type) for 
	 * a given formulaTypeName.
	 * Return null if the formulaTypeName was not recognized (wrong)
	 * @param formulaTypeName the name of the formula type
	 * @return the FormulaArity (formula type). 
	 */
	public static FormulaArity formulaTypeFromName(String formulaTypeName) {
		FormulaArity formulaType = null;
		if (formulaTypeName != null) {
			switch (formulaTypeName) {
			case "F1V":
				formulaType = FormulaArity.FORMULA_1_VAR;
				break;
			case "F2V":
				formulaType = FormulaArity.FORMULA_2_VARS;
				break;
			case "F3V":
				formulaType = FormulaArity.FORMULA_3_VARS;
				break;
			case "F4V":
				formulaType = FormulaArity.FORMULA_4_VARS;
				break;
			case "F5V":
				formulaType = FormulaArity.FORMULA_5_VARS;
				break;
			}
		}
		return formulaType;
	}
	
	//Parameter InputType to and from name

	/**Return the corresponding name of a parameter input type.  Return null if
	 * the parameter input type had an invalid value (does not correspond to a name).
	 * @param parameterType the parameter input type to get the name for
	 * @return the parameter input type name.
	 */
	public static String parameterTypeName(InputType parameterType) {
		String parameterTypeName = null;
		if (parameterType != null) {
			switch(parameterType) {
			case CONTRACT:
				parameterTypeName = "contract";
				break;
			case DOUBLE:
				parameterTypeName = "double";
				break;
			// Array types keep the brackets in the name, as in "double[]". The reverse lookup
			// matches the brackets exactly.
			case DOUBLE_ARRAY:
				parameterTypeName = "double[]";
				break;
			case INT:
				parameterTypeName = "int";
				break;
			case INT_ARRAY:
				parameterTypeName = "int[]";
				break;
			case NUMERIC:
				parameterTypeName = "numeric";
				break;
			case STRING:
				parameterTypeName = "string";
				break;
			case ORDER:
				parameterTypeName = "order";
				break;
			case PRICE:
				parameterTypeName = "price";
				break;
			case QUOTE:
				parameterTypeName = "quote";
				break;
			}
		}
		return parameterTypeName;
	}
	
	/**Returns the corresponding InputType for a given parameterTypeName.
	 * Return null if the parameterTypeName was not recognized (wrong)
	 * @param parameterTypeName the name of the parameter type
	 * @return the InputType. 
	 */
	public static InputType parameterTypeFromName(String parameterTypeName) {
		InputType parameterType = null;
		if (parameterTypeName != null) {
			switch (parameterTypeName) {
			case "contract":
				parameterType = InputType.CONTRACT;
				break;
			case "double":
				parameterType = InputType.DOUBLE;
				break;
			case "double[]":
				parameterType = InputType.DOUBLE_ARRAY;
				break;
			case "int":
				parameterType = InputType.INT;
				break;
			case "int[]":
				parameterType = InputType.INT_ARRAY;
				break;
			case "numeric":
				parameterType = InputType.NUMERIC;
				break;
			case "string":
				parameterType = InputType.STRING;
				break;
			case "order":
				parameterType = InputType.ORDER;
				break;
			case "price":
				parameterType = InputType.PRICE;
				break;
			case "quote":
				parameterType = InputType.QUOTE;
				break;
			}
		}
		return parameterType;
	}
	
	//PortKind and PortMode from name
	
	/**Returns the corresponding PortKind for a given argKindName.
	 * Return null if the argKindName was not recognized (wrong)
	 * @param argKindName the name of the port kind
	 * @return the PortKind. 
	 */
	public static PortKind argKindFromName(String argKindName) {
		PortKind argKind = null;
		if (argKindName != null) {
			// Only "signal" and "data" are recognised. This file has no reverse mapping.
			switch (argKindName) {
			case "signal":
				argKind = PortKind.SIGNAL;
				break;
			case "data":
				argKind = PortKind.DATA;
				break;
			}
		}
		return argKind;
	}
	
	/**Returns the corresponding PortMode for a given argModeName.
	 * Return null if the argModeName was not recognized (wrong)
	 * @param argModeName the name of the port mode
	 * @return the PortMode. 
	 */
	public static PortMode argModeFromName(String argModeName) {
		PortMode argMode = null;
		if (argModeName != null) {
			switch (argModeName) {
			case "broadcast":
				argMode = PortMode.BROADCAST;
				break;
			case "optional":
				argMode = PortMode.OPTIONAL;
				break;
			}
		}
		return argMode;
	}
	
	/**Returns the ParamLink for a dotted name, split at the last dot into
	 * package name and class name. Return ParamLink.NONE if the name is
	 * null, empty or has no package part.
	 * @param argTypeName the dotted name
	 * @return the ParamLink.
	 */
	public static ParamLink classReferenceFromName(String argTypeName) {
		ParamLink ref = ParamLink.NONE;
		// sep > 0 needs a dot that is not the first character. "Foo" and ".Foo" both give NONE.
		// Example: "a.b.C" gives package "a.b" and class "C". A trailing dot, as in "a.b.", gives
		// an empty class name.
		if (argTypeName != null && !argTypeName.isEmpty()) {
			int sep = argTypeName.lastIndexOf('.');
			if (sep > 0) {
				String packageName = argTypeName.substring(0, sep);
				String className = argTypeName.substring(sep +1);
				ref = new ParamLink(packageName, className);
			}
		}
		return ref;
	}
	
	//PriceField to and from name
	
	/**Return the corresponding name of a PriceField.  Return null if
	 * the priceField had an invalid value (does not correspond to a name).
	 * @param priceField the price field to get the name for
	 * @return the price field name.
	 */
	public static String priceFieldName(PriceField priceField) {
		String priceFieldName = null;
		if (priceField != null) {
			switch(priceField) {
			case LAST:
				priceFieldName = "last";
				break;
			case BID:
				priceFieldName = "bid";
				break;
			case ASK:
				priceFieldName = "ask";
				break;
			case HIGH:
				priceFieldName = "high";
				break;
			case LOW:
				priceFieldName = "low";
				break;
			case SETTLEMENT:
				priceFieldName = "settlement";
				break;
			case PREVIOUS:
				priceFieldName = "previous";
				break;
			}
		}
		return priceFieldName;
	}
	
	/**Returns the corresponding PriceField for a given priceFieldName.
	 * Return null if the priceFieldName was not recognized (wrong)
	 * @param priceFieldName the name of the price field
	 * @return the PriceField. 
	 */
	public static PriceField priceFieldFromName(String priceFieldName) {
		PriceField priceField = null;
		if (priceFieldName != null) {
			switch (priceFieldName) {
			case "last":
				priceField = PriceField.LAST;
				break;
			case "bid":
				priceField = PriceField.BID;
				break;
			case "ask":
				priceField = PriceField.ASK;
				break;
			case "high":
				priceField = PriceField.HIGH;
				break;
			case "low":
				priceField = PriceField.LOW;
				break;
			case "settlement":
				priceField = PriceField.SETTLEMENT;
				break;
			case "previous":
				priceField = PriceField.PREVIOUS;
				break;
			}
		}
		return priceField;
	}
	
	//ComparisonOperator to and from name
	
	/**Return the corresponding symbol of a ComparisonOperator.  Return null if
	 * the compOperator had an invalid value (does not correspond to a symbol).
	 * @param compOperator the ComparisonOperator to get the symbol for
	 * @return the operator symbol.
	 */
	public static String compareOperatorSymbol(ComparisonOperator compOperator) {
		String compOperatorSymbol = null;
		if (compOperator != null) {
			// EQ is written as a single "=". compareOperatorFromSymbol does not accept "==".
			switch(compOperator) {
			case EQ:
				compOperatorSymbol = "=";
				break;
			case LS:
				compOperatorSymbol = "<";
				break;
			case GT:
				compOperatorSymbol = ">";
				break;
			case LSEQ:
				compOperatorSymbol = "<=";
				break;
			case GTEQ:
				compOperatorSymbol = ">=";
				break;
			}
		}
		return compOperatorSymbol;
	}
	
	/**Returns the corresponding ComparisonOperator for a given symbol.
	 * Return null if the symbol was not recognized (wrong)
	 * @param compOperatorSymbol the comparison operator symbol
	 * @return the ComparisonOperator. 
	 */
	public static ComparisonOperator compareOperatorFromSymbol(String compOperatorSymbol) {
		ComparisonOperator compOperator = null;
		if (compOperatorSymbol != null) {
			switch (compOperatorSymbol) {
			case "=":
				compOperator = ComparisonOperator.EQ;
				break;
			case "<":
				compOperator = ComparisonOperator.LS;
				break;
			case ">":
				compOperator = ComparisonOperator.GT;
				break;
			case "<=":
				compOperator = ComparisonOperator.LSEQ;
				break;
			case ">=":
				compOperator = ComparisonOperator.GTEQ;
				break;
			}
		}
		return compOperator;
	}
	
	/**Return a normal java timestamp (miliseconds from start of epoch)
	 * from the given text timestamp that is in the format:
	 *   yyyyMMddHHmmss
	 * The calendar used is taken from CalendarClock.getServerCalendar()
	 * and handed back afterwards. Parse errors are reported and the
	 * fields set up to that point are used.
	 * @param timestamp the timestamp text
	 * @return the miliseconds from start of epoch corresponding to the timestamp
	 */
	public static long parseTimestamp(String timestamp) {
		// This method has no early return, even when parsing fails, so the calendar from the pool
		// always reaches setServerCalendar.
		CalendarClock cal = CalendarClock.getServerCalendar();
		try {
			// Field positions are fixed: year 0-4, month 4-6, day 6-8, hour 8-10, minute 10-12,
			// second 12-14. A null or shorter string throws. The throw is caught below, so only
			// the fields before that point are set on the calendar.
			cal.setField(Calendar.YEAR, Integer.parseInt(timestamp.substring(0, 4)));
			String monthValue = timestamp.substring(4, 6);
			// This strips one leading zero, so "07" becomes "7". Integer.parseInt gives the same
			// value either way.
			if (monthValue.charAt(0) == '0') {
				monthValue = monthValue.substring(1);
			}
			// Calendar.MONTH is zero based. Text month "01" becomes 0 and "12" becomes 11.
			cal.setField(Calendar.MONTH, Integer.parseInt(monthValue) - 1);
			String dayValue = timestamp.substring(6, 8);
			if (dayValue.charAt(0) == '0') {
				dayValue = dayValue.substring(1);
			}
			cal.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(dayValue));
			String hourValue = timestamp.substring(8, 10);
			if (hourValue.charAt(0) == '0') {
				hourValue = hourValue.substring(1);
			}
			// HOUR_OF_DAY takes the 24-hour value, so "17" is set as 17 with no AM/PM field.
			cal.setField(Calendar.HOUR_OF_DAY, Integer.parseInt(hourValue));
			String minuteValue = timestamp.substring(10, 12);
			if (minuteValue.charAt(0) == '0') {
				minuteValue = minuteValue.substring(1);
			}
			cal.setField(Calendar.MINUTE, Integer.parseInt(minuteValue));
			String secondValue = timestamp.substring(12, 14);
			if (secondValue.charAt(0) == '0') {
				secondValue = secondValue.substring(1);
			}
			cal.setField(Calendar.SECOND, Integer.parseInt(secondValue));
		} catch (Throwable t) {
			ErrorReporter.report(t, AlgoEnumCodes.class, "ALGO - parse timestamp");
		}
		// The millis are read before the calendar is handed back, so the result does not depend on
		// the calendar after it returns to the pool.
		long timestampMillis = cal.getTimeInMillis();
		CalendarClock.setServerCalendar(cal);//put the calendar back in the pool
		return timestampMillis;
	}
}
