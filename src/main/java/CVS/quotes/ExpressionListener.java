/*
 * Notified with the strategy whose expression has changed.
 */
package CVS.quotes;

import CVS.contract.Strategy;

public interface ExpressionListener
{
   public void onExpressionChanged(Strategy strategy);
}
