/*
 * Builds a three-colour ramp from a base colour and maps integer magnitudes onto it.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ColorUtils;
import CVS.util.ColorUtil;

import java.awt.Color;

class ColorPalette extends CVS.LifecycleObject {
   private CVS.collections.ObjectList palette;

   public ColorPalette() {
      this.palette = new CVS.collections.ObjectList(3);
      this.setBaseColor(Color.BLACK);
   }

   @Override
	public void release() {
      if (this.isReleased2()) {
         return;
      }

      this.palette.release();
      super.release();
   }

   /**
    * Zero maps to the base colour. Otherwise the index is (|value|-1)/10+1, capped at the last
    * entry: 5 gives 1, 15 gives 2, and -25 gives 3, which is capped to 2.
    */
   public Color colorFor(int value) {
      if (value == 0) {
         return (Color) this.palette.first();
      }

      int index = Math.min((Math.abs(value) - 1) / 10 + 1, this.palette.size() - 1);
      return (Color) this.palette.get(index);
   }

   /**
    * Dark bases are lightened once per step; light bases are dimmed twice per step.
    */
   public void setBaseColor(Color color) {
      boolean dark = ColorUtil.isDark(color);
      this.palette.clear();
      this.palette.add(color);

      for (int i = 1; i < 3; ++i) {
         if (dark) {
            color = ColorUtils.lighten(color);
         } else {
            color = ColorUtils.dim(color);
            color = ColorUtils.dim(color);
         }

         this.palette.add(color);
      }

   }
}
