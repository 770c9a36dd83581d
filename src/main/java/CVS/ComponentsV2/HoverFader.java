/*
 * Drives a FoldHandle's hover fade through the EffectsManager singleton. onEnter and onExit each
 * remove the opposite task before adding their own, so reversing mid-fade carries on from the
 * handle's current alpha.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.effects.ComponentProvider;
import CVS.ComponentsV2.effects.EffectsManager;

class HoverFader {
   FoldHandle label;
   private ComponentProvider fadeInTask;
   private ComponentProvider fadeOutTask;

   public HoverFader(CollapsiblePanel2 owner, FoldHandle label) {
      this.fadeInTask = new FadeInTask(this);
      this.fadeOutTask = new FadeOutTask(this);
      this.label = label;
   }

   public void onEnter() {
      EffectsManager.getInstance().removeEffect(this.fadeOutTask);
      EffectsManager.getInstance().addEffect(this.fadeInTask);
   }

   public void onExit() {
      EffectsManager.getInstance().removeEffect(this.fadeInTask);
      EffectsManager.getInstance().addEffect(this.fadeOutTask);
   }
}
