package CVS.ComponentsV2;

/**
 * The position of a column in a sort
 */
public enum ColumnSlot {
   /**
    * First (and primary) sort column
    */
   FIRST,

   /**
    * Second sort column
    */
   SECOND,

   /**
     * Third sort column
     */
   THIRD,

   /**
    * Unsorted column
    */
   UNSORTED
}
