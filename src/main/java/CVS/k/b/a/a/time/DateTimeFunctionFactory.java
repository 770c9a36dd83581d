package CVS.k.b.a.a.time;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;
import CVS.k.server.QelServer;
import CVS.util.ErrorReporter;

/**
 * This function factory converts time expressions into DateTime Function Objects
 */
public class DateTimeFunctionFactory extends FunctionFactory
{
    /**
     * Returns the string type associated with this FunctionFactory
     *
     * @return String <CODE>datetime</CODE>
     */
    @Override
    public String getFunctionName()
    {
        // This is also the prefix createFunction matches: exactly "datetime", or "datetime("
        // followed by anything. A plain "date" does not match.
        return "datetime";
    }
    
    
    /**
     * Creates a datetime function
     */
    @Override
    public AbstractFunction createFunction(String functionExpression, QelServer server)
    {
        // Is this a datetime function?
        if (!functionExpression.equals(getFunctionName()) && !functionExpression.startsWith(getFunctionName() + '('))
            return null;

        // Parse the time expression
        String[] args = parseArguments(functionExpression);
        return new DateTimeFunction(functionExpression, args, server);
    }


    /**
     * This is used to parse the arguments by the Factory
     */
    @Override
    public String[] parseArguments(String functionExpression)
    {
        // Returns null when there are no brackets or when ')' comes first. Otherwise it returns
        // one argument, the text between the first '(' and the first ')'. For example,
        // "datetime(HH:mm)" gives {"HH:mm"}.
        String[] arg = null;
        try
        {
            // Lets find the first bracket
            int index1 = functionExpression.indexOf('(');
            // The first ')' ends the argument, so a pattern cannot contain ')'.
            int index2 = functionExpression.indexOf(')');
    
            // Get the expression we have to look at
            if (index1 > 0 && index2 > index1)
            {
                String expr = functionExpression.substring(index1 + 1, index2);
    
                // Complete
                arg = new String[1];
                arg[0] = expr;
            }
        }
        
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "RTD - parse parameters for the datetime function");
        }
        
        return arg;
    }
}
