/*
 * One summary row: a key, the fixed label text in value, and the computed figure in secondary,
 * which starts empty.
 */
package CVS.summary;

class SummaryRow {
   private String key;
   private SummaryValue value;
   private SummaryValue secondary;

   public SummaryRow( String key, String text ) {
      this.key = key;
      this.value = new SummaryValue(text);
      this.secondary = new SummaryValue();
   }

   public String getKey() {
      return this.key;
   }

   public SummaryValue getValue() {
      return this.value;
   }

   public SummaryValue getSecondary() {
      return this.secondary;
   }
}
