/*
 * Captures a snapshot of pricing values for a what-if session from an option greeks model and a
 * quote model when constructed. The getters return those captured numbers, and release drops the
 * references to the source objects while the numbers stay readable. DeviatedPriceCalculator
 * creates one per launch and releases it when the plotter call returns.
 */
package CVS.ui.options;

class WhatIfInputs extends CVS.LifecycleObject
{
  private CVS.contract.ContractDetails instrument;
  private CVS.quotes.QuoteModel pricingContext;
  private CVS.G.greeks.OptionGreeks priceModel;
  private CVS.orderentry2.NetPosition marketDataSource;
  private double underlyingPrice;
  private double volatility;
  private CVS.G.greeks.PricingModel rateCurve;
  private int daysToExpiry;
  private double dividendYield;
  private double lotScale;

  public WhatIfInputs(CVS.contract.ContractDetails instrument,
      CVS.quotes.QuoteModel pricingContext,
      CVS.G.greeks.OptionGreeks priceModel,
      CVS.orderentry2.NetPosition marketDataSource)
  {
    this.instrument = instrument;
    this.pricingContext = pricingContext;
    this.priceModel = priceModel;
    this.marketDataSource = marketDataSource;
    underlyingPrice = priceModel.getVolatility();
    volatility = priceModel.getInterestRate();
    rateCurve = priceModel.getModel();
    // Days are rounded to the nearest whole day, e.g. 4.4 gives 4 and 4.5 gives 5.
    daysToExpiry = (int) Math.round(priceModel.getDaysToExpiry());
    dividendYield = priceModel.getStrikePrice();
    // The lot scale is read from the quote model under the key "ls".
    lotScale = pricingContext.getValueFor("ls");
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    // Only the source references are cleared; the captured values and the instrument remain.
    pricingContext = null;
    priceModel = null;
    marketDataSource = null;
    super.release();
  }

  public double getUnderlyingPrice()
  {
    return underlyingPrice;
  }

  public double getVolatility()
  {
    return volatility;
  }

  public int getDaysToExpiry()
  {
    return daysToExpiry;
  }

  public CVS.G.greeks.PricingModel getRateCurve()
  {
    return rateCurve;
  }

  public double getDividendYield()
  {
    return dividendYield;
  }

  public double getLotScale()
  {
    return lotScale;
  }
}
