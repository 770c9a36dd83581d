/*
 * Wraps a string as a QuoteValue; toString returns it, or QuoteValue's text when null.
 */
package values;

import CVS.excel.rtd.QuoteValue;

public class StringValue extends QuoteValue {

  private String val;

  public StringValue( String val ) {
    this.val = val;
  }

  @Override
  public String toString() {
    if( val != null ) {
      return val;
    }
    return super.toString();
  }
  
  
}
