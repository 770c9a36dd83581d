package CVS.marketmaker.orders;

import CVS.trading.orderentry.algo.marketmaking.FailureResult;

/**
 * Failure with a fixed message and no extra data.
 */
public class StrategyDescriptorException extends FailureResult {

  public StrategyDescriptorException() {
    super("Strategy descriptor not available");
  }
}
