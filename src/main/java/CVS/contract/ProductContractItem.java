/*
 * Popup item for a cash code, holding the product that buildItems resolved; its contract is looked
 * up by symbol through ContractFactory.
 */
package CVS.contract;

import java.util.Objects;

class ProductContractItem extends IndexedItem implements ContractProvider {

  private String label;
  private Security contract;
  private FutureMonthCode code;

  public ProductContractItem(AbstractQuoteHandler handler, int index,
                             Security contract, FutureMonthCode code)
  {
    super(Objects.requireNonNull(handler), index);
    this.contract = contract;
    this.code = code;
  }

  @Override
  public Contract getContract() {
    Contract basket = ContractFactory.getInstance().lookupBySymbol(contract);
    return basket;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Only the month code is compared, so items for different products with equal codes are equal;
    // a null or other type throws and returns false.
    try {
      ProductContractItem oo = (ProductContractItem)obj;
      return code.equals(oo.code);
    }
    catch (Throwable ex) {}
    return false;
  }

  @Override
  public String toString() {
    if (label == null)
      label = buildLabel();
    return label;
  }

  /**
   * The label is the code followed by its long label in parentheses, or "NULL" if either call
   * throws; toString caches whichever it gets.
   */
  private String buildLabel() {
    String label = null;
    try {
      StringBuffer sb = new StringBuffer();
      sb.append(code.getCode());
      sb.append(" (");
      sb.append(code.getLabel(true));
      sb.append(")");
      label = sb.toString();
    }
    catch (Throwable ex) {
      label = "NULL";
    }
    return label;
  }

}
