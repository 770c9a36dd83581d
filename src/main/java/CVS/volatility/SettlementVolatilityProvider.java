/*
 * Supplies the settlement volatility of a single option by building a SettlementVolatilities group
 * on first demand and caching it, so later options of the same group reuse its results. The lookup
 * key combines the option's instrument, type and root with the sample's strike value, surface and
 * index.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;

class SettlementVolatilityProvider extends LifecycleObject {
  private QuoteSession quoteSource;
  private OptionsMonitor source;
  private VolatilityCache cache;

public SettlementVolatilityProvider(QuoteSession quoteSource, OptionsMonitor source) {
  this.quoteSource = quoteSource;
  this.source = source;
  this.cache = new VolatilityCache();
}

@Override
public void release() {
  if (isReleased2()) return;
  cache.release();
  quoteSource = null;
  source = null;
  super.release();
}

public double getVolatility(ContractDetails option, VolSamplePoint sample,
    EstimationState state, DebugContext debugContext) {
  double result = Double.NaN;
  try {
    OptionType optionType = option.getOptionType();
    Contract instrument = option.getContract2();
    OptionRoot settlement = option.getSettlement();
    Maturity calendar = ContractUtil.getSeries(option);
    double spot = sample.getStrikeValue();
    PricingModel curve = sample.getSurface();
    int dayCount = sample.getIndex();
    // The maturity from ContractUtil.getSeries is not part of the lookup key; it only reaches a
    // newly built group.
    SettlementVolatilities settlementVolatilities = cache.findCached(instrument,
        optionType, settlement, spot, curve, dayCount);
    if (settlementVolatilities == null) {
      settlementVolatilities = new SettlementVolatilities(quoteSource, source,
          sample, instrument, optionType, settlement, calendar);
      // A group is added to the cache only after its computation returns.
      settlementVolatilities.computeVolatilities(state, debugContext);
      cache.add(settlementVolatilities);
    }
    result = settlementVolatilities.getVolatility(option);
  }
  catch (Throwable e) {
    ErrorReporter.report(e, getClass(), "Volatilities - provide the settlement volatility for "
        + option);
  }
  return result;
}

}
