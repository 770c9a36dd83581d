package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Synthetical quote listener.
 */
public interface SyntheticQuoteListener {
   /**
    * Handles underlying data updated notification.
    *
    * @param underlying
    *           underlying quote.
    * @param names
    *           list of modified fields.
    */
   void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names);

   /**
    * Handles underlying field replaced notification.
    *
    * @param underlying
    *           underlying quote.
    * @param field
    *           field name.
    * @param oldValue
    *           previous value.
    * @param newValue
    *           new value.
    * @param time
    *           time.
    * @param type
    *           value type.
    */
   void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type);

   /**
    * Handles underlying field inserted notification.
    *
    * @param underlying
    *           underlying quote.
    * @param field
    *           field name.
    * @param newValue
    *           new value.
    * @param time
    *           time.
    * @param type
    *           value type.
    */
   void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type);

   /**
    * Handles underlying field deleted notification.
    *
    * @param underlying
    *           underlying quote.
    * @param field
    *           field name.
    * @param prevValue
    *           previous value.
    * @param time
    *           time.
    * @param type
    *           value type.
    */
   void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type);
}
