/*
 * A QuoteUpdater for one FxContract. Its copy builds a new series on the same underlying contract
 * and copies this series' state into it.
 */
package CVS.quotes;

import CVS.contract.FxContract;

public class HistorySeries extends QuoteUpdater
{
  /**
   * Constructor HistorySeries
   *
   *
   * @param contract
   *
   */
  public HistorySeries(FxContract contract)
  {
    super(contract);
  }

  /**
   * Method release
   *
   */
  protected void release()
  {
    if (isReleased2())
      return;

    super.release();
  }

  /**
   * Method copy
   *
   *
   * @return
   *
   */
  protected QuoteModel copy()
  {
    HistorySeries model = new HistorySeries((FxContract) getUnderlying());
    model.copyFrom(this);

    return model;
  }
}
