/*
 * Collects PriceBar objects in the order they are added and exposes them through ReportBarReader,
 * with getBarRecord casting the item at an index back to DailyBarRecord; release frees the list.
 */
package CVS.A.stock;

import CVS.collections.ObjectList;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.ReportBarReader;

//
// BarSeries
//

class BarSeries implements ReportBarReader {

 // Properties

 private ObjectList bars = new ObjectList ();

 // Constructor 

 BarSeries (){

 }

 // Methods 

 void addBar (PriceBar bar){
 
  bars.add (bar);
 }

 @Override
 public int getDelayedCount (DelayField hint){
 
  // Always reports zero delayed bars, whatever hint is passed.
  return 0; 
 }
 
 @Override
 public int getBarCount (){
 
  return bars.size ();
 } 

 @Override
 public DailyBarRecord getBarRecord (int index){

  return (DailyBarRecord) bars.get (index);
 } 

 @Override
 public void release (){
  
  bars.release ();
 }  
}
