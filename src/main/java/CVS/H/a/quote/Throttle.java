/*
 * Paces repeated updates so that about updatesPerSecond of them fit into each one-second cycle.
 * After each update it sleeps for whatever part of that update's share of the remaining budget
 * went unused. beforeUpdate must run before afterUpdate for every bar: it records the start time
 * and resets the budget when a new cycle begins. afterUpdate measures the work, sleeps, and
 * advances the count that both methods share.
 */
package CVS.H.a.quote;

import CVS.algo.BacktestParams;
import CVS.LifecycleObject;

import qst.trading.params.ValueInt;

class Throttle extends LifecycleObject
{
    private int updatesPerSecond;
    private int updatesDone;
    
    private long startTimeMillis;
    private long endTimeMillis;
    private long cycleBudgetMillis;
    
    public Throttle(BacktestParams params)
    {       
        updatesPerSecond = ((ValueInt)params.getValue(params.findParam("Updates / Second"))).value();
        updatesDone = 0;
    }
    
    @Override
    public void release()
    {
    	if (isReleased2())
    		return;
    	
    	super.release();
    }
    
    public void beforeUpdate(PriceBar bar)
    {
        startTimeMillis = System.currentTimeMillis();
        
        if (updatesDone == 0)
        {
            cycleBudgetMillis = 1000;
        }
    }
    
    public void afterUpdate(PriceBar bar)
    {
        endTimeMillis = System.currentTimeMillis();
        long updateTimeMillis = endTimeMillis - startTimeMillis;
        
        // Splits what is left of the second evenly over the updates still to come, minus the time
        // this update took. With 4 per second, a 1000 ms budget and a 50 ms update, the sleep is
        // 250 - 50 = 200 ms, and 750 ms remain for the next three.
        long targetSleepMillis = cycleBudgetMillis / (updatesPerSecond - updatesDone) - updateTimeMillis;
        
        if (targetSleepMillis < 0)
            targetSleepMillis = 0;
        
        updatesDone++;
        
        // After the last update of a cycle, the count starts over at 0 and the budget at 1000 ms.
        if (updatesDone == updatesPerSecond)
        {
            updatesDone = 0;
            cycleBudgetMillis = 1000;
        }
        else
        {
            cycleBudgetMillis -= (updateTimeMillis + targetSleepMillis);
        }
        
        if (targetSleepMillis > 0)
        {
            try
            {
                Thread.sleep(targetSleepMillis);
            }
            catch(InterruptedException e)
            {
                // Restores the interrupt flag so the caller can still see the interruption after
                // the sleep ends early.
                Thread.currentThread().interrupt();
            }
        }        
    }    
}
