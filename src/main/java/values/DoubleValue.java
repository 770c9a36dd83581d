/*
 * Wraps a double as a QuoteValue; toString prints the number, and defers to QuoteValue for NaN.
 */
package values;

import CVS.excel.rtd.QuoteValue;

public class DoubleValue extends QuoteValue {
  private double val;

  public DoubleValue( double val ) {
    this.val = val;
  }

  public double getValue() {
    return val;
  }

  @Override
  public String toString() {
    if( !Double.isNaN( val ) )
      return String.valueOf( val );
    return super.toString();
  }
  
}
