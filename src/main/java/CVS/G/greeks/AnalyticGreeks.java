/*
 * Prices options and computes greeks in closed form from one score, d = (spot - strike) / (sigma *
 * sqrt(T)), where sigma is the volatility argument times 100. Each greek rebuilds d through
 * toPercent and zScore, then combines normalCdf and normalDensity from the base class. Any
 * exception yields NaN instead of propagating. computePrice uses the same scaling and is the only
 * method here that applies the rate, as a discount factor.
 */
package CVS.G.greeks;

import CVS.contract.OptionType;

class AnalyticGreeks
extends OptionModel
{
  public AnalyticGreeks(String id, PricingModel pricer)
  {
    super(id, pricer);
  }

  private double toPercent(double volatility)
  {
    return volatility * 100.0;
  }

  @Override
  public double delta(OptionType type, double optionUS, double strike, double timeToExp, double rateFr_Dom,
      double vol_USD)
  {
    try
    {
      double percentageVol = toPercent(vol_USD);
      // For spot 105, strike 100, one year and volatility 0.1, percentageVol is 10 and d is 5 / 10
      // = 0.5.
      double d = zScore(optionUS, strike, timeToExp, rateFr_Dom, percentageVol);
      // Calls use d directly; puts use the mirrored score -d, with the sign flipped.
      return type == OptionType.CALL ? normalCdf(d) : -normalCdf(-d);
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double gamma(OptionType type, double optionUS, double strike, double timeToExp, double rateFr_Dom,
      double vol_USD)
  {
    try
    {
      double percentageVol = toPercent(vol_USD);
      double d = zScore(optionUS, strike, timeToExp, rateFr_Dom, percentageVol);
      // The result is the same for calls and puts; type is not used.
      return normalDensity(d) / (percentageVol * Math.sqrt(timeToExp));
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double rho(OptionType type, double optionUS, double strike, double timeToExp, double rateFr_Dom, double vol_USD)
  {
    try
    {
      double percentageVol = toPercent(vol_USD);
      double d = zScore(optionUS, strike, timeToExp, rateFr_Dom, percentageVol);
      // The result is scaled by 1/100, as vega is below.
      return type == OptionType.CALL ? timeToExp * normalCdf(d) / 100.0 : -timeToExp * normalCdf(-d) / 100.0;
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double theta(OptionType type, double optionUS, double strike, double timeToExp, double rateFr_Dom,
      double vol_USD)
  {
    try
    {
      double percentageVol = toPercent(vol_USD);
      double d = zScore(optionUS, strike, timeToExp, rateFr_Dom, percentageVol);
      // Uses normalDensity(-d) and depends on neither type nor the rate.
      return -1.0 * (percentageVol * normalDensity(-d)) / (2.0 * Math.sqrt(timeToExp));
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double vega(OptionType type, double optionUS, double strike, double timeToExp, double rateFr_Dom,
      double vol_USD)
  {
    try
    {
      double percentageVol = toPercent(vol_USD);
      double d = zScore(optionUS, strike, timeToExp, rateFr_Dom, percentageVol);
      return optionUS * normalDensity(d) * Math.sqrt(timeToExp) / 100.0;
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  protected double computePrice(OptionType type, double optionUSD, double strike, double timeToExp, double rateFr_Dom,
          double vol_Percent)
  {
    final double percentageVol = toPercent(vol_Percent);
    double d = zScore(optionUSD, strike, timeToExp, rateFr_Dom, percentageVol);
    if(type == OptionType.CALL)
    {
      // Both terms share the discount exp(-rT). The second term, sigma * sqrt(T) times the
      // density, is the same for calls and puts; the first uses the signed distance from the
      // strike.
      return Math.exp(-rateFr_Dom * timeToExp) * (optionUSD - strike) * normalCdf(d)
              + Math.exp(-rateFr_Dom * timeToExp) * percentageVol * Math.sqrt(timeToExp) * normalDensity(d);
    }
    else
    {
      return Math.exp(-rateFr_Dom * timeToExp) * (strike - optionUSD) * normalCdf(-d)
              + Math.exp(-rateFr_Dom * timeToExp) * percentageVol * Math.sqrt(timeToExp) * normalDensity(d);
    }
  }

  private double zScore(double optionUSD, double strike, double timeToExp, double rateFr_Dom, double percentageVol)
  {
    return (optionUSD - strike) / (percentageVol * Math.sqrt(timeToExp));
  }
}
