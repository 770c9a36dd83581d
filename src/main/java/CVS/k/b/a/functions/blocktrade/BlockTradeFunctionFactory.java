/*
 * Builds a BlockTradeFunction for strings shaped "bt(...)" and returns null for anything else. The
 * whole string becomes the topic name, and the inherited parseArguments splits the text between
 * the brackets on commas.
 */
package CVS.k.b.a.functions.blocktrade;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

public class BlockTradeFunctionFactory extends FunctionFactory {

    @Override
    public String getFunctionName() {
        return "bt";
    }

    @Override
    public AbstractFunction createFunction(String functionName, QelServer server) {
        if (isValidSyntax(functionName))
            return new BlockTradeFunction(functionName, parseArguments(functionName), server);
        else
            return null;
    }

    private static final boolean isValidSyntax(String functionName) {
        if (functionName != null && functionName.startsWith("bt(") && functionName.endsWith(")"))
            return true;
        else
            return false;
    }
}
