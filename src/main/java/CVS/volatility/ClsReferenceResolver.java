/*
 * Picks a reference option whose quote is used to price another option with the same underlying,
 * type, settlement and series. price gets that option list from optionsMonitor and asks marketData
 * for quotes on every listed contract. It then walks from the estimated option toward the
 * at-the-money option, collecting up to two neighbours that have numeric mid and ST values, and
 * falls back to scanning upward and then downward when that finds none. Of two candidates it keeps
 * the first unless the second's gap between BA and ST volatility is under half the first's. The
 * volatilities come from baEstimator and stEstimator, so setEstimators must run first; otherwise
 * baVolatility is NaN and the first candidate is always kept.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

/**
 * marketData, optionsMonitor and stEstimator come from the constructor, and the other three fields
 * from setEstimators. release clears all six.
 */
class ClsReferenceResolver extends LifecycleObject implements Pricer {
  private QuoteSession marketData;
  private OptionsMonitor optionsMonitor;
  private PriceFormula stEstimator;
  private VolSamplePoint baEstimator;
  private EstimationState estimationState;
  private DebugContext logger;
  public ClsReferenceResolver(QuoteSession marketData, OptionsMonitor optionsMonitor, PriceFormula stEstimator) {
    this.marketData = marketData;
    this.optionsMonitor = optionsMonitor;
    this.stEstimator = stEstimator;
  }
  /**
   * Returns at once when isReleased2 reports true, so a repeated call does not redo the clean-up;
   * otherwise it drops every reference before handing over to LifecycleObject.release.
   */
  public void release() {
    if (isReleased2())
      return;
    marketData = null;
    optionsMonitor = null;
    stEstimator = null;
    baEstimator = null;
    estimationState = null;
    logger = null;
    super.release();
  }
  public QuoteModel price(ContractDetails estimatedOption) {
    // Holds at most two candidate strikes, because every search loop stops once the size reaches
    // 2; it is released after the choice is made.
    ObjectList closestStrikes = new ObjectList(2);
    try {
      OptionType type = estimatedOption.getOptionType();
      Contract underlying = estimatedOption.getContract2();
      OptionRoot settlement = estimatedOption.getSettlement();
      Maturity maturity = ContractUtil.getSeries(estimatedOption);
      // A null list skips all searching, so no candidate is collected.
      ObjectList optionsList = optionsMonitor.getOptionsList(underlying, type, settlement, maturity);
      if (optionsList != null) {
        // Quotes are requested for every listed contract before any getQuote call below.
        saveSelection(optionsList.getView());
        // The estimated option must itself be in the list; a negative index means no search at
        // all.
        int index = optionsList.indexOfEqual(estimatedOption);
        if (index >= 0) {
          ContractDetails atTheMoney = optionsMonitor.getAtTheMoneyOption(estimatedOption);
          // Without an at-the-money option or its quote, all searches, including the fallbacks,
          // are skipped.
          QuoteModel atTheMoneyData = atTheMoney == null ? null : marketData.getQuote((Contract) atTheMoney);
          if (atTheMoneyData != null) {
            int atTheMoneyIndex = optionsList.indexOfEqual(atTheMoney);
            if (atTheMoneyIndex >= 0) {
              // The direction depends on the at-the-money position. With the estimated option at
              // index 3 and the at-the-money option at index 5, it scans 4, 5, 6 and onward; at
              // index 7 it scans 6, 5, 4 down to 0. The same downward walk is used when the
              // estimated option is the at-the-money one.
              if (index < atTheMoneyIndex) {
                // search the strikes above the estimated option
                for (int i = index + 1; i < optionsList.size(); ++i) {
                  ContractDetails closest = (ContractDetails)optionsList.get(i);
                  QuoteModel closestData = marketData.getQuote((Contract) closest);
                  if (closestData != null) {
                    double ba = Volatilities.midPrice(closestData);
                    double st = Volatilities.stValue(closestData);
                    // A strike qualifies only when both its mid price and its ST value pass
                    // isNumber; strikes with no quote or with either value missing are skipped and
                    // not counted.
                    if (closestData.isNumber(ba) && closestData.isNumber(st)) {
                      closestStrikes.add(closest);
                      // Stopping at two keeps the pair nearest the estimated option in the scanned
                      // direction.
                      if (closestStrikes.size() == 2)
                        break;
                    }
                  }
                }
              }
              else
                // search the strikes below the estimated option
                for (int i = index - 1; i >= 0; --i) {
                  ContractDetails closest = (ContractDetails)optionsList.get(i);
                  QuoteModel closestData = marketData.getQuote((Contract) closest);
                  if (closestData != null) {
                    double ba = Volatilities.midPrice(closestData);
                    double st = Volatilities.stValue(closestData);
                    if (closestData.isNumber(ba) && closestData.isNumber(st)) {
                      closestStrikes.add(closest);
                      if (closestStrikes.size() == 2)
                        break;
                    }
                  }
                }
            }
            // Fallback when the directed scan found nothing or the at-the-money option is not in
            // the list: scan upward first.
            if (closestStrikes.size() == 0) {
              for (int i = index + 1; i < optionsList.size(); ++i) {
                ContractDetails closest = (ContractDetails)optionsList.get(i);
                QuoteModel closestData = marketData.getQuote((Contract) closest);
                if (closestData != null) {
                  double ba = Volatilities.midPrice(closestData);
                  double st = Volatilities.stValue(closestData);
                  if (closestData.isNumber(ba) && closestData.isNumber(st)) {
                    closestStrikes.add(closest);
                    if (closestStrikes.size() == 2)
                      break;
                  }
                }
              }
            }
            // Runs only if every earlier scan found nothing, so the candidates always come from a
            // single scan direction.
            if (closestStrikes.size() == 0) {
              for (int i = index - 1; i >= 0; --i) {
                ContractDetails closest = (ContractDetails)optionsList.get(i);
                QuoteModel closestData = marketData.getQuote((Contract) closest);
                if (closestData != null) {
                  double ba = Volatilities.midPrice(closestData);
                  double st = Volatilities.stValue(closestData);
                  if (closestData.isNumber(ba) && closestData.isNumber(st)) {
                    closestStrikes.add(closest);
                    if (closestStrikes.size() == 2)
                      break;
                  }
                }
              }
            }
          }
        }
        // The monitor's list is released once the candidates are held in closestStrikes.
        optionsList.release();
      }
    }
    catch (Throwable e) {
      // Errors are reported, not rethrown; the selection below still runs on whatever candidates
      // were collected before the failure.
      ErrorReporter.report(e, this.getClass(), "OPC - determine the CLS reference for " + estimatedOption);
    }
    // The default is the first candidate, the one nearest the estimated option along the scanned
    // direction.
    ContractDetails result = (ContractDetails)closestStrikes.first();
    if (closestStrikes.size() == 2) {
      ContractDetails secondCandidate = (ContractDetails)closestStrikes.get(1);
      // Volatilities are only computed when there are two candidates; a single candidate is used
      // as is.
      double volBA0 = baVolatility(result);
      double volST0 = stVolatility(result);
      double volBA1 = baVolatility(secondCandidate);
      double volST1 = stVolatility(secondCandidate);
      // Any NaN on the second candidate keeps the first, and NaN only on the first switches to the
      // second.
      if (Double.isNaN(volBA1) || Double.isNaN(volST1))
        ; // use the first one in the list
      else if (Double.isNaN(volBA0) || Double.isNaN(volST0))
        result = secondCandidate;
      else {
        // take the second one only if its abs ba - st is below half of the first one's
        double delta0 = Math.abs(volBA0 - volST0);
        double delta1 = Math.abs(volBA1 - volST1);
        // Example: the first candidate has BA 0.30 and ST 0.26, so delta0 is 0.04; the second has
        // BA 0.28 and ST 0.265, so delta1 is 0.015. That is below 0.02, so the second is chosen. A
        // delta1 of exactly 0.02 keeps the first, because the comparison is strict.
        if (Double.compare(delta1, delta0 / 2.0) < 0)
          result = secondCandidate;
      }
    }
    closestStrikes.release();
    QuoteModel data = null;
    // Returns the chosen option's current quote, and null when result is null.
    if (result != null)
      data = marketData.getQuote((Contract) result);
    return data;
  }
  /**
   * Copies the view into a temporary list of Contract references, passes its view to
   * requestQuotes, and releases the temporary list afterwards.
   */
  private void saveSelection(ObjectListView objectList) {
    ObjectList optionList = new ObjectList(objectList.size());
    for (int i = 0; i < objectList.size(); ++i)
      optionList.add((Contract) (ContractDetails)objectList.get(i));
    marketData.requestQuotes(optionList.getView());
    optionList.release();
  }
  /**
   * Until this is called, baEstimator is null, so baVolatility returns NaN and price keeps its
   * first candidate. stVolatility also passes these three objects on to stEstimator.
   */
  public void setEstimators(VolSamplePoint baEstimator, EstimationState estimationState, DebugContext logger) {
    this.baEstimator = baEstimator;
    this.estimationState = estimationState;
    this.logger = logger;
  }
  /**
   * Derives BA volatility from the mid prices of the option and its underlying through
   * baEstimator. It returns NaN when the estimator or either quote is missing, or when anything
   * throws, in which case the error is also reported.
   */
  private double baVolatility(ContractDetails option) {
    double result = Double.NaN;
    try {
      VolSamplePoint baEstimator = this.baEstimator;
      if (baEstimator != null) {
        QuoteSession marketData = this.marketData;
        QuoteModel optionUnderlyingData = marketData.getQuote(option.getUnderlying());
        QuoteModel optionExemplarData = marketData.getQuote((Contract) option);
        if (optionUnderlyingData != null && optionExemplarData != null) {
          double optionBA = Volatilities.midPrice(optionExemplarData);
          double optionUnderlyingBA = Volatilities.midPrice(optionUnderlyingData);
          result = baEstimator.evaluate(option, optionBA, optionUnderlyingBA);
        }
      }
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Volatilties CLS method, determine BA volatility for " + option);
    }
    return result;
  }
  /**
   * Takes ST volatility from stEstimator, which receives the BA estimator, estimation state and
   * logger set by setEstimators. It returns NaN when stEstimator is missing or the call throws.
   */
  private double stVolatility(ContractDetails option) {
    double result = Double.NaN;
    try {
      PriceFormula stEstimator = this.stEstimator;
      if (stEstimator != null)
        result = stEstimator.calculate(option, baEstimator, estimationState, logger);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Volatilties CLS method, determine ST volatility for " + option);
    }
    return result;
  }
}
