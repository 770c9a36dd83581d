/*
 * Serializable pair of a name and a Money amount, both set in the constructor and only read after
 * that.
 */
package CVS.contract;

import java.io.Serializable;

public class NamedCurrency implements Serializable
{
  private String name;
  private Money currency;

  public NamedCurrency(String name, Money currency)
  {
    this.name = name;
    this.currency = currency;
  }

  public String getName() {
    return this.name;
  }

  public Money getCurrency() {
    return this.currency;
  }
}
