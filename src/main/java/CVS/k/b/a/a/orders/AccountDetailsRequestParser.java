/*
 * Recognises reqAccountDetails(...) text and builds an AccountDetailsRequest from it.
 * createFunction returns null for text that does not match; otherwise parseArguments strips the
 * wrapper and splits the inside on '|'. The resulting array is what
 * AccountDetailsRequest.calculate checks for exactly three entries.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class AccountDetailsRequestParser
	extends FunctionFactory {
	
	public AccountDetailsRequestParser() {
		super();
	}
	
	@Override
	public String getFunctionName() {
		return "reqAccountDetails";
	}

	@Override
	public AbstractFunction createFunction(String input, QelServer server) {
		if (!matchesCommand(input)) {
			return null;
		}
		String[] params = parseArguments(input);
		AbstractFunction retVal = new AccountDetailsRequest(input, params, server);
		return retVal;
	}
	
	private static final boolean matchesCommand(String cmdText) {
		boolean retVal = false;
		if (cmdText != null) {
			// The text must both open with the name and '(' and end with ')', because
			// parseArguments blindly removes one character from each end.
			if (cmdText.startsWith("reqAccountDetails(") && cmdText.endsWith(")")) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public String[] parseArguments(String input) {
		String[] retVal = null;
		try {
			// remove function prefix reqAccountDetails()
			StringBuffer params = new StringBuffer(input);
			// Removes the name and '(' here, then the closing ')' on the next line;
			// reqAccountDetails(P|A|NM) leaves P|A|NM, which gives three tokens.
			params.delete(0, getFunctionName().length() + 1);
			params.deleteCharAt(params.length() - 1);
			// split and store into memory
			StringSplitter splitter = new StringSplitter(params.toString(), '|');
			int sz = splitter.countTokens();
			// Returning null with no tokens makes calculate report "Invalid arguments" rather than
			// a count error.
			if (sz == 0) return null;
			retVal = new String[sz];
			int i = 0;
			while (splitter.hasMore()) {
				retVal[i] = splitter.nextToken();
				i++;
			}
			splitter.release();
		} catch (Throwable x) {
			ErrorReporter.report(x, getClass(), "Accounts Header - get parameters");
		}
		return retVal;
	}

}
