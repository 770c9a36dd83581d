package CVS.k.b.a.a.histo;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

/**
* This class is a Factory for returning functions of the type HistoFunction.
*/

public class HistoFunctionFactory extends FunctionFactory{

    /**
    * @return this function, - "histo".
    */
    @Override
    public String getFunctionName(){
        return "histo";
    }

    /**
    * Creates a HistoFunction.
    *
    * @param expression expression representing the function.
    * @param server the server object.
    */
    @Override
    public AbstractFunction createFunction(String expression, QelServer server){

        // Returns null for any expression not of the form histo(...). The whole expression text
        // becomes the function name.
        if(!isHistoExpression(expression))
            return null;
        String args[] = parseArguments(expression);
        return new HistoFunction(expression, args, server);
    }

    /**
    * Determines whether or not the supplied expression is in the context
    * of an histo function. 
    * 
    * @param expression the expression against which this function is to be tested.
    * @return true if it was understood as a histo function, false otherwise.
    */
    private static final boolean isHistoExpression(String expression){

        // The prefix is matched case-sensitively, so "HISTO(" is not a histo expression.
        if(expression == null ||
           !expression.startsWith("histo(") ||
           !expression.endsWith(")"))
               return false;
        return true;
    }
}
