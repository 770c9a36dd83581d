/*
 * Computes prices shifted by a number of steps for the what-if plotter and opens that plotter for
 * one option position. launch snapshots the pricing inputs into a WhatIfInputs, then hands the
 * plotter this object as its value function. The plotter calls evaluate, which moves futures by
 * whole registry margins of ticks and reprices options with the greeks model from a shifted
 * underlying price. Margins come from the deviation price registry, which may be waited on for up
 * to a second per contract.
 */
package CVS.ui.options;

import java.util.HashSet;

class DeviatedPriceCalculator extends CVS.LifecycleObject implements
    CVS.whatif.plotter.ValueFunction
{
  private OptionsPanel context;
  private WhatIfInputs inputs;
  /**
   * Contracts for which the registry still gave a zero margin after the wait, so later lookups
   * return zero at once instead of blocking again.
   */
  private HashSet unpricedInstruments;

  public DeviatedPriceCalculator(OptionsPanel context)
  {
    this.context = context;
    unpricedInstruments = new HashSet();
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    unpricedInstruments.clear();
    context = null;
    super.release();
  }

  /**
   * Any failure while building or showing the plotter is reported, not thrown, and the inputs are
   * released in every case, so option evaluation after this method returns yields the given price
   * unchanged.
   */
  public void launch(CVS.contract.ContractDetails instrument,
      CVS.quotes.QuoteModel pricingContext,
      CVS.G.greeks.OptionGreeks priceModel,
      CVS.orderentry2.NetPosition marketDataSource)
  {
    try {
      inputs = new WhatIfInputs(instrument, pricingContext, priceModel,
          marketDataSource);
      CVS.whatif.plotter.WhatIfPlotter plotter = new CVS.whatif.plotter.WhatIfPlotter(
          instrument, marketDataSource, inputs.getUnderlyingPrice(),
          inputs.getDividendYield(), inputs.getLotScale(),
          inputs.getDaysToExpiry(), inputs.getVolatility(),
          inputs.getRateCurve(), this);
      plotter.showPopupOnTop(context, true);
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AOWI - launch the what-if charts plotter");
    }
    // Runs after the popup call returns or fails; null when the WhatIfInputs constructor itself
    // threw.
    if (inputs != null) {
      inputs.release();
      inputs = null;
    }
  }

  /**
   * Dispatches on the contract type, checking BookedContract first; any other type, including
   * null, returns the price unchanged.
   */
  @Override
  public double evaluate(CVS.contract.Contract contract, double price,
      int steps)
  {
    double result = price;

    if (contract instanceof CVS.contract.BookedContract) {
      CVS.contract.BookedContract futures = (CVS.contract.BookedContract) contract;
      result = deviationForFutures(futures, price, steps);
    } else if (contract instanceof CVS.contract.OptionContract) {
      CVS.contract.OptionContract option = (CVS.contract.OptionContract) contract;
      result = deviationForOptions(option, price, steps);
    }
    return result;
  }

  private double deviationForFutures(CVS.contract.BookedContract future,
      double price, int steps)
  {
    double result = price;

    try {
      // Moves the price by steps times margin ticks, e.g. price 100, steps 3, margin 2, tick size
      // 0.25 gives 100 + 3 * 0.5 = 101.5; on error the unshifted price is returned.
      result = price
          + steps
              * (deviationFor(future) * future.getTickSize());
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AOWI - compute deviated price for futures: " + future);
    }
    return result;
  }

  private double deviationForOptions(CVS.contract.OptionContract option,
      double price, int steps)
  {
    double result = price;

    try {
      // Reads the field once so the null check and the later getters all use the same snapshot
      // even if launch clears the field meanwhile.
      WhatIfInputs currentInputs = inputs;
      if (currentInputs != null) {
        // Recurses into evaluate so the underlying is shifted with the futures rule; an underlying
        // of another type is left at the snapshot price.
        double shiftedUnderlying = evaluate(option.getUnderlying(),
            currentInputs.getUnderlyingPrice(), steps);
        result = optionPrice(option, currentInputs.getUnderlyingPrice(),
            shiftedUnderlying, currentInputs.getDaysToExpiry(),
            currentInputs.getVolatility(), currentInputs.getRateCurve());
      }
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AOWI - compute deviations price for options: " + option);
    }
    return result;
  }

  private double optionPrice(CVS.contract.ContractDetails instrument,
      double underlyingPrice, double shiftedUnderlying, int days,
      double volatility, CVS.G.greeks.PricingModel rateCurve)
  {
    // NaN is returned when the greeks update or fair-value read fails.
    double result = Double.NaN;
    CVS.G.greeks.OptionGreeks greeks = new CVS.G.greeks.OptionGreeks(
        "WI");

    try {
      greeks.setModel(rateCurve);
      greeks.updateGreeks(
          instrument.getOptionType() == CVS.contract.OptionType.P,
          CVS.G.greeks.OptionValuator
              .priceOption(instrument), underlyingPrice,
          shiftedUnderlying, CVS.quotes.PriceConverter
              .getPriceFormatChar((CVS.contract.Contract) instrument),
          instrument.getCode(), days, volatility);
      result = greeks.getFairValue();
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AOWI - compute option price");
    }
    // Disposed after the try so the temporary model is freed whether or not pricing succeeded.
    greeks.dispose();
    return result;
  }

  private int deviationFor(CVS.contract.Contract contract)
  {
    int margin = 0;

    try {
      CVS.deviation.PriceRegistry registry = CVS.deviation.PriceRegistry
          .getInstance();
      margin = registry.getMargin(contract);
      // A nonzero margin or a contract already known to be unpriced ends the lookup without
      // registering or waiting.
      if (margin != 0 || unpricedInstruments.contains(contract))
        return margin;

      CVS.collections.ObjectList list = new CVS.collections.ObjectList(1);
      list.add(contract);
      registry.registerList(list.getView());
      // wait up to one second for the registry to provide the margin
      long deadline = System.currentTimeMillis() + 1000;
      while (registry.getMargin(contract) == 0
          && System.currentTimeMillis() < deadline) {
        try {
          Thread.sleep(10);
        } catch (Throwable e) {
          // An interrupt stops the polling early; the margin is then read once more below.
          break;
        }
      }
      registry.unregister(list.getView());
      list.release();
      margin = registry.getMargin(contract);
      // Recording the contract here keeps later calls for the same contract from repeating the
      // one-second wait.
      if (margin == 0)
        unpricedInstruments.add(contract);
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AOWI - compute deviation for: " + contract);
    }
    return margin;
  }
}
