package CVS.k.b.a.a.orders;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.server.QelServer;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class OrderIdAtIndexFunction extends FunctionFactory {

    @Override
    public String getFunctionName() {
        return "orderIdAtIndex";
    }

    /**
     * Returns null for any message not shaped like "orderIdAtIndex(...)", including null.
     */
    @Override
    public AbstractFunction createFunction(final String functionMessage, final QelServer server) {
        // check if it matches what we're looking for
        if (!matchesHeader(functionMessage)) {
            return null;
        }

        final String[] parameters = parseArguments(functionMessage);

        //---------------------------------------------------------------------
        // This is where you create and return the EXCEL command ready for data
        //---------------------------------------------------------------------
        return new OrderIdAtIndexRequest(functionMessage, parameters, server);
    }

    /**
     * Both ends must match, because parseArguments strips the prefix and the final character
     * without checking them.
     */
    private static final boolean matchesHeader(final String functionMessage) {
        if (functionMessage != null && functionMessage.startsWith("orderIdAtIndex(") && functionMessage.endsWith(")")) {
            return true;
        }
        return false;
    }


    /**
     * Get the parameter array for a orderIdAtIndex header.
     * Expects five tokens: provider, account, contractSpec, order status, index.
     * @param functionMessage the orderIdAtIndex function, including all parameters.
     * @return function parameters.
     */
    @Override
    public String[] parseArguments(final String functionMessage) {
        String[] rv = null;
        try {
            final StringBuffer sb = new StringBuffer(functionMessage);
            // E.g. "orderIdAtIndex(p|a|||2)" loses "orderIdAtIndex(" here and ")" below, leaving
            // "p|a|||2".
            sb.delete(0, getFunctionName().length() + 1);
            sb.deleteCharAt(sb.length() - 1);
            final StringSplitter st = new StringSplitter(sb.toString(), '|');
            final int cnt = st.countTokens();
            // An empty argument list gives null; any exception is reported and returns null or a
            // partly filled array.
            if (cnt == 0) {
                return null;
            }

            rv = new String[cnt];
            int i = 0;
            while (st.hasMore()) {
                rv[i] = st.nextToken();
                i++;
            }
            st.release();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "OrderIdAtIndex Header - get parameters");
        }
        return rv;
    }

}
