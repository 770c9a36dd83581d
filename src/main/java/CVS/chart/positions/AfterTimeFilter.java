/*
 * Accepts a non-null bar only when its openInterest value is strictly greater than the time stored
 * at construction; equal values are rejected.
 */
package CVS.chart.positions;

import CVS.chart.PriceBar;

//matches bars later than the given time
class AfterTimeFilter implements PositionFilter {

  private long time;
  
  public AfterTimeFilter(PLLinesDisplayer p,
    long time) {

    this.time = time;
  }
  
  @Override
  public boolean matches(PriceBar item) {
    
    if(item == null) {
      return false;
    }
    
    if(item.openInterest > this.time) {
      return true;
    }
    
    return false;
  }
}
