/*
 * Adapts a stored history entry to the trading algo interface, so code that expects a running algo
 * can read the stored run's algo name and parameters. name() and params() read through the entry's
 * descriptor on each call. Every event callback has an empty body, and resolution() returns null.
 * release() clears the entry reference and then hands over to the base class; the guard makes a
 * repeat call return at once.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;

import qst.trading.bridge.EChartUpdate;
import qst.trading.bridge.ECrossType;
import qst.trading.bridge.EQuotePrice;
import qst.trading.bridge.EQuoteStatus;
import qst.trading.bridge.EQuoteTimestamp;
import qst.trading.bridge.EQuoteValue;
import qst.trading.bridge.IBar;
import qst.trading.bridge.IIndicator;
import qst.trading.bridge.IOrder;
import qst.trading.bridge.IPosition;
import qst.trading.bridge.IRuntime;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.Resolution;
import qst.trading.params.ParamsSet;

/**
 * Algo shell that exposes the name and parameters of a stored run; all
 * callbacks do nothing.
 */
class AlgoWrapper extends LifecycleObject implements ITradingAlgo
{

  /**
   * Entry whose descriptor supplies the name and parameters; set at construction and cleared by
   * release().
   */
  private HistoryEntry source;

  public AlgoWrapper(HistoryEntry source)
  {
    this.source = source;
  }

  @Override
  public void release()
  {
    // Returns early on a repeat release, so super.release() is reached once.
    if (isReleased2())
    {
      return;
    }
    source = null;
    super.release();
  }

  @Override
  public String name()
  {
    // Read through the entry on each call rather than cached at construction.
    return source.getDescriptor().getAlgoName();
  }

  @Override
  public void onInit(IRuntime runtime)
  {
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onStop()
  {
  }

  @Override
  public void onDispose()
  {
  }

  @Override
  public void onOrderCanceled(IOrder order)
  {
  }

  @Override
  public void onOrderFilled(IOrder order,
                            IPosition position)
  {
  }

  @Override
  public void onOrderPlaced(IOrder order)
  {
  }

  @Override
  public void onOrderReplaced(IOrder oldOrder,
                              IOrder newOrder)
  {
  }

  @Override
  public void onOrderUpdated(IOrder order)
  {
  }

  @Override
  public void onQuoteUpdate(EQuoteStatus quoteStatus,
                            EQuotePrice[] quotePriceSet,
                            EQuoteValue[] quoteValueSet,
                            EQuoteTimestamp[] quoteTimestampSet)
  {
  }

  @Override
  public void onChartUpdate(EChartUpdate updateStatus,
                            IBar[] barSet)
  {
  }

  @Override
  public void onChartCrossed(IBar pivotBar,
                             IIndicator indicator,
                             ECrossType crossType)
  {
  }

  @Override
  public void onIndicatorCrossed(IBar bar,
                                 IIndicator indicator1,
                                 IIndicator indicator2,
                                 ECrossType crossType)
  {
  }

  @Override
  public ParamsSet params()
  {
    // Parameters come from the same descriptor as the name, so both describe the one stored run.
    return source.getDescriptor().getParams();
  }

  @Override
  public Resolution resolution()
  {
    // No bar resolution is reported for a stored run; callers get null.
    return null;
  }

}
