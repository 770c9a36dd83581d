package CVS.quotes;

/**
 * Value source interface.
 */
public interface ValueSource {
   /**
    * Gets data set field.
    * 
    * @param f given field.
    * @return field value.
    */
   long getFieldValue(SeriesField f);
   
   /**
    * Gets number of days in basis.
    * 
    * @param basis given day basis.
    * @return number of days.
    */
   int getDayCount(DayBasis basis);
}
