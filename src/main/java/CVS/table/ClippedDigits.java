package CVS.table;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.StringTokenizer;

/**
 * Utility class to insert the rounding/clipped digits when displaying the price
 * to Traders and to remove them when the traders sends the price to the Server
 * 
 * 
 */
public class ClippedDigits {

	/**
	 * Remove the CVS clipped digits before to send the trader price to the
	 * server E.g:
	 * 
	 * for quarter -> remove the last digit: 0-25 -> 0-2 -> 5 would trimmed for
	 * quarter -> remove the last digit: 0-75 -> 0-7 -> 5 would trimmed for
	 * quarter -> leave price unchanged: 0-50 -> 0-50;
	 * 
	 * @param price
	 *            the price to trim
	 * @param priceFraction
	 *            the price fraction
	 * @return the trimmed price
	 */
	public static String trimPrice(String price, PriceFraction priceFraction) {
		try {

			// Null input, NO_RULE, an unknown fraction and any exception all give "".
			if (price == null || priceFraction == null)
				return "";

			String tradedPrice = price;
			String actualPrice = "";

			// actualPrice is the text after '.' with trailing zeros stripped: 0.250 gives "25" and
			// 0.50 gives "5". Without a '.', it stays "".
			int indexOfDecimalPoint = tradedPrice.indexOf(".");
			if (indexOfDecimalPoint >= 0) {
				// e.g. for 575-00 the qualifier would be 00
				actualPrice = tradedPrice.substring(indexOfDecimalPoint + 1).trim();

				while (actualPrice.endsWith("0")) {
					// calculate the actual price: for example would be 575-25,
					// then the qualifier -> 25
					actualPrice = actualPrice.substring(0, actualPrice.length() - 1);
				}

			}

			switch (priceFraction) {
			case Q1:
				if (actualPrice.equalsIgnoreCase("25") || actualPrice.equalsIgnoreCase("75")) {
					// For 0.25, "25" starts at 2, so the cut is at 3 and gives 0.2. Trailing zeros
					// after the qualifier go too: 0.750 gives 0.7.
					int lastPositionBeforeQualifier = tradedPrice.indexOf(actualPrice, indexOfDecimalPoint) + 1;
					// 1 digit of the qualifier is kept (e.g. 0-75 -> 0-7)
					tradedPrice = tradedPrice.substring(0, lastPositionBeforeQualifier);
				}
				break;
			case E1:
				tradedPrice = trimDigits(1, tradedPrice, actualPrice);
				break;
			case E2:
				tradedPrice = trimDigits(0, tradedPrice, actualPrice);
				break;
			case F1:
				if (actualPrice.equals("") || actualPrice.equals("5")) {
					// we leave the price unchanged
				} else {
					// Drops the last qualifier digit and anything after it: 0.63 gives 0.6.
					int lastPositionBeforeQualifier = indexOfDecimalPoint + actualPrice.length();
					// the last digit below the qualifier is trimmed to avoid
					// "fake" information (e.g. 0-63 ->0-6)
					tradedPrice = tradedPrice.substring(0, lastPositionBeforeQualifier);
				}
				break;
			case D2:
				tradedPrice = trimDigits(3, tradedPrice, actualPrice);
				break;
			case C2:
				tradedPrice = trimDigits(2, tradedPrice, actualPrice);
				break;
			case A2:
				tradedPrice = trimDigits(1, tradedPrice, actualPrice);
				break;
			case N1:
				tradedPrice = roundUpDigit(tradedPrice, actualPrice);
				break;
			case NO_RULE:
				return "";
			default:
				return ""; // for all other cases

			}
			return tradedPrice;
		} catch (Exception e) {
			ErrorReporter.report(e, ClippedDigits.class, "Exception when trimming the price in ClippedDigitsManager");
			return "";
		}
	}

	/**
	 * Trim the price from the specified fraction position onward
	 * 
	 * 
	 * @param fractionPosition
	 *            the digits fraction
	 * @param tradedPrice
	 *            full traded price, for example 0-890
	 * @param qualifier
	 *            the qualifier, from the example above would be "890"
	 * @return The price trimmed
	 */
	private static String trimDigits(int fractionPosition, String tradedPrice, String qualifier) {
		String digits = tradedPrice;
		// Needs more than fractionPosition + 1 qualifier digits. With no '.', the qualifier is ""
		// and the price returns before indexOf(".") is used.
		if (qualifier.length() <= fractionPosition + 1) {
			// we don't have many digits -> the price has not been trimmed
			return digits;
		}
		String hiddenDigits = qualifier.substring(fractionPosition + 1);
		// The test holds whenever the hidden digits end in 5. For E1, fractionPosition 1: 0.125
		// has qualifier 125 and hidden "5", so it keeps 1 + 2 + 1 = 4 characters, 0.12.
		if (hiddenDigits.endsWith("25") || hiddenDigits.endsWith("75") || hiddenDigits.endsWith("5")) {
			// the hidden digits end in 25, 75 or 5: keep only the digits up to
			// the fraction position
			digits = digits.substring(0, digits.indexOf(".") + (fractionPosition + 1) + 1);
		}
		return digits;
	}

	/**
	 * Restore the CVS clipped digits when displaying the trader price to
	 * the trader. E.g. for quarter: 0-2 -> 0-25, 0-7 -> 0-75
	 * 
	 * @param price
	 *            the price to restore
	 * @param priceFraction
	 *            the price fraction
	 * @return the price restored
	 */
	public static String restorePrice(String price, PriceFraction priceFraction) {
		try {
			if (price == null || priceFraction == null)
				return "";

			// An empty price fails on charAt below, and the outer catch returns "".
			String tradedPrice = price;

			// drop a zero fraction (e.g. 1.00 -> 1)
			StringTokenizer stokz = new StringTokenizer(tradedPrice, ".");
			// Only text on both sides of a single '.' is split. An all-zero fraction is dropped,
			// so 1.00 gives 1. A non-numeric fraction is reported and the price is kept.
			if (stokz.countTokens() == 2) {
				// for example: 1
				String wholeNumber = stokz.nextToken();
				// for example: 00, 25, 50 etc
				String remainder = stokz.nextToken();
				if (remainder != null) {
					long qualifier;
					try {
						qualifier = Long.parseLong(remainder);
						if (qualifier == 0) {
							// return only the whole number
							tradedPrice = wholeNumber;
						}

					} catch (Exception e) {
						ErrorReporter.report(e, ClippedDigits.class, "Exception when restoring the price in ClippedDigitsManager");
					}

				}
			}

			// last digit
			char lastDigit = tradedPrice.charAt(tradedPrice.length() - 1);
			int digitsAfterDecimalPoint = 0;
			int indexOfDecimalPoint = tradedPrice.indexOf(".");
			if (indexOfDecimalPoint < 0) {
				// the price can be a whole number (e.g. 377.00 -> 377)
				digitsAfterDecimalPoint = 0;
			} else {
				digitsAfterDecimalPoint = tradedPrice.length() - indexOfDecimalPoint - 1;
			}
			// lastDigit is read once, so at most one of the disjoint branches appends. Each rule
			// restores only at its own digit count: Q1 0.2 gives 0.25, E2 0.7 gives 0.750, F1 0.5
			// gives 0.50, C2 1.121 gives 1.12125.
			switch (priceFraction) {
			case Q1:
				if (digitsAfterDecimalPoint == 1 && (lastDigit == '2' || lastDigit == '7')) {
					// 1 digit after decimal -> restore .25, .75
					tradedPrice += "5";
				}
				break;
			case E1:
				if (digitsAfterDecimalPoint == 2 && (lastDigit == '2' || lastDigit == '7')) {
					// 2 digits after decimal -> restore the trailing 5
					tradedPrice += "5";
				}
				break;
			case E2:
				if (digitsAfterDecimalPoint == 1) {
					if (lastDigit == '1' || lastDigit == '6') {
						tradedPrice += "25";
					}
					if (lastDigit == '2' || lastDigit == '7') {
						tradedPrice += "50";
					}
					if (lastDigit == '3' || lastDigit == '8') {
						tradedPrice += "75";
					}
				}
				break;
			case F1:
				if (digitsAfterDecimalPoint == 1) {
					if (lastDigit == '1' || lastDigit == '6') {
						tradedPrice += "2";
					}
					if (lastDigit == '2' || lastDigit == '7') {
						tradedPrice += "5";
					}
					if (lastDigit == '3' || lastDigit == '8') {
						tradedPrice += "7";
					}
					if (lastDigit == '5') {
						tradedPrice += "0";
					}
				}
				break;
			case D2:
				if (digitsAfterDecimalPoint == 4) {
					if ((lastDigit == '1' || lastDigit == '6')) {
						tradedPrice += "25";
					}
					if ((lastDigit == '2' || lastDigit == '7')) {
						tradedPrice += "50";
					}
					if (lastDigit == '3' || lastDigit == '8') {
						tradedPrice += "75";
					}
				}
				break;
			case C2:
				if (digitsAfterDecimalPoint == 3) {
					if (lastDigit == '1' || lastDigit == '6') {
						tradedPrice += "25";
					}
					if (lastDigit == '2' || lastDigit == '7') {
						tradedPrice += "50";
					}
					if (lastDigit == '3' || lastDigit == '8') {
						tradedPrice += "75";
					}
				}
				break;
			case A2:
				if (digitsAfterDecimalPoint == 2) {
					if (lastDigit == '1' || lastDigit == '6') {
						tradedPrice += "25";
					}
					if (lastDigit == '2' || lastDigit == '7') {
						tradedPrice += "50";
					}
					if (lastDigit == '3' || lastDigit == '8') {
						tradedPrice += "75";
					}
				}
				break;
			case N1:
				// N1 lowers a last digit of 5 to 8 by one, so 0.6 gives 0.5.
				if (digitsAfterDecimalPoint == 1) {
					tradedPrice = roundDownDigit(tradedPrice);
				}
				break;
			case NO_RULE:
				return "";
			default:
				// for all other cases
				return "";
			}
			return tradedPrice;
		} catch (Exception e) {
			ErrorReporter.report(e, ClippedDigits.class, "Exception when restoring the price in ClippedDigitsManager");
			return "";
		}
	}

	/**
	 * Replace the price digit holding the last qualifier digit by the last digit of the
	 * qualifier plus one, when that qualifier digit is between 4 and 7. In
	 * other cases the price remains unchanged.
	 * 
	 * 
	 * @param price
	 *            the price to round
	 * @param qualifier
	 *            the value below the PIP (e.g. 0-22, <code>qualifier</code> =
	 *            22)
	 * @return the rounded price
	 */
	private static String roundUpDigit(String price, String qualifier) {
		String rounded = price;
		if (qualifier.length() == 0)
			return rounded;

		// For 0.25 the qualifier ends in 5, so the last price character becomes 6, giving 0.26.
		// Digits 0 to 3 and 8 to 9 leave the price unchanged.
		char lastDigit = qualifier.charAt(qualifier.length() - 1);
		switch (lastDigit) {
		case '4':
		case '5':
		case '6':
		case '7':
			// e.g. qualifier ending in 5 -> last digit of the price becomes 6
			char roundedDigit = (char) (lastDigit + 1);
			// setCharAt relies on the borrowed builder holding only price. The builder is not
			// touched after recycle.
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append(price);
			sb.setCharAt(price.indexOf(".") + qualifier.length(), roundedDigit);
			rounded = sb.toString();
			StringBuilderPool.recycle(sb);
			break;
		default:
			// price stays unchanged
		}
		return rounded;
	}

	private static String roundDownDigit(String price) {
		// lowers the last digit of the price by one when it is between 5 and 8
		String rounded = price;
		if (price.length() == 0)
			return rounded;

		char lastDigit = price.charAt(price.length() - 1);
		switch (lastDigit) {
		case '5':
		case '6':
		case '7':
		case '8':
			// e.g. 575-6 -> 575-5
			char roundedDigit = (char) (lastDigit - 1);
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append(price);
			sb.setCharAt(price.length() - 1, roundedDigit);
			rounded = sb.toString();
			StringBuilderPool.recycle(sb);
			break;
		default:
			// THE PRICE CAN NOT BE ROUNDED DOWN
		}
		return rounded;
	}

}
