/*
 * Recognises reqCancelOrder(...) commands and turns them into CancelOrderRequest objects,
 * splitting the text between the brackets on '|' into the argument array that
 * CancelOrderRequest.calculate later checks for length four.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class CancelOrderRequestFactory extends FunctionFactory {
	
	@Override
	public String getFunctionName() {
		return "reqCancelOrder";
	}

	@Override
	public AbstractFunction createFunction(String qelCommand, QelServer server) {

		// A non-matching command yields null, and no request is built.
		if ( !isCancelOrderHeader(qelCommand) ) {
			return null;
		}
		
		String [] args = parseArguments(qelCommand);
		
		return new CancelOrderRequest(qelCommand, args, server);
	}

	/**
	 * method determines if the QEL command is a CancelOrder Request
	 */
	private final static boolean isCancelOrderHeader(String qelCommand) {
		// This prefix literal must stay equal to getFunctionName() plus "(", because
		// parseArguments strips exactly that many characters.
		if(qelCommand != null && qelCommand.startsWith( "reqCancelOrder(" )) {
			final String CLOSE_BRACKET = ")";
			if ( qelCommand.endsWith(CLOSE_BRACKET ))
				return true;
		}
		return false;
	}

	/**
	 * method parses the CancelOrderRequest QEL request
	 * and returns an array of parameters
	 */
	@Override
	public String [] parseArguments(String qelCommand) {

		String[] strings = null;
		try {
			StringBuffer sb = new StringBuffer(qelCommand);
			// For "reqCancelOrder(P|A|42|ON)" this removes the 15-character prefix and then the
			// closing bracket, leaving "P|A|42|ON", which splits into four tokens.
			sb.delete( 0, getFunctionName().length() + 1 );
			sb.deleteCharAt(sb.length() -1 );

			// split the arguments
			StringSplitter ts = new StringSplitter(sb.toString(), '|');
			int numTokens = ts.countTokens();
			if (numTokens == 0) return null;

			strings = new String[numTokens];
			int i = 0; 
			while (ts.hasMore()) strings[i++] = ts.nextToken();
			ts.release();

		} catch (Throwable t) {
			// A failure is only logged, and the method then returns null, or a partly filled array
			// if it failed after allocation.
			ErrorReporter.report(t, getClass(), "CancelOrder Header - get parameters");
		}
		return strings;
	}
}
