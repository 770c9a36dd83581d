/*
 * An effect step that raises a FoldHandle's hover highlight; accepts returns true once fadeIn
 * reports full alpha.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.effects.ComponentProvider;

import java.awt.Component;

class FadeInTask implements ComponentProvider {
   private long elapsed;
   final HoverFader fader;

   FadeInTask(HoverFader fader) {
      this.fader = fader;
      // Starting at 20 means any positive elapsed value exceeds the threshold, so fading starts on
      // the first call.
      this.elapsed = 20L;
   }

   @Override
   public Component getComponent() {
      return this.fader.label;
   }

   @Override
   public boolean accepts(long elapsed) {
      this.elapsed += elapsed;
      if (this.elapsed > 20L) {
         float tick = (float)this.elapsed / 20.0F;
         this.elapsed = 0L;
         return this.fader.label.fadeIn(tick);
      } else {
         return false;
      }
   }
}
