/*
 * Text and optional color of one displayed value; a null color means the view uses its default
 * foreground.
 */
package CVS.summary;

import java.awt.Color;

class SummaryValue {
   private String text;
   private Color color;
   private boolean colored;

   /**
    * Starts with empty text, as computed values do before the first update.
    */
   public SummaryValue() {
      this("");
   }

   public SummaryValue( String text ) {
      this.text = text;
      this.color = null;
      this.colored = false;
   }

   public void setText( String text ) {
      this.text = text;
   }

   public String getText() {
      return this.text;
   }

   public void setColor( Color color ) {
      this.color = color;
   }

   public Color getColor() {
      return this.color;
   }

   public boolean hasColor() {
      return this.color != null;
   }
}
