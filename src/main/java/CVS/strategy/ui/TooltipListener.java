/*
 * Forwards fill-size updates from a strategy to its owning StrategyTooltip so that the cached
 * tooltip is rebuilt; status, price and activity events are ignored. Each StrategyTooltip creates
 * one instance and attaches it to every strategy it caches.
 */
package CVS.strategy.ui;

import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.StrategyListener2;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.EngineState;
import CVS.trading.status.activity.Activity;

/**
 * Strategy tooltip listener
 */
class TooltipListener implements StrategyListener2 {
    //
    // Declarations
    //
    // Tooltip object
    final StrategyTooltip owner;
    
    //
    // Implementation
    //
    // Listener
    TooltipListener(StrategyTooltip owner)
    {
        this.owner = owner;
    }
    
    /**
     * Status event
     */
    @Override
    public void onStatusChanged(Strategy strategy, EngineState oldState, EngineState state) {}
    
    /**
     * Price changed
     */
    @Override
    public void onPriceChanged(Strategy strategy, PriceType type) {}
    
    /**
     * Values refresh event (fillings) 
     */
    @Override
    public void onValueChanged(Strategy strategy, SizeType type) 
    {
        // Only filled bid and ask sizes appear in the tooltip, so other size types trigger no
        // rebuild.
        if ((type == SizeType.FILLED_BID_SIZE) || (type == SizeType.FILLED_ASK_SIZE)) {
            this.owner.onStrategyChanged(strategy);
        }
    }
    
    /**
     * Activity event
     */
    @Override
    public void onActivity(Strategy strategy, Activity activity){}
    
}
