/*
 * Estimates an option's bid/ask volatility by starting from its settlement (ST) volatility. When
 * possible, it adds the BA-minus-ST volatility gap measured on a reference option chosen by a
 * Pricer. estimateVolatility reads quotes for the option and its underlying from marketData and
 * computes the option's ST volatility with the given PriceFormula. It then either keeps that value
 * or applies the reference adjustment. Each computed step can be logged to a DebugContext and
 * recorded as points and signs in the OutcomeRecord of the given EstimationState. Failures are
 * reported, and the method returns whatever value it had reached, starting from NaN.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

/**
 * Only marketData is kept; once release clears it, estimateVolatility returns NaN.
 */
class SettlementVolatilityEstimator extends LifecycleObject {
  private QuoteSession marketData;
  public SettlementVolatilityEstimator(QuoteSession marketData, OptionsMonitor optionsMonitor) {
    this.marketData = marketData;
  }
  public void release() {
    if (isReleased2())
      return;
    marketData = null;
    super.release();
  }
  /**
   * sample turns a mid price into BA volatility, pricer picks the reference option, and formula
   * gives ST volatility. state and debug are checked for null before anything is recorded or
   * logged.
   */
  public double estimateVolatility(ContractDetails option, VolSamplePoint sample, Pricer pricer, PriceFormula formula, EstimationState state, DebugContext debug) {
    double result = Double.NaN;
    try {
      QuoteSession marketData = this.marketData;
      if (marketData == null)
        return result;
      // Both the underlying's quote and the option's quote are required; if either is missing, the
      // method returns NaN without logging or recording.
      QuoteModel optionUnderlyingData = marketData.getQuote(option.getUnderlying());
      if (optionUnderlyingData == null)
        return result;
      QuoteModel optionExemplarData = marketData.getQuote((Contract) option);
      if (optionExemplarData == null)
        return result;
      // optionSt and optionUnderlyingSt only feed the debug output; the calculation uses
      // optionSTVol and optionUnderlyingBa.
      double optionSt = Volatilities.stValue(optionExemplarData);
      double optionUnderlyingBa = Volatilities.midPrice(optionUnderlyingData);
      double optionUnderlyingSt = Volatilities.stValue(optionUnderlyingData);
      double optionSTVol = formula.calculate(option, sample, state, debug);
      // skip the estimation when data is missing or the option is not trading
      boolean isEquation1 = Double.isNaN(optionUnderlyingBa) || Double.isNaN(optionSTVol) || !optionExemplarData.isTrading();
      // When skipped, the result is the ST volatility itself, which is NaN if it could not be
      // computed. For example, an option that is not trading, with ST volatility 0.25, returns
      // 0.25.
      if (isEquation1) {
        result = optionSTVol;
        if (debug != null && debug.isEnabled()) {
          String baId = Volatilities.bidAskId(optionExemplarData);
          String stId = "ST";
          debug.log("Volatility estimation skipped, remains on the settlement value:");
          debug.log("       -------------------------");
          debug.log("       Vol(" + option + "." + baId + ") = Vol(" + option + "." + stId + ")");
          debug.log("       Vol(" + option + "." + baId + ") = " + formatPercent(optionSTVol) + " = " + formatPercent(result));
          debug.log("       -------------------------");
          Contract optionUnderlying = optionUnderlyingData.getUnderlying();
          debug.log("       " + optionUnderlying + "." + stId + " = " + optionUnderlyingSt);
          debug.log("       " + optionUnderlying + "." + baId + " = " + optionUnderlyingBa);
          debug.log("       " + option + "." + stId + " = " + optionSt);
          debug.log("       -------------------------");
          debug.log("       ");
        }
        // Records only the primary point, the option's ST volatility, under the option's bid/ask
        // price type; the secondary and tertiary points are left untouched.
        if (state != null) {
          OutcomeRecord outcome = state.getOutcome();
          outcome.setQuote(option);
          outcome.setPriceType(outcome.parseMethod(Volatilities.bidAskId(optionExemplarData)));
          outcome.setVolatility(result);
          // The spread slot receives the option's ST value and the weight slot the underlying's ST
          // value, each tagged with the price type parsed from its ST field name.
          outcome.setPrimaryPoint(option, optionSTVol,
            outcome.parseMethod(Volatilities.stFieldName(optionExemplarData)), Volatilities.stValue(optionExemplarData),
            outcome.parseMethod(Volatilities.stFieldName(optionUnderlyingData)), Volatilities.stValue(optionUnderlyingData));
          outcome.setFirstSign(Sign2.PLUS);
          outcome.setSecondSign(Sign2.MINUS);
        }
      }
      else {
        // A missing or non-trading reference quote, or a NaN mid price on it, leaves the result
        // NaN and records nothing.
        QuoteModel producerExemplarData = pricer.price(option);
        if (producerExemplarData != null && producerExemplarData.isTrading()) {
          // The contract behind the reference quote; its BA and ST volatilities give the
          // adjustment.
          ContractDetails producerOption = (ContractDetails)producerExemplarData.getUnderlying();
          double producerBa = Volatilities.midPrice(producerExemplarData);
          double producerSt = Volatilities.stValue(producerExemplarData);
          if (!Double.isNaN(producerBa)) {
            // The reference option's BA volatility is evaluated against the estimated option's
            // underlying mid price.
            double optionProducerBa = sample.evaluate(producerOption, producerBa, optionUnderlyingBa);
            double producerSTVol = formula.calculate(producerOption, sample, state, debug);
            // Example: option ST volatility 0.25, reference BA volatility 0.30 and reference ST
            // volatility 0.28 give 0.25 + 0.30 - 0.28 = 0.27. A NaN in either reference volatility
            // leaves the result NaN.
            if (!Double.isNaN(optionProducerBa) && !Double.isNaN(producerSTVol)) {
              // vol(o, ak or bd) = vol(o, ST) + ( vol (p, BA) - vol (p, ST ) )
              result = optionSTVol + optionProducerBa - producerSTVol;
              if (debug != null && debug.isEnabled()) {
                String producerBaId = Volatilities.bidAskId(producerExemplarData);
                String producerAKBD = producerBaId == "ak" ? "AK" : producerBaId == "bd" ? "BD" : "";
                String stid = "ST";
                debug.log("Volatility estimated based on " + producerOption + ":");
                debug.log("       -------------------------");
                debug.log("       Vol(" + option + "." + producerAKBD + ") = Vol(" + option + "." + stid +
                  ") + Vol(" + producerOption + "." + producerAKBD + ") - Vol(" + producerOption +"." + stid +")");
                debug.log("       Vol(" + option + "." + producerAKBD + ") = " + formatPercent(optionSTVol) +
                  " + " + formatPercent(optionProducerBa) + " - " + formatPercent(producerSTVol) + " = " + formatPercent(result));
                debug.log("       -------------------------");
                Contract optionUnderlying = optionUnderlyingData.getUnderlying();
                debug.log("       " + optionUnderlying + "." + stid + " = " + optionUnderlyingSt);
                debug.log("       " + optionUnderlying + "." + producerAKBD + " = " + optionUnderlyingBa);
                debug.log("       " + option + "." + stid + " = " + optionSt);
                debug.log("       " + producerOption + "." + producerAKBD + " = " + producerBa);
                debug.log("       " + producerOption + "." + stid + " = " + producerSt);
                debug.log("       -------------------------");
                debug.log("       ");
              }
              // The primary point holds the option's ST volatility, the secondary the reference BA
              // volatility and the tertiary the reference ST volatility, in the order the formula
              // adds and subtracts them.
              if (state != null) {
                OutcomeRecord outcome = state.getOutcome();
                outcome.setQuote(option);
                outcome.setPriceType(outcome.parseMethod(Volatilities.bidAskId(optionExemplarData)));
                outcome.setVolatility(result);
                outcome.setPrimaryPoint(option, optionSTVol,
                  outcome.parseMethod(Volatilities.stFieldName(optionExemplarData)), Volatilities.stValue(optionExemplarData),
                  outcome.parseMethod(Volatilities.stFieldName(optionUnderlyingData)), Volatilities.stValue(optionUnderlyingData));
                // The secondary point pairs the reference mid price with the underlying's mid
                // price, each tagged by its bid/ask id.
                outcome.setSecondaryPoint(producerOption, optionProducerBa,
                  outcome.parseMethod(Volatilities.bidAskId(producerExemplarData)), Volatilities.midPrice(producerExemplarData),
                  outcome.parseMethod(Volatilities.bidAskId(optionUnderlyingData)), Volatilities.midPrice(optionUnderlyingData));
                outcome.setTertiaryPoint(producerOption, producerSTVol,
                  outcome.parseMethod(Volatilities.stFieldName(producerExemplarData)), Volatilities.stValue(producerExemplarData),
                  outcome.parseMethod(Volatilities.stFieldName(optionUnderlyingData)), Volatilities.stValue(optionUnderlyingData));
                outcome.setFirstSign(Sign2.PLUS);
                outcome.setSecondSign(Sign2.MINUS);
              }
            }
          }
        }
      }
    }
    catch (Throwable e) {
      // Reported errors do not propagate; result keeps whatever was assigned before the failure.
      ErrorReporter.report(e, getClass(), "OPC - estimate volatility for " + option);
    }
    return result;
  }
  /**
   * Scales a fractional volatility to percent for the debug lines, so 0.27 becomes 27.0 before
   * PriceCodec formats it.
   */
  private String formatPercent(double vol) {
    return PriceCodec.formatValue('4', vol * 100.0);
  }
}
