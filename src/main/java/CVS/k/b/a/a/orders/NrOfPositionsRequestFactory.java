/*
 * Recognises nrOfPositions(...) commands and builds NrOfPositionsRequest objects from the
 * '|'-separated tokens between the brackets.
 */
package CVS.k.b.a.a.orders;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class NrOfPositionsRequestFactory extends FunctionFactory {

	@Override
	public String getFunctionName() {
		return "nrOfPositions";
	}

	@Override
	public AbstractFunction createFunction(String qelCommand, QelServer server) {

		// A non-matching command yields null, and no request is built.
		if ( !isNrOfPositionsHeader(qelCommand) ) {
			return null;
		}
		
		String [] args = parseArguments(qelCommand);
		
		return new NrOfPositionsRequest(qelCommand, args, server);
	}

	/**
	 * method determines if the QEL command is a NrOfPositions Request
	 */
	private final boolean isNrOfPositionsHeader(String qelCommand) {
		// Building the prefix from getFunctionName() keeps the header check in step with the
		// number of characters parseArguments removes.
		if((qelCommand != null) && qelCommand.startsWith( getFunctionName() + "(" )) {
			final String CLOSE_BRACKET = ")";
			if ( qelCommand.endsWith(CLOSE_BRACKET ))
				return true;
		}
		return false;
	}

	/**
	 * method parses the NrOfPositions QEL request
	 * and returns an array of parameters
	 */
	@Override
	public String [] parseArguments(String qelCommand) {

		String[] strings = null;
		try {
			StringBuffer sb = new StringBuffer(qelCommand);
			// For "nrOfPositions(P|A|X|Y)" this removes the 14-character prefix and then the
			// trailing bracket, leaving "P|A|X|Y", which splits into four tokens.
			sb.delete( 0, getFunctionName().length() + 1 );
			sb.deleteCharAt(sb.length() -1 );

			// split the arguments
			StringSplitter ts = new StringSplitter(sb.toString(), '|');
			int numTokens = ts.countTokens();
			// No tokens gives null, which NrOfPositionsRequest.calculate rejects as invalid
			// arguments.
			if (numTokens == 0) return null;

			strings = new String[numTokens];
			int i = 0; 
			while (ts.hasMore()) strings[i++] = ts.nextToken();
			ts.release();

		} catch (Throwable t) {
			// Errors are only logged, and the result is then null or a partly filled array.
			ErrorReporter.report(t, getClass(), "NrOfPositions Header - get parameters");
		}
		return strings;
	}
}
