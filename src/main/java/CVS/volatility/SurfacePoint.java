package CVS.volatility;

import CVS.contract.ContractDetails;

import java.util.Objects;

/**
 * A neighbour option collected by VolatilityEstimator2: its volatility, the price it was computed
 * from (spread) with that price's label, and the underlying price (weight) with its label.
 */
class SurfacePoint {
  final ContractDetails quote;
  final double volatility;
  final double spread;
  final String priceType;
  final double weight;
  final String secondPriceType;

SurfacePoint(VolatilityEstimator2 estimator, ContractDetails quote, double volatility, double spread,
        String priceType, double weight, String secondPriceType) {
    Objects.requireNonNull(estimator);
    this.quote = quote;
    this.volatility = volatility;
    this.spread = spread;
    this.priceType = priceType;
    this.weight = weight;
    this.secondPriceType = secondPriceType;
}
}
