package CVS.quotes;

/**
 * Interval source.
 * 
 * @see PriceTable
 */
public interface IntervalSource {
   /**
    * Gets number of price tables by delay unit.
    * 
    * @param unit delay unit.
    * @return number of tables.
    */
   int countOf(DelayUnit unit);
   
   /**
    * Gets total number of price tables maintained by source.
    * 
    * @return number of tables.
    */
   int size();
   
   /**
    * Gets price table by position.
    * 
    * @param index given index in the collection.
    * @return price table.
    */
   PriceTable get(int index);
   
   /**
    * Valid indexes for get run from 0 to size() - 1.
    */
   void release();
}
