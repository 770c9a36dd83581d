package CVS.k.b.a.a.orders;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.server.QelServer;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

public class PlaceOrderFunction extends FunctionFactory {

    @Override
    public String getFunctionName() {
        return "reqPlaceOrder";
    }

    /**
     * Returns null for anything not shaped like "reqPlaceOrder(...)", including null.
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
        return new PlaceOrderRequest(functionMessage, parameters, server);
    }

    /**
     * The prefix and trailing ")" must both match, since parseArguments removes that many
     * characters from each end unchecked.
     */
    private static final boolean matchesHeader(final String functionMessage) {
        if (functionMessage != null && functionMessage.startsWith("reqPlaceOrder(") && functionMessage.endsWith(")")) {
            return true;
        }
        return false;
    }


    /**
     * Get the parameter array for a PlaceOrder header.
     * Tokens are separated by '|'.
     * @param functionMessage the reqPlaceOrder function, including all parameters.
     * @return function parameters.
     */
    @Override
    public String[] parseArguments(final String functionMessage) {
        String[] rv = null;
        try {
            final StringBuffer sb = new StringBuffer(functionMessage);
            // E.g. "reqPlaceOrder(x|y)" drops "reqPlaceOrder(" here and ")" below, leaving "x|y".
            sb.delete(0, getFunctionName().length() + 1);
            sb.deleteCharAt(sb.length() - 1);
            final StringSplitter st = new StringSplitter(sb.toString(), '|');
            final int cnt = st.countTokens();
            // An empty argument list gives null; on any exception the error is reported and rv is
            // returned as far as it got.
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
            ErrorReporter.report(ex, getClass(), "PlaceOrder Header - get parameters");
        }
        return rv;

        }

}
