package CVS.quotes;

import CVS.contract.Security;

/**
 * This class represents Bar.
 */
public class Bar
{
  /**
   * Field instrument
   */
  private Security instrument;

  /**
   * Field open
   */
  private double open;

  /**
   * Field close
   */
  private double close;

  /**
   * Constructs ...
   *
   *
   * @param provider
   * @param instrument
   * @param open
   * @param close
   */
  Bar(EqvApi provider, Security instrument, double open, double close)
  {
    super();

    // provider is only checked for null and is not stored. instrument may be null.
    if (provider == null)
    {
      throw new NullPointerException();
    }

    this.instrument = instrument;
    this.open = open;
    this.close = close;
  }

  /**
   * Method getInstrument
   *
   * @return
   */
  public Security getInstrument()
  {
    return instrument;
  }

  /**
   * Method getOpen
   *
   * @return
   */
  public double getOpen()
  {
    return open;
  }

  /**
   * Method getClose
   *
   * @return
   */
  public double getClose()
  {
    return close;
  }

  /**
   * Method setPrices
   *
   * @param open
   * @param close
   */
  final void setPrices(double open, double close)
  {
    // Package-private, so prices change only from CVS.quotes. open and close are always replaced
    // together.
    this.open = open;
    this.close = close;
  }
}
