package CVS.strategy.ui;

import CVS.LifecycleObject;
import CVS.marketmaking.MarketMakingPanel;
import CVS.marketmaking.schedule.Strategy;
import CVS.orders.table.actions.StrategiesTable;

/**
 * Strategies Table delegate
 */
public class StrategyDelegate extends LifecycleObject
{
	//
	// Implementation
	//
	// Strategy
	private MarketMakingPanel strategy;
	// Listener
	private StrategiesTable listener;
	
	// Release object
	@Override
	public void release()
	{
		// Release may be called more than once; later calls return here so the base release runs
		// only once.
		if (isReleased2()) { return; } // Skip second release attempt
		// Destroys
		strategy = null;
		// With both references cleared, every later notify and action call does nothing, because
		// each one checks for null first.
		listener = null;
		// Release base object
		super.release();
	}
	
	/**
	 * Set strategies environment
	 */
	public void setStrategy(MarketMakingPanel strategy)
	{
		this.strategy = strategy;
	}
	
	/**
	 * Set tables listener
	 */
	public void setListener(StrategiesTable listener)
	{
		this.listener = listener;
	}
	
	// Post message for strategy
	public void notifyMessage(Strategy strategy, String message)
	{
		// Messages posted before a listener is set, or after release, are dropped silently.
		if (listener != null) {
			listener.refreshCell(strategy, message);
		}
	}
	
	/**
	 * Notify status
	 */
	public void notifyStatus(String text)
	{
		if (listener != null) {
			listener.showTooltip(text);
		}
	}
	
	/**
	 * Flush helper
	 */
	public void flush()
	{
		// Does nothing until a panel is given with setStrategy; the same holds for each action
		// below.
		if (strategy != null) {
			strategy.addStrategy();
		}
	}
	
	/**
	 * Submit strategy
	 */
	public void submit(Strategy strategy)
	{
		if (this.strategy != null) {
			this.strategy.removeStrategy(strategy);
		}
	}
	
	/**
	 * Cancel strategy
	 */
	public void cancel(Strategy strategy)
	{
		if (this.strategy != null) {
			this.strategy.editStrategy(strategy);
		}
	}
	
	/**
	 * Modify strategy
	 */
	public void modify(Strategy strategy)
	{
		if (this.strategy != null) {
			this.strategy.startStrategy(strategy);
		}
	}
	
	/**
	 * Suspend strategy
	 */
	public void suspend(Strategy strategy)
	{
		if (this.strategy != null) {
			this.strategy.reloadStrategy(strategy);
		}
	}
	
	/**
	 * Resume strategy
	 */
	public void resume(Strategy strategy)
	{
		if (this.strategy != null) {
			this.strategy.restartStrategy(strategy);
		}
	}
	
	/**
	 * Close strategy
	 */
	public void close(Strategy strategy)
	{
		if (this.strategy != null) {
			this.strategy.closeStrategy(strategy);
		}
	}
	
	/**
	 * Switch strategy to opposite side
	 */	
	public void reverse(Strategy strategy) {
		if (this.strategy != null) {
			this.strategy.toggleStrategyState(strategy);
		}
	}
	
}
