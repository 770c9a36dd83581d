package CVS.rfq.table;

import java.awt.Font;

/**
 * Holds the history pane's leg count setting between applyState and saveState, with the font the
 * pane last applied.
 */
class AlgoLoadResult {

   private int legCount;
   private Font font;
   private boolean destroyed;

   public int getLegCount(){
      return legCount;
   }

   public void setLegCount(int legCount){
      this.legCount = legCount;
   }

   public Font getFont(){
      return font;
   }

   public void setFont(Font font){
      this.font = font;
   }

   public void destroy(){
      destroyed = true;
      font = null;
   }

   public boolean isDestroyed(){
      return destroyed;
   }
}
