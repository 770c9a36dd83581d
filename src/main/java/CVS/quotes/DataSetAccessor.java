package CVS.quotes;

import CVS.collections.ObjectListView;

import java.util.HashMap;

/**
 * Quote data collection.
 */
public interface DataSetAccessor {
   /**
    * Gets bid fields map.
    * 
    * @param fields field list.
    * @return bid prices.
    */
   HashMap getBidMap(ObjectListView fields);
   
   /**
    * Gets trade fields map.
    * 
    * @param fields field list.
    * @return trade prices.
    */
   HashMap getTradeMap(ObjectListView fields);
   
   /**
    * Counterpart of removeFields, which takes the same field list.
    */
   void loadFields(ObjectListView fields);
   
   /**
    * Gets ask fields map.
    * 
    * @param fields field list.
    * @return ask prices.
    */
   HashMap getAskMap(ObjectListView fields);
   
   /**
    * Gets volume fields map.
    * 
    * @param fields field list.
    * @return volumes.
    */
   HashMap getVolumeMap(ObjectListView fields);
   
   void removeFields(ObjectListView fields);
}
