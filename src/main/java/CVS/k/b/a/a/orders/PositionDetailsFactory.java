package CVS.k.b.a.a.orders;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.server.QelServer;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

/**
 * Factory creating <code>PositionDetails</code> functions.
 * @see PositionDetails for additional information.
 */
public class PositionDetailsFactory extends FunctionFactory {
	
	/** Trivial constructor - invokes super. */
	public PositionDetailsFactory() {
		super();
	}

	@Override
	public String getFunctionName() {
		return "positionDetails";
	}

	@Override
	public AbstractFunction createFunction(String command, QelServer srv) {
		// Anything other than positionDetails(...) yields null and no function.
		if (!this.matchesHeader(command)) {
			return null;
		}
		// The arguments may be null; calculate then reports invalid arguments.
		String[] context = this.parseArguments(command);
		return new PositionDetails(command, context, srv);
	}
	
	/**
	 * Verifies if the given command matches the header.
	 * @param command string command to be checked
	 * @return <code>true</code> iff the command starts with the header 
	 * 	(<code>getFunctionName()</code>) followed by ( and ends with )
	 */
	private final boolean matchesHeader(String command) {
		if (command != null && command.startsWith(this.getFunctionName() + "(") && command.endsWith(")")) {
			return true;
		}
		return false;
	}

	/**
	 * Parses arguments from the command string for the <code>PositionDetails</code> function.
	 * @param command fully complete command with arguments included
	 * @return array of arguments (or <code>null</code> if no argument was parsed or the operation
	 * 	has failed)
	 */
	@Override
	public String[] parseArguments(String command) {
		String[] context = null;
		try {
			StringBuffer sb = new StringBuffer(command);
			// E.g. "positionDetails(A|B|C|SM)" leaves "A|B|C|SM", which is split on '|' into four
			// tokens.
			sb.delete(0, this.getFunctionName().length() + 1); /* plus ( */
			sb.deleteCharAt(sb.length() - 1); /* cut off the ending ) */
			
			StringSplitter splitter = new StringSplitter(sb.toString(), '|');
			int tokens = splitter.countTokens();
			
			if (tokens == 0) {
				// No tokens gives null rather than an empty array.
				return null;
			}

			context = new String[tokens];
			int cnt = 0;
			while (splitter.hasMore()) {
				context[cnt++] = splitter.nextToken();
			}
			splitter.release();
		} catch (Throwable thr) {
			// On failure, null or the partly filled array is returned.
			ErrorReporter.report(thr, this.getClass(), "PositionDetails Header - get parameters");
		}
		return context;
	}

}
