package CVS.volatility;

import CVS.contract.ContractDetails;

import java.util.Objects;

/**
 * An option and its settlement price, collected by SettlementEstimator to interpolate the
 * settlement price of another option.
 */
class SettlementPoint {
  private final ContractDetails option;
  private final double price;

SettlementPoint(SettlementEstimator estimator, ContractDetails option, double price) {
    Objects.requireNonNull(estimator);
    this.option = option;
    this.price = price;
}

public ContractDetails getOption() { return option; }

public double getPrice() { return price; }
}
