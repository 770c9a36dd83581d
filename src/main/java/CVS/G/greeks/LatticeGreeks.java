/*
 * Values options on a 10-step binomial lattice with early exercise, and derives greeks from the
 * nodes next to the root. All methods share, under lock, the last argument set and the results
 * computed from it. delta, gamma and theta rerun computeLattice only when an argument differs from
 * the stored ones, then return the greek that run cached. vega and rho also price a second lattice
 * with volatility or rate nudged and return a finite difference against cachedValue. computePrice
 * passes through the same check, so a price followed by greeks for identical arguments builds the
 * full lattice once.
 */
package CVS.G.greeks;

import CVS.contract.OptionType;

/**
 * The lattice greeks class uses a binomial lattice.
 */
class LatticeGreeks
extends OptionModel
{
  /**
   * Guards every last and cached field. Java monitors are reentrant, so computeLattice can lock
   * again while a caller already holds it.
   */
  protected Object lock;

  protected OptionType lastType = null;
  /**
   * NaN compares unequal to everything, so the first call of any method always recomputes.
   */
  protected double lastSpot = Double.NaN;
  protected double lastStrike = Double.NaN;
  protected double lastTime = Double.NaN;
  protected double lastVol = Double.NaN;
  protected double lastRate = Double.NaN;
  protected double cachedValue = Double.NaN;
  protected double cachedDelta = Double.NaN;
  protected double cachedGamma = Double.NaN;
  protected double cachedTheta = Double.NaN;
  protected double cachedRho = Double.NaN;
  protected double cachedVega = Double.NaN;

  public LatticeGreeks(String id, PricingModel pricer)
  {
    super(id, pricer);
    lock = new Object();
  }

  @Override
  public double delta(OptionType type, double optionUS, double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    try
    {
      synchronized (lock)
      {
        // Each stored field is compared with the same argument it is assigned from below, so an
        // identical repeat call skips the lattice and returns the cached greek.
        if(lastType != type || lastSpot != optionUS || lastStrike != strike || lastTime != timeToExp
          || lastVol != rateFr_Dom || lastRate != vol_Percent )
        {
          lastType = type;
          lastSpot = optionUS;
          lastStrike = strike;
          lastRate = vol_Percent;
          lastVol = rateFr_Dom;
          lastTime = timeToExp;
          cachedValue = computeLattice(lastType, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom, true);
        }
        return cachedDelta;
      }
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double gamma(OptionType type, double optionUS, double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    try
    {
      synchronized (lock)
      {
        if(lastType != type || lastSpot != optionUS || lastStrike != strike || lastTime != timeToExp
                || lastVol != rateFr_Dom || lastRate != vol_Percent)
        {
          lastType = type;
          lastSpot = optionUS;
          lastStrike = strike;
          lastRate = vol_Percent;
          lastVol = rateFr_Dom;
          lastTime = timeToExp;
          cachedValue = computeLattice(lastType, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom, true);
        }
        return cachedGamma;
      }
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double theta(OptionType type, double optionUS, double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    try
    {
      synchronized (lock)
      {
        if(lastType != type || lastSpot != optionUS || lastStrike != strike || lastTime != timeToExp
          || lastVol != rateFr_Dom || lastRate != vol_Percent)
        {
          lastType = type;
          lastSpot = optionUS;
          lastStrike = strike;
          lastRate = vol_Percent;
          lastVol = rateFr_Dom;
          lastTime = timeToExp;
          cachedValue = computeLattice(lastType, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom, true);
        }
        return cachedTheta;
      }
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double vega(OptionType type, double optionUS, double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    try
    {
      synchronized (lock)
      {
        if(lastType != type || lastSpot != optionUS || lastStrike != strike || lastTime != timeToExp
                || lastVol != rateFr_Dom || lastRate != vol_Percent)
        {
          lastType = type;
          lastSpot = optionUS;
          lastStrike = strike;
          lastRate = vol_Percent;
          lastVol = rateFr_Dom;
          lastTime = timeToExp;
          cachedValue = computeLattice(lastType, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom, true);
        }
        // Forward difference with a volatility bump of 0.00005; multiplying by 20000 = 1 / 0.00005
        // gives the price change per unit of volatility. Passing false leaves the base greeks
        // untouched.
        double price2 = computeLattice(lastType, optionUS, strike, timeToExp, vol_Percent + 0.00005, rateFr_Dom, false);
        cachedRho = (price2 - cachedValue) * 20000;
        return cachedRho;
      }
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  @Override
  public double rho(OptionType type, double optionUS, double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    try
    {
      synchronized (lock)
      {
        if(lastType != type || lastSpot != optionUS || lastStrike != strike || lastTime != timeToExp
                || lastVol != rateFr_Dom || lastRate != vol_Percent)
        {
          // The lattice runs before the stored arguments change, so if it throws, the old
          // arguments and cached values still match.
          cachedValue = computeLattice(type, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom, true);
          lastType = type;
          lastSpot = optionUS;
          lastStrike = strike;
          lastRate = vol_Percent;
          lastVol = rateFr_Dom;
          lastTime = timeToExp;
        }
        // Bumps the rate by 0.025 and divides the difference by 2.5, which equals (change / 0.025)
        // * 0.01, the price change per hundredth of rate.
        double price2 = computeLattice(type, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom + 0.025, false);
        cachedVega = (price2 - cachedValue) / 2.5;
        return cachedVega;
      }
    }
    catch (Throwable t)
    {
    }
    return Double.NaN;
  }

  private double findImpliedVolatility(OptionType type, double optionUS, double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    synchronized (lock)
    {
      // Returns the cached price for identical arguments. Otherwise it stores them and reprices,
      // which also refreshes the cached greeks.
      if(lastType == type && lastSpot == optionUS && lastStrike == strike
              && lastTime == timeToExp && lastVol == rateFr_Dom && lastRate == vol_Percent)
      {
        return cachedValue;
      }
      else
      {
        lastType = type;
        lastSpot = optionUS;
        lastStrike = strike;
        lastRate = vol_Percent;
        lastVol = rateFr_Dom;
        lastTime = timeToExp;
        cachedValue = computeLattice(type, optionUS, strike, timeToExp, vol_Percent, rateFr_Dom, true);
        return cachedValue;
      }
    }
  }

  @Override
  protected double computePrice(final OptionType type, final double optionUSD, final double strike, final double timeToExp, final double rateFr_Dom, final double vol_Percent)
  {
    return findImpliedVolatility(type, optionUSD, strike, timeToExp, rateFr_Dom, vol_Percent);
  }

  protected double computeLattice(final OptionType type, 
                                  final double opt_USD, 
                                  final double strike, 
                                  final double timeStepsUK_useDates_time, 
                                  final double vol_Percent, 
                                  final double r_Df_USD, 
                                  boolean updateGreeks)
  {
    // A NaN volatility yields NaN and, when asked, clears the cached greeks so values from earlier
    // arguments are not left behind.
    if(Double.isNaN(vol_Percent))
    {
      synchronized (lock)
      {
        if(updateGreeks)
        {
          cachedDelta = Double.NaN;
          cachedGamma = Double.NaN;
          cachedTheta = Double.NaN;
        }
      }
      return Double.NaN;
    }
    // The sign, +1 for calls and -1 for puts, turns one payoff formula into both max(S - K, 0) and
    // max(K - S, 0).
    final double putFlag = type == OptionType.CALL ? +1.0 : -1.0;
    // At or past expiry the value is intrinsic and, when asked, the cached greeks are cleared.
    if(timeStepsUK_useDates_time <= 0.0)
    {
      synchronized (lock)
      {
        if(updateGreeks)
        {
          cachedDelta = Double.NaN;
          cachedGamma = Double.NaN;
          cachedTheta = Double.NaN;
        }
      }
      return Math.max(putFlag * (opt_USD - strike), 0.0);
    }
    // cutOff is the length of one step. With T = 1 and volatility 0.2 it is 0.1 and up = exp(0.2 *
    // sqrt(0.1)), about 1.065. down is the reciprocal of up, so an up move followed by a down move
    // returns to the start price.
    final int steps = 10;
    final double cutOff = timeStepsUK_useDates_time / steps;
    final double up = Math.exp(vol_Percent * Math.sqrt(cutOff));
    final double down = 1.0 / up;
    final double r = Math.exp(r_Df_USD * cutOff);
    // The up probability is built from the one-step growth factor r and lies in [0, 1] only when
    // down <= r <= up.
    final double p_up = (r - down) / (up - down);
    final double p_down = 1.0 - p_up;

    double S_up = 0;
    double S_down = 0; 
    double option_up =0;
    double option_down =0;
    double option_mid =0;

    double option_mid2 =0;
    double S_up2      =0; 
    double S_down2    =0; 
    double option_up2 =0;
    double option_down2=0;

    // Two rolling rows replace a full tree: buffer0 holds the later time slice and buffer1 the
    // slice one step earlier.
    final double[] buffer0 = new double[steps + 1];
    final double[] buffer1 = new double[steps];

    // calc option value at maturity:
    for (int b_i = 0; b_i <= steps; b_i++)
    {
      // Node b_i at maturity has b_i up moves and steps - b_i down moves, so its spot is S *
      // up^b_i * down^(steps - b_i).
      buffer0[b_i] = Math.max(putFlag * (opt_USD * Math.pow(up, b_i) * Math.pow(down, steps - b_i) - strike),
              0.0);
    }

    // Calc option values for all previous step    
    for (int b_j = steps - 1; b_j >= 0; b_j--)
    {
      for (int b_i = 0; b_i <= b_j; b_i++)
      {
        // Each earlier node takes the larger of immediate exercise and the discounted,
        // probability-weighted value of its two successors.
        buffer1[b_i] = Math.max(putFlag * (opt_USD * Math.pow(up, b_i) * Math.pow(down, b_j - b_i) - strike),
          (p_down * buffer0[b_i] + p_up * (buffer0[b_i + 1])) / r);
      }
      // Copying back b_j + 1 values makes this slice the input for the next, earlier one. After
      // b_j = 0, buffer1[0] holds the root value.
      System.arraycopy(buffer1, 0, buffer0, 0, b_j+1);    

      if(b_j == 1)
      {
        S_up = opt_USD * up;
        S_down = opt_USD * down;
        option_up = buffer1[1];
        option_down = buffer1[0];

      }

      // The backward loop reaches step 2 before step 1. The middle node here has spot S * up *
      // down = S, which the gamma and theta estimates rely on.
      if(b_j == 2)
      {
        option_up2 = buffer1[2];
        option_mid2 = buffer1[1];
        option_down2 = buffer1[0];

        option_mid =  buffer1[1];
        S_up2 = opt_USD * Math.pow(up, 2);
        S_down2 = opt_USD * Math.pow(down, 2);
      }
    }

    if(updateGreeks)
    {
    	synchronized (lock)
    	{
        // Delta is the slope across the two step-1 nodes. Gamma is the change between the two
        // step-2 slopes, divided by half the step-2 spot range. Theta compares the step-2 middle
        // value with the root over two steps of time. All three need steps >= 2.
        cachedDelta = (option_up - option_down) / (S_up - S_down);
        cachedGamma = ((option_up2 - option_mid2) / (S_up2 - opt_USD) - (option_mid2 - option_down2) / (opt_USD - S_down2)) / (0.5 * (S_up2 - S_down2));
        cachedTheta = (option_mid - buffer1[0]) / (2 * cutOff);
    	}
    }
    return buffer1[0];
  }

}
