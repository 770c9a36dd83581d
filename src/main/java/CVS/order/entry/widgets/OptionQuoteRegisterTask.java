/*
 * Runnable task queued on the "OP" context by the OptionQuote constructor, so that the quote's
 * register step runs as a queued task instead of inside the constructor.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class OptionQuoteRegisterTask extends RunnableTask
{
  final OptionQuote quote;
  
  
  OptionQuoteRegisterTask(OptionQuote quote)
  {
    Objects.requireNonNull(quote);
    this.quote = quote;
  }


  @Override
  protected void execute()
  {
    quote.register();
  }
}
