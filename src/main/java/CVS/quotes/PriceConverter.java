/*
 * Formats and parses prices by price format character and the current representation mode: legacy,
 * decimal or fractional. Static entry points fetch an instance from ConverterPool and use its
 * PriceFormatState to pick the mode. Decimal output maps fractional format chars to decimal ones
 * and formats with PriceCodec. Fractional output formats with PriceCodec, then rewrites the legacy
 * "whole^fraction" string as "whole numerator/denominator" using the char's denominator;
 * toLegacyFormat reverses this. Errors in the formatting and conversion routines are reported
 * through ErrorReporter and leave an empty or default result.
 */
package CVS.quotes;

import CVS.ProductConfig;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceTicks;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.StringBuilderPool;

public class PriceConverter {

	// price format chars that use a fractional notation
	private static final char[]			fractionCodes	= new char[] {
		'H', 'Q', 'E', 'S', 'T', 'U', 'V', 'M', 'X', 'Y', 'G', 'O', 'F'
	};

	/**
	 * Every static entry point obtains its converter from this pool through getOrCreate.
	 */
	private static ConverterPool		pool			= new ConverterPool();

	private static PriceConverter getInstance() {
		return (PriceConverter) pool.getOrCreate();
	}

  public static String formatPrice(Contract contract, double price) {
    return getInstance().formatDefault(contract, price);
  }

	public static String formatPriceWithType(Contract contract, double price, PriceRepresentation type) {
		return getInstance().formatByContract(contract, price, type);
	}
	
	public static String formatQuotePrice(String quoteId, QuoteModel quote) {
		return getInstance().formatByQuote(quoteId, quote);
	}
	
	/**
	 * With a null contract the result is a space in every mode: mapToDecimalPfi has no case for
	 * it, and the other modes return the char unchanged.
	 */
	public static char getPriceFormatChar(Contract contract) {
		char symbol = ' ';
		double tick = Double.NaN;
		if (contract != null) {
			symbol = contract.getPriceSymbol();
			tick = contract.getTickSize();
		}
		return getInstance().decimalCodeFor(symbol, tick);
	}
	
	public static char getDecimalPfi(char formatChar, double tickSize) {
		return getInstance().decimalCodeFor(formatChar, tickSize);
	}

	public static PriceFormatState getState() {
		return getInstance().state;
	}

	public static boolean isDecimal() {

		return getInstance().state.isDecimal();

	}

	public static boolean isFractional() {
		return getInstance().state.isFractional();
	}

	private PriceFormatState	state;

	PriceConverter() {
		try{
			state = new PriceFormatState();
		}catch(Throwable ex){
			ErrorReporter.report(ex, getClass(), "PriceConvertor - create");
		}
	}
	
	/**
	 * Called by ConverterPool on dispose. It unsubscribes the state from settings and releases its
	 * listener list.
	 */
	final void release() {
		try{
			state.release();
		}catch(Throwable ex){
			ErrorReporter.report(ex, getClass(), "PriceConvertor - release");
		}
	}
	
	/**
	 * Reformats one quote field. In decimal mode a result is made only when mapping changes the
	 * quote's format char; in fractional mode it goes through toFractionalString. An empty result
	 * falls back to the quote's own text, so legacy mode returns that text as is. A null quote, a
	 * missing field or a non-numeric value gives "".
	 */
	private String formatByQuote(String quoteId, QuoteModel quote) {
		String result = "";
		try{
			if (quote == null) {
				return result;
			}
			NumericCell field = quote.getField(quoteId);
			double value = quote.getValueFor(quoteId);
			String original = quote.getText(quoteId);
			String afterFormat = "";
			if (original != null) {
				int spi = original.indexOf(' ');
				// A space at index 0 does not count. The kept suffix starts with the space, so
				// text "98^16 A" yields " A" to append.
				if (spi > 0 && spi <= original.length() - 1) {
					afterFormat = original.substring(spi);
				}
			}
			// Formatting runs only for an existing field whose value the quote accepts as a
			// number.
			if (field != null && quote.isNumber(value)) {
				if (state.isDecimal()) {
					char formatChar = quote.getFormatChar();
					char convertedChar = mapToDecimalPfi(formatChar, PriceTicks.getTickSize(quote.getUnderlying(), value));
					// If the mapped char equals the quote's own, result stays empty and the
					// original text is used below.
					if (formatChar != convertedChar) {
						result = PriceCodec.formatValue(convertedChar, value);
					}
				} else if (state.isFractional()) {
					result = toFractionalString(PriceCodec.formatValue(quote.getFormatChar(), value), quote.getFormatChar());
				}
				if (result.length() != 0) {
					if (result != null && result.length() > 0 && afterFormat.length() > 0) {
						result += afterFormat;
					}
					return result;
				} else {
					result = original;
				}
			}
		}catch(Throwable ex){
			ErrorReporter.report(ex, getClass(), "PriceConvertor - get price representation based on quote");
		}
		return result;
	}

	/**
	 * Formats the price value of the contract in the given representation type: legacy, decimal or fractional.
	 */
	private String formatByContract(Contract contract, double priceValue, PriceRepresentation type) {
		String result = "";
		try{
			char param = ' ';
			// A null contract yields "" for any type. LEGACY, and any type other than DECIMAL or
			// FRACTIONAL, formats with the contract's own symbol.
			if (contract != null) {
				param = contract.getPriceSymbol();
				if (type == PriceRepresentation.DECIMAL) {
					char formatChar = mapToDecimalPfi(param, PriceTicks.getTickSize(contract,priceValue));
					result = PriceCodec.formatValue(formatChar, priceValue);
				} else if (type == PriceRepresentation.FRACTIONAL) {
					result = toFractionalString(PriceCodec.formatValue(param, priceValue),param);
				} else {
					result = PriceCodec.formatValue(param, priceValue);
				}
			}
		}catch(Throwable ex){
			ErrorReporter.report(ex, getClass(), "PriceConvertor - get price representation based on contract and priceValue");
		}
		return result;
	}

  private String formatDefault(Contract contract, double priceValue) {
    PriceRepresentation type = PriceRepresentation.LEGACY;
    if (state.isDecimal()) {
       type = PriceRepresentation.DECIMAL;
    }
    else if (state.isFractional()) {
       type = PriceRepresentation.FRACTIONAL;
    }
    return formatByContract(contract, priceValue, type);
  }

	/**
	 * Function for fractional representation of price
	 *
	 * @param legacyPrice -
	 *            legacy price representation
	 * @param priceFormatChar -
	 *            price format char of current instrument
	 * @return fractional representation: integer numerator/denominator
	 */
	public static String toFractionalString(String legacyPrice, char priceFormatChar) {
		if (legacyPrice == null) {
			return null;
		}
		StringBuilder result = StringBuilderPool.borrow();
		String fraction = "";
		StringBuilder fractionTmp = StringBuilderPool.borrow();
		int max = 0;
		boolean sign = false;
		int i = legacyPrice.indexOf('^');
		sign = legacyPrice.charAt(0) == '-';
		if (i != -1) {
			try{
				// The whole part is made positive; the sign, taken from the first char, is
				// prepended again at the end.
				int whole = Math.abs(Integer.parseInt(legacyPrice.substring(0, i)));
				fractionTmp.append(legacyPrice.substring(i + 1, legacyPrice.length()));
				String upNumber = "";
				String downNumber = "";
				int point = fractionTmp.indexOf(".");
				if (fractionTmp.length() > 1) {
					boolean stop = false;
					// Strips leading zeros, moving point left with each one, and strips trailing
					// zeros only when a point exists. For example, "08.50" becomes "8.5" with
					// point 1.
					while (!stop && fractionTmp.length() > 0) {
						if (fractionTmp.charAt(0) == '0') {
							fractionTmp.deleteCharAt(0);
							point--;
						} else if (point >= 0 && fractionTmp.charAt(fractionTmp.length() - 1) == '0') {
							fractionTmp.deleteCharAt(fractionTmp.length() - 1);
						} else {
							stop = true;
						}
					}
				}
				// A point left as the last char is dropped, so "8." is treated as the integer "8".
				// A point at the front gets a 0 inserted, so ".5" becomes "0.5".
				if (point == fractionTmp.length() - 1) {
					fractionTmp.deleteCharAt(fractionTmp.length() - 1);
					point = -1;
				} else if (point == 0) {
					fractionTmp.insert(0, 0);
					point++;
				}
				if (fractionTmp.length() > 0) {
					if (point >= 0) {
						max = getFractionDenominator(priceFormatChar);
						double upNumberTmp = Double.parseDouble(fractionTmp.toString());
						// A numerator at or above the denominator is carried into the whole part.
						// For example, 40/32 adds 1 and keeps 8/32.
						if (upNumberTmp >= max) {
							long offset = (long) Math.floor(upNumberTmp / max);
							upNumberTmp = upNumberTmp % max;
							whole += offset;
						}
						// A double numerator is written as Java's double text: 8.5 as "8.5", 8.0
						// as "8.0".
						upNumber += upNumberTmp;
						downNumber += max;
					} else {
						// For 'M' (32), legacy "98^16" keeps whole 98 and numerator 16, giving "98
						// 16/32".
						max = getFractionDenominator(priceFormatChar);
						int upNumberTmp = Integer.parseInt(fractionTmp.toString());
						if (upNumberTmp >= max) {
							long offset = upNumberTmp / max;
							upNumberTmp = upNumberTmp % max;
							whole += offset;
						}
						// A zero numerator leaves upNumber empty, so no fraction is written:
						// "98^0" gives "98".
						upNumber += (upNumberTmp > 0) ? upNumberTmp : "";
						downNumber += max;
					}
				}
				if (sign) {
					result.append('-');
				}
				result.append(whole);
				if (upNumber.length() > 0) {
					result.append(" ").append(upNumber).append("/").append(downNumber);
				}
				fraction = result.toString();
			}catch(Throwable ex){
				// On any parse failure the error is reported and fraction stays "", which is
				// returned.
				ErrorReporter.report(ex, PriceConverter.class, "Price Convertor - get fractional price representation based on PFI and price value");
			}finally{
				StringBuilderPool.recycle(result);
				StringBuilderPool.recycle(fractionTmp);
			}
		} else {
			fraction = legacyPrice;
		}
		return fraction;
	}

	/**
	 * In fractional mode, the text is first turned back into legacy "whole^numerator" form before
	 * PriceCodec parses it.
	 */
	public static double parsePrice(String representation, char formatChar) {
		if(representation == null)
			return Double.NaN;
		double result = Double.NaN;
		if(PriceConverter.isFractional()){
			representation = toLegacyFormat(representation);
		}
			result = PriceCodec.parseValue(formatChar, representation);
		return result;
	}

	/**
	 * Method for formating double
	 * value according to price state.
	 */
	public static String formatValue(double doublePrice,char formatChar){
		String result = PriceCodec.formatValue(formatChar, doublePrice);
		if (isFractional()) {
			result = toFractionalString(result,formatChar);
		}
		return result;
	}
	
	/**
	 * Reverses toFractionalString, keeping the numerator and dropping the denominator. A numerator
	 * at or above the denominator carries into the whole part, so "98 40/32" gives "99^8". Null,
	 * empty, or a lone '/' or '.' gives "N/A".
	 */
	public static String toLegacyFormat(String fractional) {
		if(fractional==null)
			return "N/A";
		if (fractional.length()==0)
			return "N/A";
		if (fractional.length()==1 && (fractional.charAt(0)=='/' || fractional.charAt(0)=='.'))
			return "N/A";
		
		StringBuilder result = StringBuilderPool.borrow();
		String legacy = "";
		fractional = fractional.trim();
		int line = fractional.indexOf('/');
		int space = fractional.indexOf(' ');
		// Without both a space and a slash, nothing is converted. Text with a slash but no space
		// gives "0"; text without a slash is returned trimmed.
		if (space != -1 && line != -1) {
			try{
				boolean sign = fractional.charAt(0) == '-';
				String bigNumberSource = fractional.substring(0, space);
				int whole = 0;
				if(bigNumberSource.length()>0){
					whole = Math.abs(Integer.parseInt(bigNumberSource));
				}
				
				String downNumber;
				String upStringValue = fractional.substring(space + 1, line);
				// An empty numerator, as in "98 /32", gives "98^0".
				if (upStringValue.length() > 0) {
					if (upStringValue.indexOf('.') > 0) {
						double upNumberTmp = Double.parseDouble(upStringValue);
						double downNumberDouble = Double.parseDouble(fractional.substring(line + 1, fractional.length()));

						if (upNumberTmp >= downNumberDouble) {
							long offset = (long) Math.floor(upNumberTmp / downNumberDouble);
							upNumberTmp = upNumberTmp % downNumberDouble;
							whole += offset;
						}
						
						downNumber = "" + upNumberTmp;
					} else {
						int upNumberTmp = Integer.parseInt(upStringValue);
						int downNumberInt = Integer.parseInt(fractional.substring(line + 1, fractional.length()));

						if (upNumberTmp >= downNumberInt) {
							long offset = upNumberTmp / downNumberInt;
							upNumberTmp = upNumberTmp % downNumberInt;
							whole += offset;
						}

						downNumber = "" + upNumberTmp;
					}
				} else {
					downNumber = "0";
				}
				if (sign) {
					result.append('-');
				}
				result.append(whole);
				result.append("^");
				result.append(downNumber);
				legacy = result.toString();
			}catch(Throwable ex){
				ErrorReporter.report(ex, PriceConverter.class, "Price Convertor - get legacy price representation based on the fractional one");
			}finally{
				StringBuilderPool.recycle(result);
			}
		} else {
			if(!(line<0)){
				legacy = "0";
			}else{
				legacy = fractional;
			}
		}
		return legacy;
	}
	
	/**
	 * Only decimal mode remaps; fractional and legacy modes return the char as given.
	 */
	private char decimalCodeFor(char formatChar, double tickSize) {
		if (state.isDecimal()) {
			return mapToDecimalPfi(formatChar, tickSize);
		}
		return formatChar;
	}

	/**
	 * In fractional mode, for a char with a denominator, this formats the unit and masks every
	 * digit before the slash with "x", or with "0" for product types 7, 12 and 30. Otherwise
	 * PriceCodec's masked example is used. Output without a slash is left unmasked.
	 */
	public static String getPricePattern(char formatChar) {
		String result = "";
		int numerator = getFractionDenominator(formatChar);
		if (isFractional() && numerator != -1) {
			StringBuilder temp = StringBuilderPool.borrow();
			try{
				double min = PriceCodec.getUnit(formatChar);
				// A unit below 1, such as 0.25, is replaced by 1 minus it, giving 0.75.
				if (Double.compare(min, 1) < 0) {
					min = 1 - min;
				}
				String pattern = "x";
				if(ProductConfig.getProductType() == 7
						|| ProductConfig.getProductType() == 12 
						|| ProductConfig.getProductType() == 30){
					pattern = "0";
				}
				String minData = formatValue(min,formatChar);
				result = minData;
				int slashIndex = minData.indexOf('/');
				if (slashIndex != -1) {
					// The whole part and numerator are masked while the slash and denominator
					// stay, so "0 3/4" becomes "x x/4".
					temp.append(minData.substring(0, slashIndex).replaceAll("[0-9]", pattern));
					temp.append(minData.substring(slashIndex));
					result = temp.toString();
				}
			}catch(Throwable ex){
				ErrorReporter.report(ex, PriceConverter.class, "Get price pattern str");
			}finally{
				StringBuilderPool.recycle(temp);
			}
		} else {
			result = PriceCodec.getMaskedExample(formatChar);
		}
		return result;
	}
	
	/**
	 * Maps a fractional format char to a decimal one; unlisted chars come back unchanged. 'E'
	 * depends on the tick: two decimal places give '2', and any other count or a NaN tick gives
	 * '3'.
	 */
	private char mapToDecimalPfi(char formatChar, double tickSize) {
		char result = formatChar;
		try{
			switch (formatChar) {
				case 'C':
				case 'F':
				case 'G':
				case 'J':
				case 'O':
				case 'R':
				case 'S':
				case 'W':
					result = '4';
					break;
				case 'E':
					if(Double.isNaN(tickSize)){
						result = '3';
						break;
					}
					if(MathUtil.decimalPlaces(tickSize) == 2){
						result = '2';
					}else{
						result = '3';
					}
					break;
				case 'H':
				case 'Q':
					result = '2';
					break;
				case 'M':
					result = '8';
					break;
				case 'T':
					result = '5';
					break;
				case 'U':
				case 'X':
					result = '6';
					break;
				case 'V':
				case 'Y':
					result = '7';
					break;
			}
		}catch(Throwable ex){
			ErrorReporter.report(ex, PriceConverter.class, "PriceConvertor - get decimal PFI");
		}
		return result;
	}

	/**
	 * Gives the denominator for a fractional format char, such as 32 for 'M'. Any other char gives
	 * -1, including 'C', 'J', 'R' and 'W', which mapToDecimalPfi does map.
	 */
	public static int getFractionDenominator(char priceFormatChar) {
		int result = -1;
		
		switch (priceFormatChar) {
			case 'E':
				result = 8;
				break;
			case 'F':
				result = 256;
				break;
			case 'G':
			case 'X':
			case 'Y':
				result = 64;
				break;
			case 'H':
				result = 2;
				break;
			case 'M':
			case 'T':
			case 'U':
			case 'V':
				result = 32;
				break;
			case 'O':
				result = 128;
				break;
			case 'Q':
				result = 4;
				break;
			case 'S':
				result = 16;
				break;
			default:
				result = -1;
		}
		
		return result;
	}

	/**
	 * A linear scan of fractionCodes; true only for its thirteen chars.
	 */
	public static boolean isFractionCode(char pfi) {
		boolean result = false;
		for (char t : fractionCodes) {
			if (t == pfi) {
				result = true;
				break;
			}
		}
		return result;
	}

}
