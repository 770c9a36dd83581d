package CVS.contract;

import CVS.util.ErrorReporter;

/**
 * encapsulates parser logic for strategy items. Especially tokenizers for
 * strategy popup items
 */
class StrategyParser {

    private StrategyParser() {

    }

    /***
     * check input for bracket expressions. If matched separate bracket part
     * from text gives back original text if not delimiters are found
     */
    public static StrategyToken parseBracketOptions(String txt) {

	// implement logic
	StrategyToken token = new StrategyToken();
	// For example, "ABC[P100]" gives text "ABC" and options "P100". "ABC[]" still gives text
	// "ABC", but options are null.
	token.options = null;
	token.text = txt;

	// check
	if (txt != null && txt.endsWith("]") && txt.indexOf('[') >= 0) {
	    // get brackets
	    int bractops = txt.lastIndexOf('[');
	    // get bracket pair
	    token.options = txt.substring(bractops + 1, txt.lastIndexOf(']'));
	    // dont use wrong option input
	    if (token.options.length() == 0) {
		token.options = null;
	    }
	    // get original txt
	    token.text = txt.substring(0, bractops);
	} // end if

	// finished, return to caller
	return token;
    }

    /**
     * separates a put call token following the first closing bracket. the
     * token must start with P or C followed by digits and an optional
     * trailing N.
     */
    public static StrategyToken parseOptionToken(String txt) {

	// result container
	final StrategyToken token = new StrategyToken();
	token.options = null;// no parsed options
	token.text = txt;// set current input

	try {// start try

	    // check text
	    if (txt == null) {
		// fail safe
		return token;
	    }

	    // find closing bracket
	    int sep = txt.indexOf(']');

	    // A closing bracket that is missing or at index 0 leaves the token unchanged.
	    if (sep <= 0) {
		return token;
	    }
	    // prevent erroneous brackets
	    if (sep >= txt.length() - 1) {
		return token;
	    }

	    // substring based on first occurrence of the bracket as hard
	    // separator between strategy and user input
	    String options = txt.substring(sep + 1);
	    boolean isValid = false;

	    // check if put call text
	    if (options.length() > 0) {
		// get first
		char text = options.charAt(0);
		// check put call
		if (text == 'P' || text == 'C') {
		    // all other must be numbers
		    isValid = true;
		    // check validity
		    int min = 1;
		    int max = options.length();
		    // check for negative value
		    if (options.charAt(options.length() - 1) == 'N') {
			max--;
		    }
		    // loop through to check all characters
		    for (int p = min; p < max; p++) {
			char value = options.charAt(p);
			if (!Character.isDigit(value)) {
			    isValid = false;
			    break;
			} // end if
		    } // end for
		} // end if
	    } // end if

	    // decide on result
	    if (isValid) {
		// store unparsed options
		token.options = options;
		// assign modified text
		token.text = txt.substring(0, sep + 1);
		// return to caller.
		return token;
	    } // end if

	    // no match
	    return token;

	} // end try
	catch (Throwable ex) {
	    ErrorReporter.report(ex, StrategyParser.class,
		    "Strategy Parser - extract options token");
	} // end catch

	// fail safe
	return token;
    }

    /***
     * check input for the last dot (.) separator. If matched separate dot part
     * from text gives back original text if not dot separator is found
     */
    public static StrategyToken splitOnLastDot(String txt) {

	// implement logic
	StrategyToken token = new StrategyToken();
	token.options = null;
	token.text = txt;

	// check
	if (txt != null) {// start if
	    // check for dot
	    int dotIndex = txt.lastIndexOf('.');
	    // prevent erroneous max index
	    if (dotIndex > 0 && dotIndex < txt.length() - 1) {
		// prevent dot from bracket expressions
		if (txt.indexOf(']', dotIndex + 1) < 0) {
		    // split
		    token.options = txt.substring(dotIndex + 1);
		    // dont use wrong option input
		    if (token.options.length() == 0) {
			token.options = null;
		    }
		    // get original txt
		    token.text = txt.substring(0, dotIndex);
		}// end if
	    }// end if
	}// end if

	// finished, return to caller
	return token;
    }

    /***
     * check input for the first dot (.) separator. If matched the part before
     * the dot becomes the options and the part after it the text. gives back
     * original text if not dot separator is found
     */
    public static StrategyToken splitOnFirstDot(String txt) {

	// implement logic
	StrategyToken token = new StrategyToken();
	token.options = null;
	token.text = txt;

	// check
	if (txt != null) {// start if
	    // check for dot
	    int dotIndex = txt.indexOf('.');
	    // prevent erroneous max index
	    if (dotIndex > 0 && dotIndex < txt.length() - 1) {
		// split
		token.options = txt.substring(0, dotIndex);
		// get original txt
		token.text = txt.substring(dotIndex + 1);
	    }// end if
	}// end if

	// finished, return to caller
	return token;
    }

    /**
     * parses a put call key into option type and signed strike. a trailing N
     * marks a negative value. gives back null if the number could not be
     * parsed.
     */
    public static Quantity parseContractKey(String text) {

	// result Container
	Quantity instrumentContract = null;
	// prevent null references
	if (text != null) {
	    // Local fields
	    OptionType putCall = null;
	    long strikePrice = 0;
	    boolean sell = false;
	    String strikeStr = null;
	    // get put call and strike price
	    String put = OptionType.PUT.toString();
	    String call = OptionType.CALL.toString();
	    // Text starting with neither the PUT nor the CALL text yields a Quantity with a null type
	    // and strike 0.
	    if (text.startsWith(put)) {
		putCall = OptionType.PUT;
		strikeStr = text.substring(put.length());
	    } else if (text.startsWith(call)) {
		putCall = OptionType.CALL;
		strikeStr = text.substring(call.length());
	    } // end if
	      // update strategy
	    if (strikeStr != null) {
		// check not sell
		sell = strikeStr.endsWith("N");
		if (sell) {
		    strikeStr = strikeStr.substring(0, strikeStr.length() - 1);
		}
		try {
		    // An empty or non-numeric strike returns null. For example, the PUT text followed by
		    // "100N" gives -100.
		    strikePrice = Long.parseLong(strikeStr);
		} catch (Throwable ex) {
		    // invalid format
		    return null;
		}
		if (sell) {
		    strikePrice = -strikePrice;
		}
	    } // end if
	      // update option
	    instrumentContract = new Quantity(strikePrice, putCall);
	} // end if
	  // return result.
	return instrumentContract;

    }

    /**
     * parses a padded put call key into option type and signed strike.
     * leading zeros are removed before parsing. gives back null if the number
     * could not be parsed.
     */
    public static Quantity parseContractKeyPadded(String text) {

	// result Container
	Quantity instrumentContract = null;
	// prevent null references
	if (text != null) {
	    // Local fields
	    OptionType putCall = null;
	    long strikePrice = 0;
	    boolean sell = false;
	    String strikeStr = null;
	    // get put call and strike price
	    String put = OptionType.PUT.toString();
	    String call = OptionType.CALL.toString();
	    if (text.startsWith(put)) {
		putCall = OptionType.PUT;
		strikeStr = text.substring(put.length());
	    } else if (text.startsWith(call)) {
		putCall = OptionType.CALL;
		strikeStr = text.substring(call.length());
	    } // end if
	      // update strategy
	    if (strikeStr != null) {
		// check not sell
		sell = strikeStr.endsWith("N");
		if (sell) {
		    strikeStr = strikeStr.substring(0, strikeStr.length() - 1);
		}
		try {
		    // skip leading zeros
		    int index = 0;
		    // Leading zeros are skipped, so the PUT text followed by "0000042N" gives -42.
		    while (index < strikeStr.length()
			    && strikeStr.charAt(index) == '0') {
			index++;
		    }
		    // check if all zeros. in which case we can exit and set
		    // strike value to zero
		    if (index == strikeStr.length()) {
			// An empty or all-zero strike gives 0 here, whereas parseContractKey returns null for
			// an empty strike.
			strikePrice = 0;
		    } else {
			// substring down to starting index
			if (index > 0) {
			    strikeStr = strikeStr.substring(index);
			}
			strikePrice = Long.parseLong(strikeStr);
		    }
		} catch (Throwable ex) {
		    // invalid format
		    return null;
		}
		if (sell) {
		    strikePrice = -strikePrice;
		}
	    } // end if
	      // update option
	    instrumentContract = new Quantity(strikePrice, putCall);
	} // end if
	  // return result.
	return instrumentContract;

    }// end method

    /**
     * gives back the commodity exchange for the specified text. If no exchange
     * matches the given input string a null pointer is given back caller must
     * handle this case specifically
     */
    public static Exchange findCommodity(String commodity) {
	// try locating an all matching exchange here
	Exchange exchange = null;

	// check
	if (commodity != null) {
	    // Only exchanges of asset class COM are searched. A null input yields null without a
	    // lookup.
	    exchange = ExchangesData.getInstance().findExchangeByType(commodity,
		    AssetClass.COM);
	}

	return exchange;
    }

    /**
     * gives back the commodity exchange for the specified text. If no exchange
     * matches the given input string a null pointer is given back caller must
     * handle this case specifically
     */
    public static Exchange findCommodityByName(String name) {
	// try locating an all matching exchange here
	Exchange exchange = null;

	// check
	if (name != null) {
	    exchange = ExchangesData.getInstance().findExchangeByType(name,
		    AssetClass.COM);
	}

	return exchange;
    }

}
