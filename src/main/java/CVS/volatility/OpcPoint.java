package CVS.volatility;

import CVS.contract.ContractDetails;

import java.util.Objects;

/**
 * An option and its volatility, collected by OpcEstimator as a neighbour of the estimated option.
 */
class OpcPoint {
  final ContractDetails contract;
  final double volatility;

OpcPoint(OpcEstimator opcEstimator, ContractDetails contract, double volatility) {
    Objects.requireNonNull(opcEstimator);
    this.contract = contract;
    this.volatility = volatility;
}
}
