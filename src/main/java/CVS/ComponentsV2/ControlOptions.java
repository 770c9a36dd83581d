package CVS.ComponentsV2;

/**
 * Settings holder filled through setters; the fields are read directly within the package.
 */
public class ControlOptions {

   String name;
   FontFamily action;
   AccountsContingency validator;

   public void setName(String name) {
      this.name = name;
   }

   public void setAction(FontFamily action) {
      this.action = action;
   }

   public void setValidator(AccountsContingency validator) {
      this.validator = validator;
   }


}
