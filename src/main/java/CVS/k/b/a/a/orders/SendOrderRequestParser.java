/*
 * Recognises reqSendOrder(...) text and builds a SendOrderRequest from it, returning null for text
 * that does not match. parseArguments removes the name, the '(' and the final ')', then splits
 * what remains on '|' into the array the request receives.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class SendOrderRequestParser
	extends FunctionFactory {

	public SendOrderRequestParser() {
		super();
	}
	
	@Override
	public String getFunctionName() {
		return "reqSendOrder";
	}

	@Override
	public AbstractFunction createFunction(String input, QelServer server) {
		if (!matchesCommand(input)) {
			return null;
		}
		String[] params = parseArguments(input);
		AbstractFunction retVal = new SendOrderRequest(input, params, server);
		return retVal;
	}
	
	private static final boolean matchesCommand(String cmdText) {
		boolean retVal = false;
		if (cmdText != null) {
			// Both the opening '(' and the closing ')' are required, because the parser trims
			// exactly one character from each end.
			if (cmdText.startsWith("reqSendOrder(") && cmdText.endsWith(")")) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public String[] parseArguments(String input) {
		String[] retVal = null;
		try {
			// remove function prefix reqSendOrder()
			StringBuffer params = new StringBuffer(input);
			// The name and '(' go here, and the ')' on the next line; for example,
			// reqSendOrder(A|B) leaves A|B, which gives two tokens.
			params.delete(0, getFunctionName().length() + 1);
			params.deleteCharAt(params.length() - 1);
			// split and store into memory
			StringSplitter splitter = new StringSplitter(params.toString(), '|');
			int sz = splitter.countTokens();
			// Empty content gives a null array instead of a zero-length one.
			if (sz == 0) return null;
			retVal = new String[sz];
			int i = 0;
			while (splitter.hasMore()) {
				retVal[i] = splitter.nextToken();
				i++;
			}
			splitter.release();
		} catch (Throwable x) {
			// An exception is logged, and retVal comes back as null or with unfilled slots.
			ErrorReporter.report(x, getClass(), "SendOrder Header - get parameters");
		}
		return retVal;
	}

}
