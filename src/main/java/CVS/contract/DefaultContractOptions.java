package CVS.contract;

import java.util.Objects;

/**
 * The filter a contract text field has when none is set: the field is editable, every entry counts
 * as valid and the text is reformatted on focus; the option chains of a typed future are offered
 * only where a field's own filter opens them (closed, as in InstrumentRights, the default filter),
 * so Enter takes the typed contract.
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
