/*
 * Failure result with a fixed message, carrying no further data.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.FailureResult;

public class StrategyDescriptorException extends FailureResult {

  public StrategyDescriptorException() {
    super("Strategy descriptor not available");
  }
}
