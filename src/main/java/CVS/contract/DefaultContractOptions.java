package CVS.contract;

import java.util.Objects;

/**
 * The filter a contract text field has when none is set: it restricts nothing, so the field is
 * editable, every entry counts as valid and the text is reformatted on focus; its gate keeps the
 * option chains of a typed future closed, as the instrument filters do (a typed '{' opens them).
 */
class DefaultContractOptions implements ContractOptions {
   final ContractTextField2 field;

   DefaultContractOptions(ContractTextField2 field) {
      this.field = Objects.requireNonNull(field);
   }

   @Override
   public boolean isOpen() {
      return false;
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   @Override
   public boolean isValid() {
      return true;
   }

   @Override
   public boolean isReformatOnFocus() {
      return true;
   }

   @Override
   public boolean isDefault() {
      return true;
   }
}
