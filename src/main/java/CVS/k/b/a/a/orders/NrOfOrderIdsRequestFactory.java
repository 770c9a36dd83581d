/*
 * Recognises nrOfOrderIds(...) commands and builds NrOfOrderIdsRequest objects whose arguments are
 * the '|'-separated tokens between the brackets.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class NrOfOrderIdsRequestFactory extends FunctionFactory {

	@Override
	public String getFunctionName() {
		return "nrOfOrderIds";
	}

	@Override
	public AbstractFunction createFunction(final String qelCommand, final QelServer server) {

		// A non-matching command yields null, and no request is built.
		if ( !isNrOfOrderIdsHeader(qelCommand) ) {
			return null;
		}
		
		String [] args = parseArguments(qelCommand);
		
		return new NrOfOrderIdsRequest(qelCommand, args, server);
	}

	/**
	 * method determines if the QEL command is a NrOfOrderIds Request
	 */
	private final static boolean isNrOfOrderIdsHeader(final String qelCommand) {
		// The prefix literal must match getFunctionName() plus "(", since parseArguments removes
		// that many leading characters.
		if((qelCommand != null) && qelCommand.startsWith( "nrOfOrderIds(" )) {
			final String CLOSE_BRACKET = ")";
			if ( qelCommand.endsWith(CLOSE_BRACKET ))
				return true;
		}
		return false;
	}

	/**
	 * method parses the NrOfOrderIds QEL request
	 * and returns an array of parameters
	 */
	@Override
	public String [] parseArguments(final String qelCommand) {

		String[] strings = null;
		try {
			StringBuffer sb = new StringBuffer(qelCommand);
			// For "nrOfOrderIds(P|A|X|WRK)" this removes the 13-character prefix and then the
			// trailing bracket, leaving "P|A|X|WRK", which splits into four tokens.
			sb.delete( 0, getFunctionName().length() + 1 );
			sb.deleteCharAt(sb.length() -1 );

			// split the arguments
			StringSplitter ts = new StringSplitter(sb.toString(), '|');
			int numTokens = ts.countTokens();
			// No tokens gives null, which NrOfOrderIdsRequest.calculate reports as invalid
			// arguments.
			if (numTokens == 0) return null;

			strings = new String[numTokens];
			int i = 0; 
			while (ts.hasMore()) strings[i++] = ts.nextToken();
			ts.release();

		} catch (Throwable t) {
			// Errors are only logged, and the result is then null or a partly filled array.
			ErrorReporter.report(t, getClass(), "NrOfOrderIds Header - get parameters");
		}
		return strings;
	}
}
