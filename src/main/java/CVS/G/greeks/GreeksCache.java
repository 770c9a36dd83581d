/*
 * Memoizes option prices and greeks in two named caches created with 1000, each keyed by one
 * double built as a weighted sum of the inputs. Get and put for the same entry build the key from
 * the same arguments in the same order. NaN results are never stored, and release frees both
 * caches once.
 */
package CVS.G.greeks;

import CVS.LifecycleObject;
import CVS.collections.ExpiringDoubleCache;
import CVS.collections.SyncedNamedVector;
import CVS.contract.OptionType;

class GreeksCache
extends LifecycleObject
{
  private ExpiringDoubleCache priceCache;
  private ExpiringDoubleCache greekCache;

  public GreeksCache(String sModelId)
  {
    this.priceCache = new SyncedNamedVector("BjSt02Pr-" + sModelId, 1000);
    this.greekCache = new SyncedNamedVector("BjSt02Gk-" + sModelId, 1000);
  }

  @Override
  public void release()
  {
    if(isReleased2())
      return;
    greekCache.release();
    priceCache.release();
    super.release();
  }

  public double getPrice(double optionD, double strike, double r_RDf, double T_Tto, double v_price)
  {
    double key = priceKey(optionD, strike, r_RDf, T_Tto, v_price);
    double cached = priceCache.fetch(key);
    return cached;
  }

  public void putPrice(double optionD, double strike, double r_RDf, double T_Tto, double v_price, double value)
  {
    // A NaN value is dropped, so a failed computation is never cached.
    if(Double.isNaN(value))
      return;
    final double key = priceKey(optionD, strike, r_RDf, T_Tto, v_price);
    priceCache.put(key, value);
  }

  private double priceKey(double optionD, double strike, double r_RDf, double T_Tto, double v_price)
  {
    // For spot 100, strike 100, rate 0.05, time 1 and volatility 0.2, the key is (1700 + 2.6) * 31
    // + (0.55 + 19 + 2300) * 37 = 138603.95.
    double guess = (optionD * 17.0) + (v_price * 13.0);
    guess *= 31.0;
    guess += ((r_RDf * 11.0) + (T_Tto * 19.0) + (strike * 23.0)) * 37.0;
    return guess;
  }

  public double getGreek(Greek greek, OptionType putOrCall, double optionD, double strike, double r_RDf, double T_Tto, double v_price)
  {
    double key = greekKey(greek, putOrCall, optionD, strike, r_RDf, T_Tto, v_price);
    double cached = greekCache.fetch(key);
    return cached;
  }

  public void putGreek(Greek greek, OptionType putOrCall, double optionD, double strike, double r_RDf, double T_Tto, double v_price, double value)
  {
    if(Double.isNaN(value))
      return;
    final double key = greekKey(greek, putOrCall, optionD, strike, r_RDf, T_Tto, v_price);
    greekCache.put(key, value);
  }

  private double greekKey(Greek greek, OptionType putOrCall, double optionD, double strike, double r_RDf, double T_Tto, double v_price)
  {
    int uid = greek.getId();
    // Multiplying the greek id by 17 for puts gives a put and a call of the same greek different
    // leading terms. The final factor is 41 here, where priceKey uses 37.
    if(putOrCall == OptionType.PUT)
      uid *= 17;
    double guess = (uid * 37) + (optionD * 17.0) + (v_price * 13.0);
    guess *= 31.0;
    guess += ((r_RDf * 11.0) + (T_Tto * 19.0) + (strike * 23.0)) * 41.0;
    return guess;
  }

}
