/*
 * Pairs an option with its computed volatility, which stays NaN until SettlementVolatilities fills
 * it; code in the package reads the fields directly.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

import java.util.Objects;

class VolatilityPoint {
  ContractDetails quote;
  double volatility;

VolatilityPoint(SettlementVolatilities settlementVolatilities, ContractDetails option) {
    Objects.requireNonNull(settlementVolatilities);
    this.quote = option;
    this.volatility = Double.NaN;
}

public ContractDetails getQuote() { return quote; }

public double getVolatility() { return volatility; }

public void setVolatility(double value) {
  volatility = value;
}
}
