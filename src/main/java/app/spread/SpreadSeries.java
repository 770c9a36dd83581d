/*
 * Keeps spread bars in the order SpreadBuilder adds them and serves them back by index as a
 * ReportBarReader. fillSeries appends new bars and merges into the last one, so the list only
 * grows. It reports no delayed bars for any field.
 */
package app.spread;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.ReportBarReader;

//-----------------------------------------------------------------------------------------------------
class SpreadSeries extends LifecycleObject implements ReportBarReader {
  /**
   * The last element is the bar that fillSeries may merge a new bar into.
   */
  private ObjectList                bars = new ObjectList();

  //=======================================================================================
  public SpreadSeries() {
  }

  //---------------------------------------------------------------------------------------
  @Override
  public void release() {
    if( isReleased2() )
      return;
    // Releases the bar list before the superclass; the early return keeps this from running twice.
    bars.release();
    super.release();
  }

  //---------------------------------------------------------------------------------------
  @Override
  public int getDelayedCount( DelayField delayField ) {
    return 0;
  }

  //---------------------------------------------------------------------------------------
  @Override
  public int getBarCount() {
    return bars.size();
  }

  @Override
  public DailyBarRecord getBarRecord( int index ) {
    // The cast assumes only DailyBarRecords are added, which addBar's parameter type ensures.
    return (DailyBarRecord) bars.get( index );
  }

  //---------------------------------------------------------------------------------------
  public void addBar( DailyBarRecord spreadBar ) {
    bars.add( spreadBar );
  }

  //=======================================================================================
}
