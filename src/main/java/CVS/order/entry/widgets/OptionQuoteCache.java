/*
 * Keeps one OptionQuote per option contract. A quote is created on the first request and reused
 * after that, and releasing the cache releases every cached quote.
 */
package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;

public class OptionQuoteCache extends LifecycleObject
{
  private ObjectList quotes = new ObjectList(1);


  @Override
  public void release()
  {
    if (isReleased2())
      return;
    
    for (int i = 0; i < quotes.size(); i++)
    {
      OptionQuote quote = (OptionQuote)quotes.get(i);
      // Each quote release queues that quote's unregistration from the quote service.
      quote.release();
    }
    this.quotes.release();
    
    super.release();
  }

  
  public OptionQuote getQuote(Contract contract)
  {
    OptionQuote quote = null;
    // Linear search comparing contracts with equals. On a miss a new quote is created, which
    // queues its registration, and the quote is cached so later equal contracts share it.
    for (int i = 0; i < quotes.size(); i++)
    {
      OptionQuote _quote = (OptionQuote)quotes.get(i);
      if (_quote.getOption().equals(contract))
      {
        quote = _quote;
        break;
      }
    }
    
    if (quote == null)
    {
      quote = new OptionQuote(contract);
      quotes.add(quote);
    }
    
    return quote;
  }
}
