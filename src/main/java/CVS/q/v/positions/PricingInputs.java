/*
 * Holds the five values used to price one product: the entry, a contract, the price side, a
 * volatility figure and a pricing model. No setter changes a built object. Each with method
 * returns a new PricingInputs that copies the other four values and replaces one.
 */
package CVS.q.v.positions;

import CVS.contract.Contract;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PriceMode;
import CVS.G.greeks.PricingModel;

//---------------------------------------------------------------------------

public class PricingInputs
{
  private PositionEntry instrument;
  /**
   * In PositionRiskModel.buildInputs this is the settings' underlying contract.
   */
  private Contract position;
  /**
   * Set from ProductSettings.getUpdateMode in buildInputs.
   */
  private PriceMode side;
  /**
   * buildInputs replaces a NaN from the settings with PricingUtils.calculatePrice before
   * building.
   */
  private double volatility;
  /**
   * buildInputs replaces a null from the settings with PricingUtils.resolveModelType before building.
   */
  private PricingModel curve;

  //-------------------------------------------------------------------------

  public PricingInputs(PositionEntry instrument, Contract position, PriceMode side,
    double volatility, PricingModel curve)
  {
    this.instrument = instrument;
    this.position = position;
    this.side = side;
    this.volatility = volatility;
    this.curve = curve;
  }

  //-------------------------------------------------------------------------

  public PositionEntry getInstrument()
  {
    return instrument;
  }

  //-------------------------------------------------------------------------

  public Contract getPosition()
  {
    return position;
  }

  //-------------------------------------------------------------------------

  public PriceMode getSide()
  {
    return side;
  }

  //-------------------------------------------------------------------------

  public double getVolatility()
  {
    return volatility;
  }

  //-------------------------------------------------------------------------

  public PricingModel getCurve()
  {
    return curve;
  }

  //-------------------------------------------------------------------------

  public PricingInputs withPosition(Contract position)
  {
    // Example: inputs.withPosition(c) leaves inputs unchanged and returns a copy whose getPosition
    // is c. Chained calls each allocate one object.
    return new PricingInputs(instrument, position, side, volatility, curve);
  }

  //-------------------------------------------------------------------------

  public PricingInputs withSide(PriceMode side)
  {
    return new PricingInputs(instrument, position, side, volatility, curve);
  }

  //-------------------------------------------------------------------------

  public PricingInputs withVolatility(double d)
  {
    // No check is made: NaN or negative values are stored as given, unlike buildInputs, which
    // replaces NaN.
    return new PricingInputs(instrument, position, side, d, curve);
  }

  //-------------------------------------------------------------------------

  public PricingInputs withCurve(PricingModel curve)
  {
    // A null curve is kept; the fallback to resolveModelType happens only in buildInputs.
    return new PricingInputs(instrument, position, side, volatility, curve);
  }
}
