/*
 * Estimate record that adds nothing to EstimateBase; EstimationState hands it out from getSection.
 */
package CVS.volatility;

public class EmptyEstimate extends EstimateBase {
}
