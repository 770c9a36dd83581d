/*
 * Turns an "orderDetails(...)" message into an OrderDetailsCommand. createFunction first checks
 * the header and returns null for any other message. Otherwise parseArguments cuts the text
 * between the parentheses into '|'-separated tokens, and the command is built from the raw
 * message, those tokens and the server.
 */
package CVS.k.b.a.a.orders;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.server.QelServer;
import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;

/**
 * Factory for the orderDetails function.
 */
public class OrderDetailsFunction extends FunctionFactory {

    @Override
    public String getFunctionName() {
        return "orderDetails";
    }

    @Override
    public AbstractFunction createFunction(final String functionMessage, final QelServer server) {
        // A message must start with "orderDetails(" and end with ")"; null or any other text gives
        // no command.
        if (!matchesHeader(functionMessage)) {
            return null;
        }

        final String[] parameters = parseArguments(functionMessage);
        return new OrderDetailsCommand(functionMessage, parameters, server);
    }

    private static final boolean matchesHeader(final String functionMessage) {
        if (functionMessage != null && functionMessage.startsWith("orderDetails(") && functionMessage.endsWith(")")) {
            return true;
        }
        return false;
    }

    /**
     * Get the parameter array for a OrderDetailsRequest header.
     * @param functionMessage the orderDetails function, including all parameters.
     * @return orderDetails parameters.
     */
    @Override
    public String[] parseArguments(final String functionMessage) {
        String[] rv = null;
        try {
            final StringBuffer sb = new StringBuffer(functionMessage);
            // Removes the name plus its opening parenthesis, 13 characters; "orderDetails(A|B)"
            // becomes "A|B)" here and "A|B" after the next line, which gives ["A", "B"].
            sb.delete(0, getFunctionName().length() + 1);
            sb.deleteCharAt(sb.length() - 1);
            final StringSplitter st = new StringSplitter(sb.toString(), '|');
            final int cnt = st.countTokens();
            // Returns null when there are no tokens, so the command can receive a null parameter
            // array.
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
            // Any failure is only reported, and rv is returned as it stands: null if the failure
            // came before the array was allocated.
            ErrorReporter.report(ex, getClass(), "OrderDetails Header - get parameters");
        }
        return rv;
    }

}
