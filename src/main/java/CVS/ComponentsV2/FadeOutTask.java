/*
 * An effect step that lowers a FoldHandle's hover highlight; accepts returns true once fadeOut
 * reaches zero alpha.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.effects.ComponentProvider;

import java.awt.Component;

class FadeOutTask implements ComponentProvider {
   private long elapsed;
   final HoverFader fader;

   FadeOutTask(HoverFader fader) {
      this.fader = fader;
      this.elapsed = 0L;
   }

   @Override
   public Component getComponent() {
      return this.fader.label;
   }

   @Override
   public boolean accepts(long elapsed) {
      this.elapsed += elapsed;
      // Elapsed time builds up until it exceeds 20. For example, 45 gives a tick of 2.25, resets
      // the counter and steps fadeOut once.
      if (this.elapsed > 20L) {
         float tick = (float)this.elapsed / 20.0F;
         this.elapsed = 0L;
         return this.fader.label.fadeOut(tick);
      } else {
         return false;
      }
   }
}
