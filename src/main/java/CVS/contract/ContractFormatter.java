package CVS.contract;

import CVS.util.StringBuilderPool;

/**
 * responsible for formatting contract strings.
 */
class ContractFormatter {

    // FORMATTING
    /**
     * formats the given option type followed by the signed number.
     */
    public static String formatContract(OptionType optionType, long timestamp) {

	// check
	String optionText = "";
	// A null option type yields only the number, for example 10N for -10.
	if (optionType != null) {
	    optionText = optionType.toString();
	} // end if
	  // finished, return to caller
	return optionText + formatSignedNumber(timestamp);

    }

    /**
     * formats the given value to a signed number. the sign is added at the
     * end: a value of 10 will be shown as 10 and a value of -10 as 10N
     */
    public static String formatSignedNumber(long value) {

	StringBuilder buf = StringBuilderPool.borrow();

	// For example, -10 gives "10N". Long.MIN_VALUE has no positive abs and keeps its minus sign,
	// giving "-9223372036854775808N".
	if (value < 0) {
	    buf.append(Math.abs(value));
	    buf.append('N');
	} else { // positive just append directly
	    buf.append(value);
	} // end if
	  // completed, transform into a string
	String result = buf.toString();
	// finished with the string buffer, recycle it for other usage
	StringBuilderPool.recycle(buf);
	// finished, return to caller
	return result;

    }

    /**
     * formats the given option type followed by the padded number.
     */
    public static String formatPaddedContract(OptionType optionType,
	    long timestamp) {
	// optionType must not be null here, unlike in formatContract.
	return optionType.toString() + formatPaddedNumber(timestamp);
    }

    /**
     * pads the absolute value to length 7 by adding leading zeros and adds the
     * sell sign N at the end for negative values.
     */
    public static String formatPaddedNumber(long timestamp) {

	// result string buffer
	StringBuilder buf = StringBuilderPool.borrow();
	// do padding next
	String temp = String.valueOf(Math.abs(timestamp));
	// Pads the absolute value to 7 digits: 42 gives "0000042" and -42 gives "0000042N". Longer
	// values are not truncated.
	for (int p = 7 - temp.length(); p > 0; p--) {
	    buf.append('0');
	}
	// add value
	buf.append(temp);
	// add negative sign in the end
	if (timestamp < 0) {
	    buf.append('N');
	} // end if
	  // completed, transform into a string
	temp = buf.toString();
	// The builder goes back to the pool only after toString, so the returned string does not
	// depend on it.
	StringBuilderPool.recycle(buf);

	// finally return to caller
	return temp;
    }

}
