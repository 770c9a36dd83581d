/*
 * Passes growth notifications to its QuoteCache: on a change it recomputes the cache's returns and
 * tells the cache's owner that the underlying contract changed. getContract reports null until a
 * quote is set.
 */
package CVS.q.f.c.c.a.quotes;

import CVS.contract.Contract;
import CVS.quotes.PriceGrowthListener;

import java.util.Collections;
import java.util.Objects;

class QuoteCacheListener implements PriceGrowthListener {

  final QuoteCache cache;

  QuoteCacheListener(QuoteCache quoteCache) {
    Objects.requireNonNull(quoteCache);
    this.cache = quoteCache;
  }

  @Override
  public void onGrowthChanged() {
    cache.updateReturns();
    cache.owner.onInstrumentsChanged(Collections.singletonList(cache.quote
        .getUnderlying()));
  }

  @Override
  public Contract getContract() {
    if (cache.quote == null) {
      return null;
    }
    return cache.quote.getUnderlying();
  }

}
