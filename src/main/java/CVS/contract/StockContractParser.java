/*
 * Static helpers that turn stock and stock-option contracts into text and back in three forms: the
 * GUI string, the server form with dotted fields and a dashed date, and a fixed dotted-token form.
 * They also rebuild a contract on another exchange. Each parser strips the S. prefix and peels
 * fields off the end of the text (strike, then root and date, then exchange or symbol). It
 * resolves exchange and symbol through SymbolRegistry and builds an OptionPosition when an option
 * type was found, else a StockInstrument. Date work borrows the shared server calendar from
 * CalendarClock and hands it back with setServerCalendar after use.
 */
package CVS.contract;

import java.util.Calendar;

import CVS.LifecycleObject;
import CVS.TrunkGate;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

/**
 * CVS: Component for Stocks.
 * Builds, parses and formats the stock contracts,
 * both in the text of the user and in the text of the server.
 */
public class StockContractParser extends LifecycleObject
{
        //
        // Prevent the instances
    private StockContractParser ()
        {
        }


        /**
         * Builds the stock contract of the security,
         * if its exchange is known.
         * @see StockInstrument
         */
    public static StockInstrument fromAsset (Security stock)
        {
            try {
                // A stock whose short code names no known exchange gives null rather than a
                // contract.
                if (SymbolRegistry.getInstance().getExchange(stock.getShortCode()) == null)
                    return null;
                else
                    return new StockInstrument(stock);
            } catch (Throwable exc) {
                // Any exception is reported and turned into null, so callers see failure only as a
                // null result.
                ErrorReporter.report(exc, FxContractFactory.class, "build stock contract for: " + stock);
                return null;
            }
        }


        /**
         * Decodes the GUI format:
         * <code>S.symbol[month code + year][{root}][P|C strike][.exchange]</code>.
         * @see StockInstrument
         */
    public static StockInstrument parseGuiString (String fromText)
        {
            try {
                if (fromText == null)
                    return null;
                // Uppercasing first makes the prefix, month code, P/C letter and exchange match
                // case-insensitively.
                fromText = fromText.toUpperCase();
                if (fromText.startsWith("S.") == false)
                    return null;
                fromText = fromText.substring(2); // past S.
                // All spaces are removed, so "S.IBM Z2024 P150" reads the same as
                // "S.IBMZ2024P150".
                fromText = fromText.replaceAll(" ", ""); // empty spaces
                    //
                    // Exchange after the last dot
                Exchange2 exch = null;
                int exchInd = fromText.lastIndexOf('.');
                // The suffix after the last dot is treated as an exchange only if the registry
                // knows it; otherwise the dot and suffix stay in the symbol text. Example:
                // "IBM.NYSE" becomes "IBM" with a known NYSE.
                if (exchInd > 0) {
                    SymbolRegistry usr = SymbolRegistry.getInstance();
                    String exchStr = fromText.substring(exchInd + 1);
                    if (exchStr != null)
                        exch = usr.getExchange(exchStr);
                    if (exch != null)
                    	fromText = fromText.substring(0, exchInd);
                } // exchange separator
                OptionType optType = null;
                DateTime expiryDate = null;
                long strike = 0;
                OptionRoot root = null;
                    //
                    // The strike digits end the text, right after the P or the C.
                int strikeInd = -1;
                // Walks back over the trailing digits; strikeInd ends at the first digit of that
                // run, or stays -1 when the text ends in a non-digit.
                for (int ind=fromText.length()-1; ind>=0; ind--) {
                    char c = fromText.charAt(ind);
                    if (Character.isDigit(c) == false)
                        break;
                    strikeInd = ind;
                } // digits from the string ending
                // strikeInd 0 means the whole text is digits, which leaves no room for a P or C,
                // so only a positive index is examined.
                if (strikeInd > 0) {
                    boolean hasOption = true;
                    int optTypeInd = strikeInd - 1;
                    char type = fromText.charAt(optTypeInd);
                    if (type == 'P')
                        optType = OptionType.P;
                    else if (type == 'C')
                        optType = OptionType.C;
                    if (optType == null)
                        hasOption = false;
                    if (hasOption) {
			//
                                // An option needs at least 3 digits or a closing root brace before the P or the C
                        if (optTypeInd > 0) {
                            int digits = 0;
                            for (int ind=optTypeInd-1; ind>=0; ind--) {
                                char c = fromText.charAt(ind);
                                if (Character.isDigit(c) == false)
                                    break;
                                digits++;
                            } // for
                            // Example: "IBMZ24P150" has only the two digits 24 before P, so it is
                            // not read as an option. "IBMZ2024P150" (four digits) and
                            // "IBMZ24{R}P150" (brace before P) are read as options.
                            if ((digits < 3) && (fromText.charAt(optTypeInd-1) != '}'))
                                hasOption = false; // stock or futures
                        } else
                            hasOption = false;
                    }
                    // Kept so that a rejected option can restore the text untouched, including any
                    // root or date already cut off.
                    String original = fromText;
                    if (hasOption) {
                        String strStrike = fromText.substring(strikeInd);
                        // Drops the P or C letter as well as the strike. Example: "IBMZ2024P150"
                        // gives strike 150 and text "IBMZ2024".
                        fromText = fromText.substring(0, strikeInd - 1); // 1 is the length of C/P char
                        strike = Long.parseLong(strStrike);
			//
                                // Get the option root if filled in
                        if (fromText.charAt(fromText.length()-1) == '}') {
                            // A root needs an opening brace after the first character; "IBMZ24{R}"
                            // yields root text "R" and leaves "IBMZ24".
                            int rootInd = fromText.lastIndexOf('{');
                            if (rootInd > 0) {
                                String strRoot = fromText.substring(rootInd + 1, fromText.length() - 1);
                                fromText = fromText.substring(0, rootInd);
                                root = OptionRoot.find(strRoot);
                            } // valid symbol
                        } // option root is filled in
			//
                                // Get the month code and the year
                        try {
                            int month = -1;
                            int year = -1;
                            int dateInd = -1;
                            int yearInd = -1;
                            for (int ind=fromText.length()-1; ind>=0; ind--) {
                                char c = fromText.charAt(ind);
                                if (Character.isDigit(c) == false)
                                    break;
                                yearInd = ind;
                            } // digits from the string ending
                            // The trailing digits are the year and the single letter before them
                            // is the month code. Example: "IBMZ2024" gives year 2024, month from
                            // "Z", and symbol "IBM".
                            if (yearInd > 0) {
                                year = Integer.parseInt(fromText.substring(yearInd));
                                String strMon = fromText.substring(yearInd-1, yearInd);
                                month = new FutureMonthCode(strMon).getMonthNumber();
                                dateInd = yearInd - 1; // include the month code
                            } // digits concluding the string
				//
					// Prepare the maturity date
                            if ((year >= 0) && (month >= 0)) {
                                // The month number from FutureMonthCode goes straight into
                                // Calendar.MONTH, and the day is fixed at 1, so the expiry is
                                // midnight on the first of that month.
                                fromText = fromText.substring(0, dateInd);
                                CalendarClock client = CalendarClock.getServerCalendar();
                                client.setField(Calendar.MONTH, month);
                                client.setField(Calendar.DAY_OF_MONTH, 1);
                                // Two-digit years are taken as 2000-based, so 24 becomes 2024.
                                if (year < 2000)
                                    year += 2000;
                                client.setField(Calendar.YEAR, year);
                                client.setField(Calendar.HOUR_OF_DAY, 0);
                                client.setField(Calendar.MINUTE, 0);
                                client.setField(Calendar.SECOND, 0);
                                client.setField(Calendar.MILLISECOND, 0);
                                expiryDate = new DateTime(client.getTimeInMillis());
                                CalendarClock.setServerCalendar(client);
                            } // parsed the date of expiration, month/year
                        } catch (Throwable reqexc) { // the maturity date is optional
                        }
                    } // option
                    // When the text did not qualify as an option, every option field is reset and
                    // the symbol text restored, so a stock with trailing digits keeps them.
                    if (hasOption == false) {
			optType = null;
			expiryDate = null;
			strike = 0;
			root = null;
			fromText = original;
                    }
            	} // strike price found
		//
                        // Get the objects
                SymbolRegistry usr = SymbolRegistry.getInstance();
                // A known exchange from the suffix restricts the symbol lookup; otherwise the
                // registry picks the symbol by name alone. A non-null option type builds an
                // OptionPosition, else a StockInstrument.
                ExchangeSymbol symb = null;
                if (exch != null)
                    symb = usr.getSymbolOn(exch, fromText);
                else
                    symb = usr.getSymbol(fromText);
		//
                        // Build the contract
                if (optType != null)
                    return new OptionPosition(symb, expiryDate, root, optType, strike);
                return new StockInstrument(symb);
            } catch (Throwable exc) {
                // The reported text is the partly consumed string at the time of the failure, not
                // the caller's original.
                ErrorReporter.report(exc, StockContractParser.class, "parse GUI string: " + fromText);
                return null;
            }
        }


        /**
         * Encodes the GUI format, see {@link #parseGuiString(String)}.
         */
    public static String formatGuiString (StockInstrument contract)
        {
            // Writes S., the symbol, then for options a month code and two-digit year, {root}, P
            // or C with the strike, and finally .exchange when the symbol carries an explicit one.
            if (contract == null)
                return null;
            StringBuffer sb = new StringBuffer();
            sb.append("S.");
            // Assumes the contract's instrument is an ExchangeSymbol; any other instrument type
            // throws a ClassCastException here.
            ExchangeSymbol symbol = (ExchangeSymbol) contract.getInstrument();
            sb.append(symbol.getSymbol());
            if (contract instanceof OptionPosition) {
                OptionPosition option = (OptionPosition) contract;
                // The DateTime from getTickTable is read as the expiry; without it the month code
                // and year are left out.
                DateTime expire = option.getTickTable();
                if (expire != null) {
                    CalendarClock cc = CalendarClock.getServerCalendar();
                    cc.setTimeInMillis(expire.getMillis());
                    int year = cc.getField(Calendar.YEAR);
                    int month = cc.getField(Calendar.MONTH);
                    CalendarClock.setServerCalendar(cc);
                    sb.append(new FutureMonthCode(month).getCode());
                    // Example: 2024 gives 24 and 2005 gives 5, padded to "05", so the year is
                    // always two digits.
                    int shortYear = year % 100;
                    if (shortYear < 10)
                        sb.append('0');
                    sb.append(shortYear);
                } // time
                OptionRoot root = option.getSettlement();
                if (root != null) {
                    sb.append('{');
                    sb.append(root.toString());
                    sb.append('}');
                } // root
                OptionType type = option.getOptionType();
                if (type == OptionType.P)
                    sb.append('P');
                else if (type == OptionType.C)
                    sb.append('C');
                // The strike from getTimestamp is written only after a P or C, so an option with
                // no type gets no strike.
                if (type != null)
                    sb.append(option.getTimestamp());
            } // option
            // The exchange suffix is added only when isDirty is true, the same test
            // hasExplicitExchange uses.
            if (symbol.isDirty()) {
            	Exchange2 exch = symbol.getExchange();
	    	if (exch != null) {
                    sb.append('.');
                    sb.append(exch.getName());
    		}
            } // explicit exchange
            return sb.toString();
        }


        /**
         * Whether the text starts with the S. prefix of the GUI format.
         */
    public static boolean isGuiFormat (String fromText)
        {
            // Returns false whenever TrunkGate.disconnected4() is false, regardless of the text.
            if (!TrunkGate.disconnected4())
                return false;
            String upper = fromText.toUpperCase();
            // The length check requires at least one character after "S.", so "S." alone is not in
            // GUI format; a null text throws.
            return (upper.length() > 2) && (upper.charAt(0) == 'S') && (upper.charAt(1) == '.');
        }


        /**
         * Decodes a formatted stock contract:
         * <code>S.[exchange.]symbol[.year-month[-day]][.P|.C strike]</code>.
         * @see #formatStockContract(StockInstrument)
         */
    public static StockInstrument parseStockContract (String fromText)
        {
            // Parses the server form, e.g. "S.NYSE.IBM.2024-12.P150". Unlike the GUI parser it
            // does not uppercase or strip spaces.
            try {
                if ((fromText == null) || (fromText.length() == 0))
                    return null;
                if (fromText.startsWith("S.") == false)
                    return null;
                // Slashes are turned into backslashes, the reverse of formatStockContract, so
                // symbols containing backslashes survive the round trip.
                fromText = fromText.substring(2);
                fromText = fromText.replace('/', '\\');
                OptionType optType = null;
                DateTime expiryDate = null;
                long strike = 0;
                    //
                    // The strike digits end the text, right after the P or the C.
                int strikeInd = -1;
                for (int ind=fromText.length()-1; ind>=0; ind--) {
                    char c = fromText.charAt(ind);
                    if (Character.isDigit(c) == false)
                        break;
                    strikeInd = ind;
                } // digits from the string ending
                if (strikeInd > 0) {
                    char type = fromText.charAt(strikeInd - 1);
                    if (type == 'P')
                        optType = OptionType.P;
                    else if (type == 'C')
                        optType = OptionType.C;
                    // Unlike the GUI form, the P or C must be preceded by a dot. "IBM.P150" is an
                    // option, while "IBMP150" stays a stock symbol.
                    if ((optType != null) && ((strikeInd < 2) || (fromText.charAt(strikeInd - 2) != '.')))
                        optType = null;
                    if (optType != null) {
                        strike = Long.parseLong(fromText.substring(strikeInd));
                        // Drops the strike, the letter and its dot; "NYSE.IBM.2024-12.P150"
                        // becomes "NYSE.IBM.2024-12".
                        fromText = fromText.substring(0, strikeInd - 2); // the dot and the C/P char
                        try {
                            int dashInd = fromText.indexOf('-');
                            if (dashInd >= 0) {
                                // Two dashes mean a full yyyy-MM-dd date taken from the last 10
                                // characters; cutting 11 also removes its leading dot.
                                if (fromText.indexOf('-', dashInd + 1) >= 0) {
                                        // yyyy-MM-dd
                                    String strDate = fromText.substring(fromText.length() - 10);
                                    expiryDate = new DateTime(strDate);
                                    fromText = fromText.substring(0, fromText.length() - 11);
                                } else {
                                        // yyyy-MM
                                    String strDate = fromText.substring(fromText.length() - 7) + "-01";
                                    // One dash means yyyy-MM; "2024-12" becomes "2024-12-01", and
                                    // cutting 8 removes ".2024-12". A malformed date is ignored by
                                    // the empty catch, leaving expiryDate null.
                                    expiryDate = new DateTime(strDate);
                                    fromText = fromText.substring(0, fromText.length() - 8);
                                }
                            }
                        } catch (Throwable reqexc) { // the maturity date is optional
                        }
                    } // option
            	} // strike price found
		//
                        // Get the exchange before the first dot
                Exchange2 exch = null;
                String symbStr = fromText;
                // Unlike the GUI form, the exchange is the text before the first dot; "NYSE.IBM"
                // gives exchange NYSE and symbol "IBM".
                int exchInd = fromText.indexOf('.');
                if (exchInd >= 0) {
                    SymbolRegistry usr = SymbolRegistry.getInstance();
                    String exchStr = fromText.substring(0, exchInd);
                    if (exchStr.length() > 0)
                        exch = usr.getExchange(exchStr);
                    // An unknown exchange name leaves the full dotted text, exchange part
                    // included, as the symbol.
                    if (exch != null)
                        symbStr = fromText.substring(exchInd + 1);
                            //
                            // Correct the symbols starting with dots
                    exchInd = symbStr.indexOf('.');
                    // Dots that lead the symbol text are stripped one by one, so ".IBM" becomes
                    // "IBM"; this runs only when the text contained a dot at all.
                    while (exchInd == 0) {
                        symbStr = symbStr.substring(1);
                        exchInd = symbStr.indexOf('.');
                    }
                }
                // The text is cleared here, so a failure in the lookups below is reported with an
                // empty string.
                fromText = "";
		//
                        // Get the objects
                SymbolRegistry usr = SymbolRegistry.getInstance();
                ExchangeSymbol symb = null;
                if (exch != null)
                    symb = usr.getSymbolOn(exch, symbStr);
                else
                    symb = usr.getSymbol(symbStr);
			//
                        // Build the contract
                if (optType != null)
                    return new OptionPosition(symb, expiryDate, null, optType, strike);
                // Options built from this form never get an option root; null is passed in its
                // place.
                return new StockInstrument(symb);
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "parse stock contract: " + fromText);
                return null;
            }
        }


        /**
         * <pre>
         * S.[exchange.]symbol[.year-month][.P|.C strike]
         * </pre>
         * @see StockInstrument
         * @see #parseStockContract(String)
         */
    public static String formatStockContract (StockInstrument a)
        {
            if (a == null)
                return null;
            StringBuffer sb = new StringBuffer();
            sb.append("S");
            sb.append('.');
                //
                // Exchange
            String exch = a.getTimeZoneId();
            // The exchange written after the prefix comes from getTimeZoneId; an empty or null
            // value leaves it out, giving "S.IBM".
            if ((exch != null) && (exch.length() > 0)) {
                sb.append(exch);
                sb.append('.');
            } // has an exchange
		//
                        // Symbol
            Security opt = a.getInstrument();
            String symb = opt.getSymbol();
            // Backslashes are written as slashes, undone by parseStockContract.
            sb.append(symb.replace('\\', '/'));
		//
                        // Option data
            if (a instanceof OptionPosition) {
                OptionPosition opt2 = (OptionPosition) a;
                DateTime time = opt2.getTickTable();
                if (time != null) {
                    CalendarClock cc = CalendarClock.getServerCalendar();
                    cc.setTimeInMillis(time.getMillis());
                    int year = cc.getField(Calendar.YEAR);
                    // Calendar months count from 0, hence +1; March gives "-03" after padding and
                    // December "-12", so the date reads ".2024-12".
                    int month = cc.getField(Calendar.MONTH) + 1; // January is 0
                    CalendarClock.setServerCalendar(cc);
                    sb.append('.');
                    sb.append(year);
                    sb.append('-');
                    if (month < 10)
                        sb.append('0');
                    sb.append(month);
                } // time
                OptionType type = opt2.getOptionType();
                if (type == OptionType.P)
                    sb.append(".P");
                else if (type == OptionType.C)
                    sb.append(".C");
                // The strike from getTimestamp is appended only after ".P" or ".C", matching
                // parseStockContract's rule that the letter follows a dot.
                if (type != null) {
                    long strike = opt2.getTimestamp();
                    sb.append(strike);
                } // type
            } // Option
            return sb.toString();
        }


        /**
         * Whether String cName represents a stock contract within server format.<br>
         * Names ending in a futures month code and digits are not stocks.
         *
         * @param cName The representation of a contract.
         * @return <code>true</code> if the stock is not represented with futures data.
         */
    public static boolean isServerFormat (String cName)
    	{
        // Returns false whenever TrunkGate.disconnected4() is false; otherwise any text starts as
        // server form until a futures pattern is found.
        if (!TrunkGate.disconnected4())
            return false;
        boolean server = true;
	try {
            // Text already prefixed with S. is server form without further checks; a null name
            // throws outside the try.
            if (cName.startsWith("S.") == false) {
                int digits = 0;
                for (int ind=cName.length()-1; ind>=0; ind--) {
                    char c = cName.charAt(ind);
                    if (Character.isDigit(c) == false)
                        break;
                    digits++;
                } // digits from the string ending
		// Two trailing digits after a valid month code look like a futures maturity. With "ESZ24",
		// "Z" is checked at index 2.
		if (digits == 2) {
                    int monInd = cName.length() - digits - 1;
                    if (FutureMonthCode.isValidCode(cName.substring(monInd, monInd+1))) // month code ?
				server = false;
		} else if (digits == 7) {
                    // Seven trailing digits preceded by P or C, two digits and a month code look
                    // like a futures option. With "ABCZ24P1234567", P sits at index 6 and "Z" at
                    // index 3.
                    int posInd = cName.length() - digits - 1;
                    if (cName.charAt(posInd) == 'P' || cName.charAt(posInd) == 'C')
			if (Character.isDigit(cName.charAt(posInd - 1)) && Character.isDigit(cName.charAt(posInd - 2))) {
                            if (FutureMonthCode.isValidCode(cName.substring(posInd - 3, posInd - 2))) // month code ?
				server = false;
			}
		} // strike price digits
	    } // explicit stock
        } catch (Throwable exc) {
            // On an exception the result stays true, so an unreadable name is treated as server
            // form.
            ErrorReporter.report(exc, StockContractParser.class, "Stocks - parse server representation");
        }
	return server;
    }


    /**
     * Gated by TrunkGate.disconnected4() like the other format tests; a null text throws.
     */
    public static boolean hasStockPrefix (String fromText)
        {
            if (!TrunkGate.disconnected4())
		return false;
            return fromText.startsWith("S.");
        }


        /**
         * Decodes the dotted tokens
         * <code>S.exch.symbol</code> or
         * <code>S.exch.symbol.year.month.strike.root</code>.
         * @see StockInstrument
         */
    public static StockInstrument parseDotted (String fromText)
        {
            // A text without the S. prefix gives null before any parsing.
            if ((fromText == null) || (fromText.startsWith("S.") == false))
                return null;
            StockInstrument stock = null;
            try {
                if ((fromText == null) || (fromText.length() == 0))
                    return null;
                // Only 3 or 7 tokens, as StringSplitter counts them, are understood; any other
                // count gives null.
                StringSplitter split = new StringSplitter(fromText, '.');
                int num = split.countTokens();
                if (num == 3) { // prefix, exchange name + ticker symbol
			//
                        // Grab the substrings
                    split.nextToken(); // prefix S.
                    String exchStr = split.nextToken();
                    String symbStr = split.nextToken();
			//
			// Get the objects
                    SymbolRegistry usr = SymbolRegistry.getInstance();
                    Exchange2 exch = null;
                    // An empty exchange token, as in "S..IBM", falls back to a lookup by symbol
                    // alone.
                    if ((exchStr != null) && (exchStr.length() > 0))
                        exch = usr.getExchange(exchStr);
                    ExchangeSymbol symb = null;
                    if (exch != null)
                        symb = usr.getSymbolOn(exch, symbStr);
                    else
                        symb = usr.getSymbol(symbStr);
			//
			// Build the contract
                    stock = new StockInstrument(symb);
                } else if (num == 7) { // prefix, exchange name + ticker symbol + option attributes
			//
                        // Grab the substrings
                    split.nextToken(); // prefix S.
                    String exchStr = split.nextToken();
                    String symbStr = split.nextToken();
                    String strYear = split.nextToken();
                    String strMon = split.nextToken();
                    // The 7-token layout is S, exchange, symbol, year, month, strike, root; an
                    // empty strike token leaves the result null.
                    String strStrike = split.nextToken();
                    String strRoot = split.nextToken();
			//
			// Filter the empty representations
                    if ((strStrike != null) && (strStrike.length() > 0)) {
			//
			// Get the objects
                        SymbolRegistry usr = SymbolRegistry.getInstance();
                        Exchange2 exch = null;
                        if ((exchStr != null) && (exchStr.length() > 0))
                            exch = usr.getExchange(exchStr);
                        ExchangeSymbol symb = null;
                        if (exch != null)
                            symb = usr.getSymbolOn(exch, symbStr);
                        else
                            symb = usr.getSymbol(symbStr);
			//
			// Decode the option details
                        OptionRoot root = null;
                        if ((strRoot != null) && (strRoot.length() > 0))
                            root = OptionRoot.find(strRoot);
                        OptionType optType = null;
                        // The first character of the strike token is the type and the rest the
                        // strike, as in "C150". Any other first letter leaves the type null, but
                        // the rest is still parsed.
                        if (strStrike.charAt(0) == 'C')
                            optType = OptionType.C;
                        else if (strStrike.charAt(0) == 'P')
                            optType = OptionType.P;
                        long strike = Long.parseLong(strStrike.substring(1));
                        int month = -1;
                        if ((strMon != null) && (strMon.length() > 0)) {
                            // One leading zero is dropped before parsing, so "09" gives 9.
                            if (strMon.charAt(0) == '0') // 09 -> 9
                                strMon = strMon.substring(1);
                            month = Integer.parseInt(strMon);
                        }
                        int year = -1;
                        if ((strYear != null) && (strYear.length() > 0)) {
                            if (strYear.charAt(0) == '0') // 09 -> 9
                                strYear = strYear.substring(1);
                            year = Integer.parseInt(strYear);
                            // Years under 100 are 2000-based, so "24" gives 2024. A month or year
                            // token left empty keeps -1 and skips the date.
                            if (year < 100)
                                year += 2000;
                        }
                        DateTime expiryDate = null;
                        if ((month >= 0) && (year >= 0)) {
				//
                                // First day of the month, at midnight
                            CalendarClock client = CalendarClock.getServerCalendar();
                            client.setField(Calendar.YEAR, year);
                            // The month token counts from 1, so 12 becomes Calendar month 11; the
                            // expiry is midnight on the first.
                            client.setField(Calendar.MONTH, month - 1);
                            client.setField(Calendar.DAY_OF_MONTH, 1);
                            client.setField(Calendar.HOUR_OF_DAY, 0);
                            client.setField(Calendar.MINUTE, 0);
                            client.setField(Calendar.SECOND, 0);
                            client.setField(Calendar.MILLISECOND, 0);
                            expiryDate = new DateTime(client.getTimeInMillis());
                            CalendarClock.setServerCalendar(client);
                        } // month/year
                        stock = new OptionPosition(symb, expiryDate, root, optType, strike);
                    } // strike
                } else
                    stock = null;
                // The splitter is released only on the normal path; an exception skips this line.
                split.release();
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "parse stock contract: " + fromText);
                stock = null;
            }
            return stock;
        }


        /**
         * Encodes the dotted tokens
         * <code>S.exch.symbol.year.month.root</code>.
         * @see StockInstrument
         */
    public static String formatDotted (StockInstrument a)
        {
            // Writes S.exchange.symbol, and for options three more dot-separated fields: the
            // expiry's getDay value, the zero-padded month, and the root. A missing part leaves
            // its field empty but keeps its dot.
            if (a == null)
                return null;
            StringBuffer sb = new StringBuffer();
            sb.append('S'); // prefix
                //
                // Exchange
            ExchangeSymbol symbol = (ExchangeSymbol) a.getInstrument();
            // No exchange still writes both dots, giving "S..IBM".
            Exchange2 exch = symbol.getExchange();
            sb.append('.');
            if (exch != null)
                sb.append(exch.getName());
                //
                // Symbol + (option attributes)
            sb.append('.');
            sb.append(symbol.getSymbol());
            if (a instanceof OptionPosition) {
                OptionPosition opt = (OptionPosition) a;
		//
                        // Get the expiration date
                DateTime expire = opt.getTickTable();
                sb.append('.');
                if (expire != null)
                    sb.append(expire.getDay());
		//
                        // Expiration date - month part
                sb.append('.');
                if (expire != null) {
                    // DateTime months count from 0 here too, so 0 is written as "01".
                    int mon = expire.getMonth() + 1; // January is 0
                    if (mon < 10)
                        sb.append('0');
                    sb.append(mon);
                } 
		//
                        // Option root
                OptionRoot root = opt.getSettlement();
                sb.append('.');
                if (root != null)
                    sb.append(root);
            } // option
            return sb.toString();
        }


        /**
         * <code>S.exchange.symbol</code>, with one more dot after the prefix for the options.
         */
    public static String formatExplicitName (StockInstrument contract)
        {
            if (contract == null)
                return null;
            StringBuffer sb = new StringBuffer();
            sb.append("S.");
                //
                // Exchange
            ExchangeSymbol opt = (ExchangeSymbol) contract.getInstrument();
            // Options get an extra dot right after the prefix, so a stock reads "S.NYSE.IBM" and
            // an option "S..NYSE.IBM". With no exchange they become "S..IBM" and "S...IBM".
            if (contract instanceof OptionPosition) { // before the symbol
                sb.append('.');
            	Exchange2 exch = opt.getExchange();
            	String exchStr = (exch == null) ? null : exch.getName();
                if (exchStr != null)
                    sb.append(exchStr);
                sb.append('.');
            } else {
                Exchange2 exch = opt.getExchange();
                String exchStr = (exch == null) ? null : exch.getName();
                if (exchStr != null)
                    sb.append(exchStr);
                sb.append('.');
            } // option
                //
                // Symbol
            String symb = opt.getSymbol();
            // Backslashes are written as slashes, as in formatStockContract.
            sb.append(symb.replace('\\', '/'));
            return sb.toString();
        }


    /**
     * Builds an option on the same ExchangeSymbol as the given contract; any failure, such as a
     * non-ExchangeSymbol instrument, is reported and gives null.
     */
    public static ContractDetails deriveToOptionsContract (StockInstrument contract, DateTime expiry, OptionRoot root, OptionType type, long strike)
        {
            try {
                ExchangeSymbol symbol = (ExchangeSymbol) contract.getInstrument();
                return new OptionPosition(symbol, expiry, root, type, strike);
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "deriveToOptionsContract(" + contract + ", " + root + ", " + type + ", " + strike + ")");
                return null;
            }
        }


        /**
         * The same contract on the named exchange,
         * or the given contract if that exchange is unknown.
         */
    public static StockInstrument deriveOnExchange (StockInstrument contract, String exchangeName)
        {
            // Starts from the given contract, so an unknown exchange or a failure returns it
            // unchanged.
            StockInstrument result = contract;
            try {
                ExchangeSymbol symbol = (ExchangeSymbol) contract.getInstrument();
                SymbolRegistry usr = SymbolRegistry.getInstance();
                Exchange2 exch = usr.getExchange(exchangeName);
                if (exch != null) {
                    if (contract instanceof OptionPosition) {
                        OptionPosition option = (OptionPosition) contract;
                        ExchangeSymbol moved = usr.getSymbolOn(exch, symbol.getSymbol());
                        // The option keeps its expiry, root, type and strike; only the symbol
                        // moves to the new exchange.
                        result = new OptionPosition(moved, option.getTickTable(), option.getSettlement(), option.getOptionType(), option.getTimestamp());
                    } else {
                        ExchangeSymbol moved = usr.getSymbolOn(exch, symbol.getSymbol());
                        result = new StockInstrument(moved);
                    }
                }
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "Stock Builder - derive contract");
            }
            return result;
        }


    /**
     * Two nulls are equal and one null is not; otherwise the contracts' own equals decides.
     */
    public static boolean areEqual (StockInstrument first, StockInstrument second)
        {
            if ((first == null) && (second == null))
                return true;
            if ((first != null) && (second != null))
                return first.equals(second);
            return false;
        }


        /**
         * The contract with its exchange written out in the GUI string.
         */
    public static StockInstrument toExplicitExchange (StockInstrument contract)
        {
            Security security = contract.getInstrument();
            // A contract that already has an explicit exchange is returned as is.
            if (security.isDirty())
                return contract;
            try {
                // Appends the short code to the contract's name and reparses it with
                // parseGuiString. Because parseGuiString reports its own failures and returns
                // null, unparsable text yields null here rather than the given contract.
                return parseGuiString(contract.getName() + "." + security.getShortCode());
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "to explicit exchange contract");
                return contract;
            }
        }


        /**
         * The contract without the exchange suffix of the GUI string.
         */
    public static StockInstrument toImplicitExchange (StockInstrument contract)
        {
            Security security = contract.getInstrument();
            // Only a contract with an explicit exchange has a suffix to remove.
            if (!security.isDirty())
                return contract;
            try {
                String text = contract.getName();
                // Cuts the short code and its dot from the end of the name; "S.IBM.NYSE" with
                // short code "NYSE" drops five characters to "S.IBM".
                return parseGuiString(text.substring(0, text.length() - security.getShortCode().length() - 1));
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "to implicit exchange contract");
                return contract;
            }
        }


    /**
     * isDirty on the instrument is the test for an explicit exchange, the same one formatGuiString
     * uses.
     */
    public static boolean hasExplicitExchange (StockInstrument contract)
        {
            return contract.getInstrument().isDirty();
        }


        /**
         * Whether the explicit exchange is the one the symbol gets without an exchange.
         */
    public static boolean isDefaultExchange (StockInstrument contract)
        {
            Security security = contract.getInstrument();
            if (!security.isDirty())
                return false;
            // Looks the symbol up without an exchange to see where the registry would place it by
            // default.
            Security implicit = SymbolRegistry.getInstance().getSymbol(security.getSymbol());
            if (implicit == null)
                return false;
            // Equal short codes mean the explicit exchange adds nothing; for example, IBM that
            // defaults to NYSE and is written on NYSE.
            return implicit.getShortCode().equals(security.getShortCode());
        }
    

        /**
         * The same contract on the named exchange; a null name gives the contract without an
         * exchange. Any failure returns the given contract itself.
         */
    public static StockInstrument deriveWithExchange (StockInstrument contract, String exchangeName)
        {
            StockInstrument result = contract;
            try {
                ExchangeSymbol symbol = (ExchangeSymbol) contract.getInstrument();
                SymbolRegistry usr = SymbolRegistry.getInstance();
                // An unknown exchange name also yields null here, so it behaves like a null name
                // instead of keeping the contract.
                Exchange2 exch = exchangeName == null ? null : usr.getExchange(exchangeName);
                ExchangeSymbol moved = usr.getSymbolOn(exch, symbol.getSymbol());
                if (contract instanceof OptionPosition) {
                    OptionPosition option = (OptionPosition) contract;
                    // The option keeps its expiry, root, type and strike on the moved symbol; any
                    // failure leaves the given contract as the result.
                    result = new OptionPosition(moved, option.getTickTable(), option.getSettlement(), option.getOptionType(), option.getTimestamp());
                } else {
                    result = new StockInstrument(moved);
                }
            } catch (Throwable exc) {
                ErrorReporter.report(exc, StockContractParser.class, "Stock Builder - derive contract");
            }
            return result;
        }
}
