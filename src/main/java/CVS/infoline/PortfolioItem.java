/*
 * Pairs a contract with optional portfolio settings for display and comparison.
 */
package CVS.infoline;

import CVS.contract.Contract;

import java.util.Objects;

public class PortfolioItem {
  Contract symbol;

  PortfolioSettings settings;

  public PortfolioItem(PortfolioPanel portfolio, Contract symbol, PortfolioSettings settings) {
    Objects.requireNonNull(portfolio);

    this.symbol = symbol;
    this.settings = settings;
  }

  @Override
  public String toString() {
    // When settings is null, settings.toString throws and the catch falls back to the contract
    // name alone.
    try {
      String name = symbol.getName();
      return name + " " + settings.toString();
    } catch (NullPointerException ex) {
      return symbol.getName();
    }
  }

  @Override
  public boolean equals(Object what) {
    PortfolioItem o = (PortfolioItem) what;

    // Items with no contract never compare equal; when this item has no settings, only the
    // contracts are compared.
    if (this.symbol == null || o.symbol == null)
      return false;

    return this.symbol.equals(o.symbol) && (this.settings == null || this.settings != null && this.settings.equals(o.settings));
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Objects.hashCode maps a null field to 0.
    result = prime * result + Objects.hashCode(symbol);
    result = prime * result + Objects.hashCode(settings);
    return result;
  }

}
