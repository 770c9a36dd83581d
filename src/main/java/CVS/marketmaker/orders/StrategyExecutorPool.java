/*
 * Cache that creates a StrategyExecutor on demand and, when disposing it, stops all of its
 * workers. A null item is ignored.
 */
package CVS.marketmaker.orders;

import CVS.resource.CachedValue;

class StrategyExecutorPool extends CachedValue {

  @Override
  protected StrategyExecutor create() {
    return new StrategyExecutor();
  }
  
  protected void stopWorker(StrategyExecutor that) {
    if (that == null)
      return;
    that.stopAll();
  }
  
  @Override
  protected void dispose(Object item) {
    stopWorker((StrategyExecutor) item);
  }
  
}
