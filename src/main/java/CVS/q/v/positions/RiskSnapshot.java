/*
 * Holds the latest aggregated Greeks, signed quantities and value for one instrument's positions.
 * Getters read them, and only applyRiskValues writes them. A SnapshotUpdater built here computes
 * those figures on its own context when refresh is called, then pushes them back, which notifies
 * the PricingListener. Arrays are indexed by enum ordinal, so adding a GreekType or QuantityType
 * constant grows the arrays but needs a matching assignment in applyRiskValues.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Money;
import CVS.pricing.columns.PositionEntry;

//---------------------------------------------------------------------------

public class RiskSnapshot extends LifecycleObject
{
  private PositionEntry instrument;
  /**
   * setPositions can swap this view at any time; the updater reads whichever view is current when
   * it computes.
   */
  private ObjectListView positions;
  private PricingListener listener;

  private SnapshotUpdater updater;

  private double[] greeks;
  private int[] quantities;
  private Money value;

  //-------------------------------------------------------------------------

  public RiskSnapshot(PositionEntry instrument, ObjectListView positions,
    PricingInputs inputs, PricingListener listener)
  {
    this.instrument = instrument;
    this.positions = positions;
    this.listener = listener;

    // Greeks start as NaN to mark that nothing has been computed yet. Quantities start at 0, and
    // value starts at zero in the currency from getModel.
    greeks = new double[GreekType.values().length];
    for(int i = 0; i < greeks.length; i++)
      greeks[i] = Double.NaN;
    quantities = new int[QuantityType.values().length];
    for(int i = 0; i < quantities.length; i++)
      quantities[i] = 0;
    value = new Money(instrument.getModel(), 0.0);

    updater = new SnapshotUpdater(this, inputs);
  }

  //-------------------------------------------------------------------------

  @Override
  public void release()
  {
    if(isReleased2())
      return;
    // Releasing the updater drops its reference back to this snapshot, so a queued update computes
    // nothing.
    updater.release();
    instrument = null;
    positions = null;
    listener = null;
    super.release();
  }

  //-------------------------------------------------------------------------

  public void setPositions(ObjectListView positions)
  {
    this.positions = positions;
  }

  //-------------------------------------------------------------------------

  public PositionEntry getInstrument()
  {
    return instrument;
  }

  //-------------------------------------------------------------------------

  public ObjectListView getPositions()
  {
    return positions;
  }

  //-------------------------------------------------------------------------

  public double getGreek(GreekType type)
  {
    return greeks[type.ordinal()];
  }

  //-------------------------------------------------------------------------

  public int getQuantity(QuantityType type)
  {
    return quantities[type.ordinal()];
  }

  //-------------------------------------------------------------------------

  public Money getValue()
  {
    return value;
  }

  //-------------------------------------------------------------------------

  void refresh()
  {
    // Posts at most one pending computation; calls made while one is queued or running are
    // dropped.
    updater.schedule();
  }

  //-------------------------------------------------------------------------

  void applyRiskValues(int futuresOriginal, int futuresAdjusted, int optionsOriginal, int
    optionsAdjusted, double delta, double gamma, double theta, double vega, double rho, Money
    value)
  {
    // The adjusted slots receive the rounded delta totals the updater passes in. The listener
    // fires only after every field is written.
    quantities[QuantityType.FUTURES_ORIGINAL.ordinal()] = futuresOriginal;
    quantities[QuantityType.FUTURES_ADJUSTED.ordinal()] = futuresAdjusted;
    quantities[QuantityType.OPTIONS_ORIGINAL.ordinal()] = optionsOriginal;
    quantities[QuantityType.OPTIONS_ADJUSTED.ordinal()] = optionsAdjusted;
    greeks[GreekType.DELTA.ordinal()] = delta;
    greeks[GreekType.GAMMA.ordinal()] = gamma;
    greeks[GreekType.THETA.ordinal()] = theta;
    greeks[GreekType.VEGA.ordinal()] = vega;
    greeks[GreekType.RHO.ordinal()] = rho;
    this.value = value;

    PricingListener listener = this.listener;
    if(listener != null)
      listener.onEvent(this);
  }
}
