/*
 * Gives a Security a display text made of its symbol, " - " and its short name, and uses that text
 * for toString, equals and hashCode. The text is built lazily on the first toString call.
 */
package CVS.contract;

class ContractDisplay {
   private Security contract;
   private String cachedText;

   public ContractDisplay(Security contract) {
      this.contract = contract;
      this.cachedText = null;
   }

   @Override
   public String toString() {
      if (this.cachedText == null) {
         // The text is built once and kept, including the "NULL" fallback, so later changes to the
         // contract's symbol or name do not show up.
         this.cachedText = this.buildText();
      }

      return this.cachedText;
   }

   protected String buildText() {
      String text;
      try {
         StringBuffer buffer = new StringBuffer();
         buffer.append(this.contract.getSymbol());
         buffer.append(" - ");
         buffer.append(this.contract.getNameShort());
         text = buffer.toString();
      } catch (Throwable e) {
         text = "NULL";
      }

      return text;
   }

   public Security getContract() {
      return this.contract;
   }

   @Override
   public boolean equals(Object other) {
      try {
         if (this == other) {
            return true;
         } else if (other == null) {
            return false;
         } else {
            // Compares text forms, so any object whose toString gives the same text counts as
            // equal. hashCode uses the same text, which keeps the two consistent.
            return other.toString().equals(this.toString());
         }
      } catch (Throwable e) {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.toString().hashCode();
   }
}
