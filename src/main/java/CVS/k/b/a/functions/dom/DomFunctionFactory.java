/*
 * Builds DomFunction topics for strings of the form "dom(...)" and returns null otherwise. The
 * inherited parseArguments splits the text between the brackets on commas, so "dom(C,bd,2)" gives
 * ["C","bd","2"], which the constructor stores for a later calculate.
 */
package CVS.k.b.a.functions.dom;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

public class DomFunctionFactory extends FunctionFactory {

    @Override
    public String getFunctionName() {
        return "dom";
    }

    @Override
    public AbstractFunction createFunction(String functionName, QelServer server) {
        if (!isValidSyntax(functionName))
            return null;

        String[] parameters = parseArguments(functionName);

        return new DomFunction(functionName, parameters, server);
    }

    private static final boolean isValidSyntax(String functionName) {
        if (functionName != null && functionName.startsWith("dom(") && functionName.endsWith(")"))
            return true;
        else
            return false;
    }
}
