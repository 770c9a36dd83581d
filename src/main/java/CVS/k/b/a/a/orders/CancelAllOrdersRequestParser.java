/*
 * Recognises reqCancelAllOrders(...) text and builds a CancelAllOrdersRequest from it.
 * createFunction returns null for text that does not match; otherwise parseArguments strips the
 * wrapper and splits the inside on '|'. The request's calculate accepts only four parameters:
 * provider, account, instrument and confirm flag.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class CancelAllOrdersRequestParser
	extends FunctionFactory {
	
	public CancelAllOrdersRequestParser() {
		super();
	}
	
	@Override
	public String getFunctionName() {
		return "reqCancelAllOrders";
	}

	@Override
	public AbstractFunction createFunction(String input, QelServer server) {
		if (!matchesCommand(input)) {
			return null;
		}
		String[] params = parseArguments(input);
		AbstractFunction retVal = new CancelAllOrdersRequest(input, params, server);
		return retVal;
	}
	
	private static final boolean matchesCommand(String cmdText) {
		boolean retVal = false;
		if (cmdText != null) {
			// Both the opening '(' and the closing ')' are required, because parseArguments
			// removes exactly one character at each end.
			if (cmdText.startsWith("reqCancelAllOrders(") && cmdText.endsWith(")")) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public String[] parseArguments(String input) {
		String[] retVal = null;
		try {
			// remove function prefix reqCancelAllOrders()
			StringBuffer params = new StringBuffer(input);
			// The name and '(' go here, and the ')' on the next line, so
			// reqCancelAllOrders(P|A|C|OFF) leaves P|A|C|OFF.
			params.delete(0, getFunctionName().length() + 1);
			params.deleteCharAt(params.length() - 1);
			// split and store into memory
			StringSplitter splitter = new StringSplitter(params.toString(), '|');
			int sz = splitter.countTokens();
			// No tokens gives null, which calculate rejects as "Invalid arguments".
			if (sz == 0) return null;
			retVal = new String[sz];
			int i = 0;
			while (splitter.hasMore()) {
				retVal[i] = splitter.nextToken();
				i++;
			}
			splitter.release();
		} catch (Throwable x) {
			// On failure the method returns null or a partly filled array, whichever retVal holds
			// at that point.
			ErrorReporter.report(x, getClass(), "CancelAllOrders Header - get parameters");
		}
		return retVal;
	}

}
