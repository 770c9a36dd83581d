/*
 * Runnable task queued on the "OP" context when an OptionQuote is released. It removes the quote's
 * listener and releases the quote handler subscription.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class OptionQuoteUnregisterTask extends RunnableTask
{
  final OptionQuote quote;
  
  
  OptionQuoteUnregisterTask(OptionQuote quote)
  {
    Objects.requireNonNull(quote);
    this.quote = quote;
  }


  @Override
  protected void execute()
  {
    quote.unregister();
  }
}
