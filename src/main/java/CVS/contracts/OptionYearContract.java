/*
 * Builds an option on a YearContract: the security and account pass to the superclass, and the
 * option root, option type and a signed number are held here. The number is returned as the
 * timestamp that YearContractUtils compares and copies when it rebuilds options.
 */
package CVS.contracts;

import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;

class OptionYearContract extends YearContract implements ContractDetails {

  private YearContract underlying;
  private OptionRoot variant;
  private OptionType style;
  private long number;

  public OptionYearContract(YearContract underlying,
                            OptionRoot variant,
                            OptionType style,
                            long number) {
    super(underlying.getContract(), underlying.getAccount());
    this.underlying = underlying;
    this.variant = variant;
    this.style = style;
    this.number = number;
  }

  @Override
  public OptionType getOptionType() {
    return style;
  }

  /**
   * getContract2 and getUnderlying both return the plain year contract, which is what withOption
   * and resolveVariant unwrap.
   */
  @Override
  public Contract getContract2() {
    return underlying;
  }

  @Override
  public Contract getUnderlying() {
    return underlying;
  }

  @Override
  public char getCode() {
    return getContract().getSpreadCode();
  }

  @Override
  public double getPrice() {
    return getContract().getSpreadValue();
  }

  @Override
  public String getFullName() {
    Security code = getContract();
    // The absolute value is zero-padded to seven digits or cut to its first seven, and a negative
    // number appends '-'. So 5 gives " 0000005" and -5 gives " 0000005-".
    String tail = String.valueOf(Math.abs(number));
    while (tail.length() < 7) {
      tail = "0" + tail;
    }
    if (tail.length() > 7)
      tail = tail.substring(0, 7);
    String text = code.getSpreadCode() + " " + tail;
    if (number < 0)
      text += "-";
    return text;
  }

  @Override
  public long getTimestamp() {
    return number;
  }

  @Override
  public OptionRoot getSettlement() {
    return variant;
  }
}
