package CVS.k.b.a.a.orders;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.server.QelServer;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class PositionAtIndexFunction extends FunctionFactory {

    @Override
    public String getFunctionName() {
        return "positionAtIndex";
    }

    /**
     * Returns null for anything not shaped like "positionAtIndex(...)", including null.
     */
    @Override
    public AbstractFunction createFunction(
            final String functionMessage,
            final QelServer server
    ) {
        // check if it matches what we're looking for
        if(!matchesHeader(functionMessage)) {
            return null;
        }

        final String[] parameters = parseArguments(functionMessage);

        //---------------------------------------------------------------------
        // This is where you create and return the Excel command ready for data
        //---------------------------------------------------------------------
        return new PositionAtIndexRequest(functionMessage, parameters, server);
    }

    /**
     * Built from getFunctionName, so the prefix checked here is exactly what parseArguments
     * strips; the trailing ")" must match too.
     */
    private final boolean matchesHeader(String functionMessage) {
        return functionMessage != null
                && functionMessage.startsWith(getFunctionName() + "(")
                && functionMessage.endsWith(")");
    }

    /**
     * Get the parameter array for a positionAtIndex header.
     * Expects five tokens: provider, account, contractSpec, position kind, index.
     *
     * @param functionMessage the positionAtIndex function, including all parameters.
     * @return function parameters.
     */
    @Override
    public String[] parseArguments(final String functionMessage) {
        String[] rv = null;
        try {
            final StringBuffer sb = new StringBuffer(functionMessage);
            // E.g. "positionAtIndex(p|a|||1)" loses the name and "(" here and ")" below, leaving
            // "p|a|||1".
            sb.delete(0, getFunctionName().length() + 1);
            sb.deleteCharAt(sb.length() - 1);
            final StringSplitter st = new StringSplitter(sb.toString(), '|');
            final int cnt = st.countTokens();
            // An empty argument list gives null; an exception is reported and rv is returned as
            // far as it was filled, possibly null.
            if(cnt == 0) {
                return null;
            }

            rv = new String[cnt];
            int i = 0;
            while(st.hasMore()) {
                rv[i] = st.nextToken();
                i++;
            }

            st.release();
        }
        catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "PositionAtIndex Header - get parameters");
        }

        return rv;
    }

}
