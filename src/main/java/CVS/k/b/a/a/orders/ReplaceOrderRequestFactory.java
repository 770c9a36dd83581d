/*
 * Recognises expressions of the exact form reqReplaceOrder(...) and builds a ReplaceOrderRequest
 * from their contents. Non-matching text yields null. The text between the parentheses is split on
 * '|' into the positional arguments.
 */
package CVS.k.b.a.a.orders;

import CVS.util.ErrorReporter;
import CVS.util.StringSplitter;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.functions.FunctionFactory;

public class ReplaceOrderRequestFactory
  extends FunctionFactory
{
  @Override
  public String getFunctionName()
  {
    return "reqReplaceOrder";
  }
  
  @Override
  public AbstractFunction createFunction(String expression, QelServer qel)
  {
    if (!isRequestFormat(expression)) {
      return null;
    }
    String[] params = parseArguments(expression);
    return new ReplaceOrderRequest(expression, params, qel);
  }
  
  private static final boolean isRequestFormat(String expression)
  {
    // Both checks are exact with no trimming, so leading or trailing whitespace makes the
    // expression unrecognised.
    if ((expression == null) || (!expression.startsWith("reqReplaceOrder(")) || (!expression.endsWith(")")))
    {
      return false;
    }
    return true;
  }
  
  @Override
  public String[] parseArguments(String expression)
  {
    String[] params = null;
    try
    {
      StringBuffer sb = new StringBuffer(expression);
      
      // strip the function name with its parentheses
      sb.delete(0, getFunctionName().length() + 1);
      sb.deleteCharAt(sb.length() - 1);
      
      StringSplitter sp = new StringSplitter(sb.toString(), '|');
      int n = sp.countTokens();
      // No tokens yields null. A failure during parsing is logged, and the array as filled so far,
      // or null, is returned.
      if (n == 0) {
        return params;
      }
      params = new String[n];
      
      int i = 0;
      while (sp.hasMore())
      {
        params[i] = sp.nextToken();
        i++;
      }
      sp.release();
    }
    catch (Throwable t)
    {
      String msg = "ReplaceOrder Header - get parameters";
      ErrorReporter.report(t, getClass(), msg);
    }
    return params;
  }
}
