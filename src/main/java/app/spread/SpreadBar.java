/*
 * Holds one computed spread bar behind the DailyBarRecord interface. Each kind of field lives in
 * an array slot chosen by the enum constant's ordinal, so each array is exactly as long as its
 * enum. SpreadBuilder fills the prices, the timestamp and the status through the setters, and
 * readers use the interface getters.
 */
package app.spread;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateTime;

//---------------------------------------------------------------------------------------
class SpreadBar implements DailyBarRecord {

  /**
   * One slot per PriceField2 constant; a price that is never set reads as 0.0, the default for a
   * new double array.
   */
  private double[]                      prices = new double[ PriceField2.values().length ];

  /**
   * One slot per BarField constant; a field that is never set reads as 0.
   */
  private long[]                        timestamps = new long[ BarField.values().length ];

  private DateTime[]                    instruments = new DateTime[ TradingDateField.values().length ];

  private String[]                      texts = new String[ RolloverField.values().length ];

  /**
   * A new bar reports SETTLED until setStatus replaces it; SpreadBuilder always sets a status
   * after filling a bar.
   */
  private TradingStatus2               status = TradingStatus2.SETTLED;

  //=======================================================================================
  public SpreadBar() {
  }

  //---------------------------------------------------------------------------------------
  @Override
  public double getPrice( PriceField2 price ) {
    // Looks up the slot by ordinal, so a null field throws NullPointerException.
    return prices[ price.ordinal() ];
  }

  public void setPrice( PriceField2 price, double value ) {
    prices[ price.ordinal() ] = value;
  }

  //---------------------------------------------------------------------------------------
  @Override
  public long getBarLong( BarField field ) {
    return timestamps[ field.ordinal() ];
  }

  public void setTimestamp( BarField field, long value ) {
    timestamps[ field.ordinal() ] = value;
  }

  //---------------------------------------------------------------------------------------
  @Override
  public DateTime getTradingDate( TradingDateField field ) {
    return instruments[ field.ordinal() ];
  }

  @Override
  public String getRolloverData( RolloverField field ) {
    return texts[ field.ordinal() ];
  }

  //---------------------------------------------------------------------------------------
  @Override
  public TradingStatus2 getTradingStatus() {
    return status;
  }

  public void setStatus( TradingStatus2 value ) {
    status = value;
  }

}
