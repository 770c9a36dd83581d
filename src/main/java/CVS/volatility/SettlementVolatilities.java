/*
 * Holds settlement-based volatilities for one group of options that share an instrument, option
 * type, root and maturity. computeVolatilities loads the group's options once from the
 * OptionsMonitor and wraps each in a VolatilityPoint sorted by timestamp. It then requests their
 * quotes, evaluates every point from option and underlying settlement values, and hands the list
 * to the skew corrector. getVolatility later finds a point by timestamp, so it returns NaN until
 * computeVolatilities has loaded the points.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.G.greeks.PricingModel;

class SettlementVolatilities extends LifecycleObject {
  private Contract instrument;
  private OptionType market;
  private OptionRoot tradingDay;
  private Maturity calendar;
  private QuoteSession quoteSource;
  private OptionsMonitor volatilitySource;
  private VolSamplePoint settings;
  /**
   * Spot, curve and dayCount come from the sample at construction and are the same values the
   * provider passes to its cache lookup.
   */
  private double spot;
  private PricingModel curve;
  private int dayCount;

  private SettlementSkewCorrector cache;
  /**
   * Last point returned by findPoint, reused when the very same option object is asked for again.
   */
  private VolatilityPoint lastPoint;
  /**
   * Stays null until loadPoints succeeds; an empty list marks a group with no options and stops
   * further loading attempts.
   */
  private ObjectList points;

public SettlementVolatilities(QuoteSession quoteSource, OptionsMonitor volatilitySource,
    VolSamplePoint settings, Contract instrument, OptionType market,
    OptionRoot tradingDay, Maturity calendar) {
  this.quoteSource = quoteSource;
  this.volatilitySource = volatilitySource;
  this.settings = settings;
  this.instrument = instrument;
  this.market = market;
  this.tradingDay = tradingDay;
  this.calendar = calendar;
  this.spot = settings.getStrikeValue();
  this.curve = settings.getSurface();
  this.dayCount = settings.getIndex();
  this.cache = new SettlementSkewCorrector();
}

@Override
public void release() {
  // The guard makes a second release a no-op.
  if (isReleased2()) return;
  cache.release();
  volatilitySource = null;
  quoteSource = null;
  settings = null;
  super.release();
}

public Contract getInstrument() { return instrument; }
public OptionType getMarket() { return market; }
public OptionRoot getTradingDay() { return tradingDay; }

public double getSpot() { return spot; }
public PricingModel getCurve() { return curve; }
public int getDayCount() { return dayCount; }

public double getVolatility(ContractDetails option) {
  VolatilityPoint point = findPoint(option);
  if (point == null) return Double.NaN;
  return point.volatility;
}

/**
 * Synchronized and guarded by the null check so concurrent first calls build the list once; after
 * an exception points stays null and the next call tries again.
 */
private synchronized void loadPoints() {
  if (points != null) {
    return;
  }
  try {
    ObjectList options = volatilitySource.getOptionsList(instrument,
        market, tradingDay, calendar);
    if ((options == null) || (options.size() == 0)) {
      points = new ObjectList(0);
      return;
    }
    ObjectList sorted = new ObjectList(options.size());
    for (int i = 0; i < options.size(); i++) {
      ContractDetails option = (ContractDetails) options.get(i);
      sorted.add(new VolatilityPoint(this, option));
    }

    // findPoint's binary search depends on this timestamp order.
    Sorter.sort(sorted, new VolatilityPointComparator(this));
    points = sorted;

    // Quotes are requested after points is assigned, so a failure here is reported but the built
    // list is kept.
    publishSettlements(options.getView());
  }
  catch (Throwable e) {
    ErrorReporter.report(e, getClass(), "Volatilities - assure settlement volatilities");
  }
}

/**
 * Copies the view into a fresh list for requestQuotes and releases that copy afterwards.
 */
private void publishSettlements(ObjectListView list) {
  ObjectList contracts = new ObjectList(list.size());
  for (int i = 0; i < list.size(); i++) {
    contracts.add((ContractDetails) list.get(i));
  }
  quoteSource.requestQuotes(contracts.getView());
  contracts.release();
}

private VolatilityPoint findPoint(ContractDetails option) {
  VolatilityPoint point;
  // This is an identity check, so only the same ContractDetails instance takes the shortcut.
  if ((lastPoint != null) && (lastPoint.quote == option)) return lastPoint;
  if (points == null) {
    return null;
  }
  point = null;
  // Binary search over the points, which are sorted by timestamp.
  int i = 0;
  int j = points.size() - 1;
  while (i <= j) {
    // Only an equal timestamp matches: for timestamps 10, 20, 30 and a lookup of 25, k=1 gives
    // 20<25 so i=2, k=2 gives 30>25 so j=1, and the loop ends with null.
    int k = j + i >> 1;
    VolatilityPoint vp = (VolatilityPoint) points.get(k);
    if (vp.quote.getTimestamp() > option.getTimestamp()) {
      j = k - 1;
      continue;
    }
    if (vp.quote.getTimestamp() >= option.getTimestamp()) {
      point = vp;
      break;
    }
    i = k + 1;
  }

  // The result, null included, replaces the shortcut for the next lookup.
  lastPoint = point;

  return point;
}

public void computeVolatilities(EstimationState state, DebugContext debugContext) {
  loadPoints();

  // Every point is re-evaluated on each call, while the list itself is built only once.
  for (int i = 0; i < points.size(); i++) {
    VolatilityPoint vp = (VolatilityPoint) points.get(i);
    vp.volatility = computeVolatility(vp.quote, settings, state, debugContext);
  }

  cache.correctSkew(points.getView());
}

private double computeVolatility(ContractDetails option, VolSamplePoint sample,
    EstimationState state, DebugContext debugContext) {
  QuoteModel underlyingQuote = quoteSource.getQuote(option.getUnderlying());
  // Option and underlying settlements are read from the same session that received the request in
  // publishSettlements.
  double optionSettlement = Volatilities.stValue(quoteSource.getQuote((Contract) option));
  double underlyingSettlement = Volatilities.stValue(underlyingQuote);
  double vol = sample.evaluate(option, optionSettlement, underlyingSettlement);
  return vol;
}


}
