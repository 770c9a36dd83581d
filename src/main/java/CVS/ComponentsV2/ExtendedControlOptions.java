/*
 * Holds a default size, a default FontFamily, a Language and an ObjectList of families in
 * package-visible fields, each set by its own setter.
 */
package CVS.ComponentsV2;

import CVS.Language;
import CVS.collections.ObjectList;

public class ExtendedControlOptions {

   int defaultSize;
   FontFamily defaultFamily;
   Language language;
   ObjectList families;

   public void setPriority(int priority) {
      this.defaultSize = priority;
   }

   public void setAction(FontFamily action) {
      this.defaultFamily = action;
   }

   public void setListener(Language listener) {
      this.language = listener;
   }

   public void setModel(ObjectList model) {
      this.families = model;
   }


}
