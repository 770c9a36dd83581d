/*
 * Holds a font name, a FontFamily and a FontType in package-visible fields, each set by its own
 * one-line setter.
 */
package CVS.ComponentsV2;

public class ControlOptions {

   String font;
   FontFamily family;
   FontType fontType;

   public void setName(String name) {
      this.font = name;
   }

   public void setAction(FontFamily action) {
      this.family = action;
   }

   public void setValidator(FontType validator) {
      this.fontType = validator;
   }


}
