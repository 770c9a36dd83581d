package CVS.contract;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.collections.ObjectList;

import java.awt.Point;
import java.util.Objects;

/**
 * A contract, or contract text, dropped on the field's text becomes the field's contract and is
 * reported as if chosen; a disabled field takes no drop.
 */
class ContractFieldDropHandler extends ContractDropHandler {
  final ContractField field;

  ContractFieldDropHandler(ContractField field) {
    this.field = Objects.requireNonNull(field);
  }

  @Override
  public boolean acceptData(Object data, Point loc) {
    return this.field.isEnabled();
  }

  @Override
  public void dropContract(ComponentStream data, Point loc) {
    Contract contract = data.lookupEntry();
    if (contract != null) {
      this.field.setContract(contract);
      this.field.fireActionListeners();
    }
  }

  @Override
  public void dropText(String text, Point loc) {
    ObjectList contracts = this.field.textField.parseContracts(text.trim());
    if (contracts != null && contracts.size() > 0) {
      this.field.setContracts(contracts.getView());
      this.field.fireActionListeners();
    }
    if (contracts != null)
      contracts.release();
  }
}
