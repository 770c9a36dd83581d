/*
 * Callback that receives an order report along with a quote model.
 */
package CVS.order.event;

import CVS.r.order.MessageView;
import CVS.quotes.QuoteModel;

public interface ExecutionListener
{
  void onOrderUpdate(MessageView orderReport, QuoteModel q);
}
