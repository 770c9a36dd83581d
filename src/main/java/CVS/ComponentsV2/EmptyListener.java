/*
 * Both ComponentStylable methods have empty bodies, so styling calls do nothing.
 */
package CVS.ComponentsV2;

import java.awt.Font;

public class EmptyListener implements ComponentStylable {
   @Override
   public void applyStyle(RadioButton style) {
   }

   @Override
   public void applyStyle(Font baseFont) {
   }
}
