package CVS.quotes;

/**
 * Series field type.
 */
public enum SeriesField {
   /**
    * ValueSource.getFieldValue returns a long for each of these, timestamp included.
    */
   TIMESTAMP, VOLUME, OPEN_INTEREST;
}
