package CVS.k.b.a.a.quote;

import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

public class QuoteFieldFactory extends FunctionFactory
{

    @Override
    public String getFunctionName()
    {
        return "quote";
    }

    /**
     * Accepts "quote(...)" as is, or rewrites the "quote!...!..." form first. Anything else
     * returns null. The source, not the rewritten text, is passed as the namespace.
     */
    @Override
    public AbstractFunction createFunction(String source, QelServer server)
    {
        String expression = normalizeQuote(source);
        if (expression == null)
        {
            expression = source;
            if (!isQuoteCall(expression))
            {
                return null;
            }
        }

        String[] parameters = parseArguments(expression);
        return new QuoteField(source, parameters, server);
    }

    private static final boolean isQuoteCall(String codedquote)
    {

        // Only a literal "quote(" prefix and ")" suffix are checked here, not the arguments.
        if (codedquote == null || !codedquote.startsWith("quote(") || !codedquote.endsWith(")"))
        {
            return false;
        } else
        {
            return true;
        }
    }

    private static final String normalizeQuote(String expression)
    {

        // "quote" is five characters, so the sixth must be '!'.
        if (expression.length() <= 5 || expression.charAt(5) != '!')
        {
            return null;
        } else if (!expression.startsWith("quote!"))
        {
            return null;
        }

        String field = "";
        try
        {
            // The field is everything after the last '!'.
            field = expression.substring(expression.lastIndexOf('!') + 1);
        }
        catch (Exception ex)
        {
        }

        String contract = "";
        try
        {
            // The contract is everything between the first and last '!'; "quote!A!B!C" gives
            // contract "A!B". With a single '!' the bounds cross, the exception is ignored and
            // contract stays empty, so "quote!ls" becomes "quote(, ls)".
            contract = expression.substring(expression.indexOf('!') + 1, expression.lastIndexOf('!'));
        }
        catch (Exception ex)
        {
        }
        // As QuoteField reads them, the contract comes first: "quote!X!ls" becomes "quote(X, ls)".
        return "quote(" + contract + ", " + field + ")";
    }    
}
