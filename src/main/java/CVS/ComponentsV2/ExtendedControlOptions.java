package CVS.ComponentsV2;

import CVS.Language;
import CVS.collections.ObjectList;

/**
 * Settings holder filled through setters; the fields are package-visible and read directly within
 * the package.
 */
public class ExtendedControlOptions {

   int priority;
   FontFamily action;
   Language listener;
   ObjectList model;

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public void setAction(FontFamily action) {
      this.action = action;
   }

   public void setListener(Language listener) {
      this.listener = listener;
   }

   public void setModel(ObjectList model) {
      this.model = model;
   }


}
