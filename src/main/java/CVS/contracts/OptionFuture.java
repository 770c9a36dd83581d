/*
 * Represents an option whose underlying is a SemesterContract. It inherits the underlying's
 * security, semester code and account, and adds an option root, an option type and a signed
 * number. Code and price come from the security's spread fields, and getFullName renders the
 * number for display.
 */
package CVS.contracts;

import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;

class OptionFuture extends SemesterContract implements ContractDetails {

  private SemesterContract underlying;
  private OptionRoot variant;
  private OptionType style;
  private long number;

  public OptionFuture(SemesterContract underlying,
                      OptionRoot variant,
                      OptionType style,
                      long number) {
    super(underlying.getContract(), underlying.getSemesterCode(), underlying.getAccount());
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
   * Both getContract2 and getUnderlying return the wrapped semester contract, not this option.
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
    // Example: number -42 becomes "0000042", giving the spread code plus " 0000042-". Numbers
    // longer than seven digits keep only their first seven.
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
