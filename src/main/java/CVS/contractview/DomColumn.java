/*
 * Names the four depth-of-market columns; each code equals the table column index used by the
 * model, table and click handlers, and toString gives the header label.
 */
package CVS.contractview;

enum DomColumn {
   BID_SIZE (0, "Bid Size"),
   BID_PRICE (1, "Bid Price"),
   ASK_PRICE (2, "Ask Price"),
   ASK_SIZE (3, "Ask Size");

   private int code;
   private String label;

   private DomColumn(int code, String label) {
      this.code = code;
      this.label = label;
   }

   public int getCode() {
      return this.code;
   }

   @Override
   public String toString() {
      return this.label;
   }

   /**
    * Linear search over the constants; returns null for any code other than 0 to 3.
    */
   static DomColumn fromCode(int code) {
      DomColumn[] columns = values();

      for (int i = 0; i < columns.length; ++i) {
         DomColumn column = columns[i];
         if (column.getCode() == code ) {
            return column;
         }
      }

      return null;
   }
}
