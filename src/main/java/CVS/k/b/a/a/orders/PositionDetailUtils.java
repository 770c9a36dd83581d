package CVS.k.b.a.a.orders;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.FeedSource;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements various utility methods for handling positions.
 */
class PositionDetailUtils {

	/**
	 * Finds the account by its name.
	 * @param providerName name of the provider
	 * @param accountName name of the account
	 * @return the descriptor of the account if found and <code>null</code> if not found
	 */
	static AccountDescription findAccount(String providerName, String accountName) {
		try {
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			TradingMode tm = OrderEntryController.getInstance().getTradingMode();
			// A recognized provider forces the mode: PTS means paper, any other feed live. On a
			// mismatch the user is asked to toggle, and only this search uses the forced mode.
			FeedSource feedSource = OeDefaults.BuySellCodec.parseFeedSource(providerName);
			if (feedSource != null) {
				TradingMode forcedMode = TradingMode.LIVE;
				if (feedSource.equals(FeedSource.PTS)) {
					forcedMode = TradingMode.PAPER;
				}

				if (!tm.equals(forcedMode)) {
					CVSApplication.getInstance().getWorkspacesFrame().showMessage(
							"Toggle on/off the paper trading (simulated trading)");
					tm = forcedMode;
				}
			}
			Iterator<AccountDescription> iter = api.getCurrentOrders(tm).iterator();
			
			while (iter.hasNext()) {
				AccountDescription desc = iter.next();
				MessageView mw = desc.getDescriptor();
				// The account name must match exactly; the provider name ignores case.
				if (mw.getDescription().equals(accountName) && mw.getAccount().name().equalsIgnoreCase(providerName)) {
					return desc;
				}
			}
		} catch (Throwable thr) {
			// Errors are reported and give null, like no match.
			ErrorReporter.report(thr, PositionDetailUtils.class, "find account for " + accountName + "@" + providerName);
		}
		return null;
	}


	/**
	 * Parses a lifetime code from the given string (DAY, GTC, etc.)
	 * @param lifetime lifetime code/expression (left side)
	 * @return resulting time-in-force value, DAY for empty input or <code>null</code> if not recognized
	 */
	static TimeInForce parseLifetime(String lifetime) {
		/* FAK(3), FOK, DAY, GTC, GTD(04/05/2006) */
		TimeInForce lt = null;
		try {
			// Null or empty gives DAY; an unrecognized code gives null.
			if (lifetime == null || (lifetime != null && lifetime.length() == 0)) {
				return lt = TimeInForce.DAY; /* use DAY as default lifetime */
			}
			// Trimmed and upper-cased, so " gtc" is read as GTC.
			lifetime = lifetime.trim().toUpperCase();
			if (lifetime.equals("DAY")) {
				lt = TimeInForce.DAY;
			} else if (lifetime.equals("GTC")) {
				lt = TimeInForce.GTC;
			} else 
			/* for valid lifetime, the string needs to be in the form GTD(...) */
			if (lifetime.startsWith("GTD(") && lifetime.endsWith(")")) {
				// The bracket content is not checked here; see parseExpiration and parseMinQty.
				lt = TimeInForce.GTD; /* lifetime not cared of here */
			} else if (lifetime.startsWith("FAK(") && lifetime.endsWith(")")) {
				lt = TimeInForce.FAK;
			} else if (lifetime.equals("FOK")) {
				lt = TimeInForce.FOK;
			} 
		} catch (Throwable thr) {
			ErrorReporter.report(thr, PositionDetailUtils.class, "parse lifetime");
		}
		return lt;
	}

	/**
	 * Parses the expiration date descriptor from the lifetime expression (if the expression 
	 * containing the date).
	 * <br>
	 * <b>Note:</b> If the expression is not a <code>GTD(...)</code> expression, the function returns
	 * <code>null</code>.
	 * <br>
	 * <i>Possible expressions:</i> <code>FAK(...)</code>, <code>DAY</code>, <code>GTD(01/01/{07|2007})</code>, 
	 * or <code>FOK</code>
	 * @param lifetime lifetime expression to be analyzed
	 * @return date derived from the descriptor or <code>null</code> if the lifetime expression is not
	 * 	a GTD expression or parsing failed
	 */
	static Date parseExpiration(String lifetime) {
		Date result = null;
		/* FAK(3), FOK, DAY, GTC, GTD(04/05/2006) */
		CalendarClock clock = CalendarClock.getInstance();
		try {
			if (lifetime != null && lifetime.length() > 0) {
				lifetime = lifetime.trim().toUpperCase();
				// E.g. "GTD(04/05/06)" gives month 4, day 5, year 2006.
				if (lifetime.startsWith("GTD(") && lifetime.endsWith(")")) {
					// 4 for start, heading to the date from the header GTD( .. )
					lifetime = lifetime.substring(4, lifetime.length() - 1);
					// trim the spaces
					lifetime = lifetime.trim();
					// try get the index of the the separators
					int idx1 = lifetime.indexOf('/');
					int idx2 = lifetime.indexOf('/', idx1 + 1);
					if (idx1 > 0 && idx2 > 0) {
						// skip the leading zeros of the month
						int mt = 0;
						for (; lifetime.charAt(mt) == '0' && mt < lifetime.length(); ++mt);
						// parse month
						final int month = Integer.parseInt(lifetime.substring(mt, idx1));
						
						// skip the leading zeros of the day
						int dx = idx1 + 1;
						for (; lifetime.charAt(dx) == '0' && dx < lifetime.length(); ++dx);
							
						// day -> pick it
						final int dayOfMonth = Integer.parseInt(lifetime.substring(dx, idx2));
						// year is last
	                    // skip the leading zeros of the year
	                    int yx = idx2 + 1;
	                    for (; lifetime.charAt(yx) == '0' && yx < lifetime.length(); ++yx);
	                    
						// pick the year (may be given either in the form YYYY or YY
						int year = Integer.parseInt(lifetime.substring(yx));
						// A two-digit year is taken as 20YY, e.g. 07 becomes 2007.
						if (year < 100) {
							year += 2000;
						}
						// Time fields are zeroed so the date falls at the start of the day.
						clock.setField(Calendar.MILLISECOND, 0);
						clock.setField(Calendar.SECOND, 0);
						clock.setField(Calendar.MINUTE, 0);
						clock.setField(Calendar.HOUR_OF_DAY, 0);
						/* fill the calendar with parsed date */
						clock.setDate(year, month - 1 /* need to translate form user notation */, dayOfMonth);
					}
					/* create a date snapshot */
					final long time = clock.getTimeInMillis();
					result = new Date(time);
				}
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, PositionDetailUtils.class, "parse the expiration date");
		}
		// Released after the try block, so the clock is returned on both success and error.
		CalendarClock.release(clock);
		return result;
	}


	/**
	 * Parses the minimum quantity to be used to fill (at least) during the trading session.
	 * @param lifetime lifetime expression to be parsed (<code>GTD</code>, <code>FAK</code>, etc.)
	 * @return minimum quantity or 0 if not possible to parse a valid quantity
	 */
	static int parseMinQty(String lifetime) {
		try {
			if (lifetime == null || (lifetime != null && lifetime.length() <= 0)) {
				return 0;
			}
			// The prefix is not upper-cased here. "FAK(3)" gives 3 and "FAK()" gives 0; a
			// non-number is reported and gives 0.
			if (lifetime.startsWith("FAK(") && lifetime.endsWith(")")) {
				/* 4 for start, heading to the quantity from the header FAK( .. ) */
				lifetime = lifetime.substring(4, lifetime.length() - 1);
				/* trim the spaces */
				lifetime = lifetime.trim();
				if (lifetime == null || (lifetime != null && lifetime.length() <= 0)) {
					return 0;
				}
				return Integer.parseInt(lifetime);
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, PositionDetailUtils.class, "parse the minQty");
		}
		return 0;
	}

	
	/**
	 * Formats the price using the given price expression and instrument (the instrument's price
	 * symbol decides where the separator is placed).
	 * @param security security the price belongs to
	 * @param price price expression to be formatted according to the security
	 * @return formatted price, or the given price if it is not to be formatted
	 */
	static String formatPrice(Contract security, String price) {
		String result = "";
		try {
			final char symbol = security.getPriceSymbol();
			int len = price.length();
			// With price "12345": E/H/Q give "1234^5", F/O give "12^345", M/U/V/Y give "12^34.5",
			// S/T/X give "123^45". Other symbols return the price unchanged.
			switch (symbol) {
			case 'E':
			case 'H':
			case 'Q':
				// N - 1, 1
				result = price.substring(0, len - 1) + "^" + price.charAt(len - 1);
				break;
			case 'F':
			case 'O':
				// N - 3, 3
				result = price.substring(0, len - 3) + "^" + price.substring(len - 3);
				break;
			case 'M':
			case 'U':
			case 'V':
			case 'Y':
				// N-3, 3-2, 2-1, 1, add dot before the 1 most right digit
				result = price.substring(0, len - 3) + "^" + price.substring(len - 3, len - 1) + "." + 
						price.charAt(len - 1);
				break;
			case 'S':
			case 'T':
			case 'X':
				// N-2, 2
				result = price.substring(0, len - 2) + "^" + price.substring(len - 2);
				break;
			default:
				result = price;
			}
		} catch (Throwable thr) {
			ErrorReporter.report(thr, PositionDetailUtils.class, "parse the price");
			// A price too short for its symbol, or a null security, ends here and returns the raw
			// price.
			result = price;
		}
		return result;
	}


	/**
	 * Normalizes symbols. Replaces equals signs with dashes.
	 * @param symbol symbol representing position id
	 * @return normalized value of the input parameter
	 */
	static String normalizeSymbol(final String symbol) {
		if (symbol.contains("=")) {
			// '=' has no special meaning as a regex, so every '=' is replaced, e.g. "A=B" becomes
			// "A-B".
			return symbol.replaceAll("=", "-");
		}
		return symbol;
	}


	/**
	 * Formats the value for the given instrument.
	 * @param instr instrument the value settles with
	 * @param value numeric value to be formatted
	 * @return string representation of the value using the instrument's price symbol, or empty
	 * 	string if the value is NaN or the instrument is null
	 */
	static String formatValue(final Contract instr, final double value) {
		if (Double.isNaN(value) || instr == null) {
			return "";
		}
		return PriceCodec.formatValue(instr.getPriceSymbol(), value);
	}


	/**
	 * Formats lifetime and expiration into a compact form readable by user.
	 * @param tif time in force to be expressed as a string
	 * @param expiration expiration date
	 * @return compact form of expression or empty string for other lifetimes
	 */
	static String formatLifetime(final TimeInForce tif, long expiration) {
		if (tif == null) {
			return "";
		}
	
		if (tif == TimeInForce.DAY) { 
			return "DAY";
		}
		if (tif == TimeInForce.GTC) {
			return "GTC";
		}
		if (tif == TimeInForce.GTD) {
			// E.g. GTD(04/05/2006); a new formatter per call means no SimpleDateFormat is shared
			// between threads.
			return "GTD(" + 
					/* format the time */
					new SimpleDateFormat("MM/dd/yyyy").format(new Date(expiration)) + ")";
		}
		// FAK, FOK and any other value give an empty string.
		return "";
	}

}
