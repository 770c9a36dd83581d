/*
 * Parses a price string into either a plain decimal (NUMBER) or a caret notation (SHORT_PFI with
 * one '^', LONG_PFI with one '^' and one '.') and turns it into a double when asked. The
 * constructor checks and classifies the text once. getValue, getValueAs, compare and hashCode then
 * call parseValue with a conversion character, falling back to the type's default ('F' or 'G')
 * while the conversion is still the blank ' '. A NUMBER keeps its parsed Double and ignores
 * conversions, and invalid text makes the constructor throw, which ValueConverter.toPrice turns
 * into NOT_A_NUMBER.
 */
package CVS.pricing;

import CVS.util.DoubleStrings;

/**
 * A price value, either a plain decimal number or a PFI notation using '^'.
 */
public class PriceValue implements PriceConstants {
	/**
	 * Shared NaN price that ValueConverter.toPrice returns for null, NaN or empty input.
	 */
	public static final PriceValue NOT_A_NUMBER = new PriceValue();
	private String text;
	/**
	 * ' ' means no conversion has been chosen, so getValue uses defaultConversion instead;
	 * setConversion(' ') restores that.
	 */
	private char conversion = ' ';
	/**
	 * Set only for NUMBER; caret types leave it null and are parsed again from text on each call.
	 */
	private Double number;
	private PriceType type;
	/**
	 * 'F' for SHORT_PFI, 'G' for LONG_PFI, left as the zero char for NUMBER, where getValue and
	 * getValueAs return number before consulting it.
	 */
	private char defaultConversion;

	/**
	 * Constructor.
	 * @param text
	 */
	public PriceValue(String text) {
		super();
		try {
			// Caret text may hold only digits, and each '^' or '.' must sit between two digits, so
			// a leading '-' is rejected here; e.g. "12^5" becomes SHORT_PFI and "1.2^5" becomes
			// LONG_PFI.
			if (text.indexOf('^') >= 0) {
				int pos1 = 0;
				int pos2 = 0;
				for (int n = 0; n < text.length(); n++) {
					if (text.charAt(n) == '^' || text.charAt(n) == '.') {
						// This end check must come first so that reading n - 1 and n + 1 below
						// stays inside the string.
						if (((n == 0) || (n == text.length() - 1))) {
							throw new Exception("Invalid price format !");
						}
						if (!Character.isDigit(text.charAt(n - 1))) {
							throw new Exception("Invalid price format !");
						}
						if (!Character.isDigit(text.charAt(n + 1))) {
							throw new Exception("Invalid price format !");
						}
						if (text.charAt(n) == '^')
							pos1++;
						else
							pos2++;
					} else if (!Character.isDigit(text.charAt(n)))
						throw new Exception("Invalid price format !");
				}
				// Two carets or two points, as in "1^2^3", are rejected; once past this, pos1 is
				// 1, so one of the two caret types is always set.
				if (pos1 > 1 || pos2 > 1)
					throw new Exception("Invalid price format !");
				if (pos1 == 1) {
					if (pos2 == 0) {
						type = PriceType.SHORT_PFI;
						defaultConversion = 'F';
					} else {
						type = PriceType.LONG_PFI;
						defaultConversion = 'G';
					}
				}
			}
			else{
				// Text without a caret must parse as a Java double, e.g. "-3.5" or "1e3".
				try {
					number = Double.parseDouble(text);
					type = PriceType.NUMBER;
				} catch (Throwable t) {
					throw new Exception("Invalid price format !");
				}
			}
			this.text = text;
		} catch (Throwable t) {
			// sneakyThrow rethrows the checked Exception unchanged without a throws clause, so
			// callers see an undeclared exception; toPrice catches it as Exception.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Constructor for NOT_A_NUMBER.
	 */
	private PriceValue() {
		super();
		type = PriceType.NUMBER;
		number = Double.NaN;
		text = "NaN";
	}

	/**
	 * Compare this PriceValue instance to another PriceValue.
	 * 
	 * @param value
	 * @return
	 */
	public int compare(PriceValue value) {
		// Two NUMBERs compare their Doubles. Two values of the same caret type share one
		// conversion when at most one has set it: the type default if neither has, otherwise the
		// one that was set; if both have set one, each uses its own. Mixed types compare their
		// getValue results.
		if (type == PriceType.NUMBER && value.type == PriceType.NUMBER)
			return number.compareTo(value.number);
		else if (type == PriceType.SHORT_PFI && value.type == PriceType.SHORT_PFI) {
			if (conversion == ' ')
				if (value.conversion == ' ')
					return getValueAs('F').compareTo(value.getValueAs('F'));
				else
					return getValueAs(value.conversion).compareTo(value.getValueAs(value.conversion));
			else if (value.conversion == ' ')
				return getValueAs(conversion).compareTo(value.getValueAs(conversion));
			else
				return getValue().compareTo(value.getValue());
		} else if (type == PriceType.LONG_PFI && value.type == PriceType.LONG_PFI) {
			if (conversion == ' ')
				if (value.conversion == ' ')
					return getValueAs('G').compareTo(value.getValueAs('G'));
				else
					return getValueAs(value.conversion).compareTo(value.getValueAs(value.conversion));
			else if (value.conversion == ' ')
				return getValueAs(conversion).compareTo(value.getValueAs(conversion));
			else
				return getValue().compareTo(value.getValue());
		} else
			return getValue().compareTo(value.getValue());
	}

	/**
	 * Return the numeric equivalent of the price value. If no conversion was set, the
	 * default conversion of the price type will be used.
	 * 
	 * @return
	 */
	public Double getValue() {
		if (type == PriceType.NUMBER)
			return number;
		if (conversion == ' ')
			return parseValue(defaultConversion, text);
		return parseValue(conversion, text);
	}

	/**
	 * Return the numeric value of the price value expresssed using the specified
	 * conversion.
	 * 
	 * @param conversion
	 * @return
	 */
	public Double getValueAs(char conversion) {
		if (type == PriceType.NUMBER)
			return number;
		return parseValue(conversion, text);
	}

	/**
	 * Set the conversion used to express the numeric value of the price value.
	 * 
	 * @param conversion
	 */
	public void setConversion(char conversion) {
		this.conversion = conversion;
	}

	/**
	 * Parse the double price from the specified string, using the specified conversion:
	 * @param conversion
	 * @param text
	 * @return
	 */
	private double parseValue(char conversion, String text) {
		if (text==null) return Double.NaN;
		if (text.equals("N/A"))
			return Double.NaN;
		if (text.equals("MAX"))
			return Double.MAX_VALUE;
		if (text.equals("MIN"))
			return Double.MIN_VALUE;
		if (text.equals("-MAX"))
			return -Double.MAX_VALUE;
		if (text.equals("-MIN"))
			return -Double.MIN_VALUE;

		if (text.length() == 0)
			return Double.NaN;

		double value = Double.NaN;
		try {
			boolean isNegative = false;
			// The sign is stripped here and applied again at the end, so each parser sees an
			// unsigned string; a lone "-" leaves an empty string.
			if (text.charAt(0) == '-') {
				isNegative = true;
				text = text.substring(1);
			}

			switch (conversion) {
			case ' ': {
				value = Double.parseDouble(text);
				break;
			}
			// '0'..'9' keep that many decimals, 'A' keeps ten
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case 'A': {
				if (text.length() == 0) {
					value = 0; // only a sign was given
					break;
				}
				if (text.length() == 1 && text.charAt(0) == '.') {
					value = 0;
					break;
				}
				// The fraction is cut, not rounded: with conversion '2', "3.14159" has its point
				// at 1 and 7 > 1 + 2 + 1, so it becomes "3.14"; with '0' it becomes "3.", which
				// parses to 3.
				int point_index = text.indexOf('.');
				if (point_index >= 0) {
					int digits = 0;
					if (conversion == 'A')
						digits = 10;
					else
						digits = conversion - 48;
					if (text.length() > point_index + digits + 1)
						text = text.substring(0, point_index + 1 + digits);
				}
				value = Double.parseDouble(text);
				break;
			}
			// These conversions read the text as a plain decimal.
			case 'C':
			case 'J':
			case 'R':
			case 'W':
			case 'Z': {
				value = Double.parseDouble(text);
				break;
			}
			// Each remaining letter picks a DoubleStrings parser with fixed integer arguments.
			case 'E': {
				value = DoubleStrings.parseFraction(text, 8);
				break;
			}
			case 'F': {
				value = DoubleStrings.parseFraction(text, 256);
				break;
			}
			case 'G': {
				value = DoubleStrings.parseDoubleFraction(text, 64, 256);
				break;
			}
			case 'H': {
				value = DoubleStrings.parseFraction(text, 2);
				break;
			}
			case 'M': {
				value = DoubleStrings.parseDoubleFractionSafe(text, 32, 8);
				break;
			}
			case 'O': {
				value = DoubleStrings.parseFraction(text, 128);
				break;
			}
			case 'Q': {
				value = DoubleStrings.parseFraction(text, 4);
				break;
			}
			case 'S': {
				value = DoubleStrings.parseFraction(text, 16);
				break;
			}
			case 'T': {
				value = DoubleStrings.parseFraction(text, 32);
				break;
			}
			case 'U': {
				value = DoubleStrings.parseDoubleFraction(text, 32, 64);
				break;
			}
			case 'V': {
				value = DoubleStrings.parseDoubleFraction(text, 32, 128);
				break;
			}
			case 'X': {
				value = DoubleStrings.parseFraction(text, 64);
				break;
			}
			case 'Y': {
				value = DoubleStrings.parseDoubleFraction(text, 64, 128);
				break;
			}
			// An unknown conversion leaves value as NaN.
			default: {
				break;
			}
			}

			if (isNegative)
				value = -value;

			return value;
		} catch (Throwable t) {
			// Any throwable from the parsers yields NaN instead of propagating.
			return Double.NaN;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		return matches(obj);
	}

	/**
	 * Test if this PriceValue is equal to another one.
	 * @param obj
	 * @return
	 */
	private boolean matches(Object obj) {
		try {
			boolean equal = false;
			// A Number is compared with Double.compare against this.number; a caret value has no
			// number, so the NullPointerException is caught below and the result is false.
			if (obj instanceof Number) {
				Number value = (Number) obj;
				equal = Double.compare(value.doubleValue(), this.number.doubleValue()) == 0;
			} else if (obj instanceof PriceValue) {
				PriceValue v = (PriceValue) obj;
				// Two NUMBERs use Double.equals, so NaN equals NaN; otherwise the texts must match
				// exactly, so "1^2" and "01^2" differ.
				if (v.type == PriceType.NUMBER
						&& this.type == PriceType.NUMBER)
					equal = v.number.equals(this.number);
				else
					equal = v.text.equals(this.text);
			}
			return equal;
		} catch (Exception e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Scales the default-conversion value by 10000 and truncates it to int, e.g. a NUMBER
		// 1.23456 gives 12345.
		return (Double.valueOf(getValueAs(defaultConversion).doubleValue() * 10000)).intValue();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return text;
	}

	/**
	 * Rethrow any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is; the
		// return type only lets callers write throw.
		throw (T) thrown;
	}
}
