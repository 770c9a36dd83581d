package CVS.quotes;

/**
 * Record update listener.
 */
public interface RecordListener {
   /**
    * Handles a record update.
    */
   void onRecordUpdate(String contractId, String primaryKey, String primaryValue, String secondaryValue,
                       String tertiaryValue);
}
