/*
 * Popup item for an option series of a product, built by buildItems when ContractUtil.getSeries
 * finds a series.
 */
package CVS.contract;

import java.util.Objects;

import CVS.util.StringBuilderPool;

class OptionContractItem extends IndexedItem implements ContractProvider {

  private String label;
  private Maturity option;
  private Security contract;

  public OptionContractItem(AbstractQuoteHandler handler, int index,
                            Security contract, Maturity option)
  {
    super(Objects.requireNonNull(handler), index);
    this.contract = contract;
    this.option = option;
  }

  /**
   * Builds a new BookedContract on every call from the product, the series' month and calendar,
   * and the series itself.
   */
  @Override
  public Contract getContract() {
    BookedContract basket = new BookedContract(contract,
                                               option.getMonth(),
                                               option.getCalendar(),
                                               option);
    return basket;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    // Equal only to another OptionContractItem with equal product and series; the index is not
    // compared.
    if (obj instanceof OptionContractItem) {
      OptionContractItem oo = (OptionContractItem)obj;
      if (contract.equals(oo.contract) && option.equals(oo.option))
        return true;
    }
    return false;
  }

  @Override
  public String toString() {
    if (label == null)
      label = buildLabel();
    return label;
  }

  /**
   * Label shape: month code, short year, 'D' and the day, then '.' and the short code when
   * contract.isDirty(), then day, month label and year in parentheses. The builder comes from
   * StringBuilderPool and is recycled after toString has copied its text.
   */
  private String buildLabel() {

    StringBuilder sb = StringBuilderPool.borrow();
    sb.append(option.getMonth().getCode());
    sb.append(option.getCalendar().getShortYear());
    sb.append('D');
    sb.append(option.getDay());

    if (contract.isDirty()) {
      sb.append('.');
      sb.append(contract.getShortCode());
    }

    sb.append(" (");
    sb.append(option.getDay());
    sb.append(" ");
    sb.append(option.getMonth().getLabel(true));
    sb.append("'");
    sb.append(option.getCalendar().getShortYear());
    sb.append(")");

    String label = sb.toString();
    StringBuilderPool.recycle(sb);
    return label;
  }

}
