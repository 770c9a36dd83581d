/*
 * Wraps a long as a QuoteValue; toString prints the number unless it is zero, then defers to
 * QuoteValue.
 */
package values;

import CVS.excel.rtd.QuoteValue;

public class LongValue extends QuoteValue {

  private long val;

  public LongValue( long val ) {
    this.val = val;
  }

  public long getValue() {
    return val;
  }

  @Override
  public String toString() {
    if( val != 0 )
      return String.valueOf( val );
    return super.toString();
  }

}
