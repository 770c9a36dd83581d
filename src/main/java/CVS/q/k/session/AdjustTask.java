/*
 * Scheduled job that runs the randomizer's quote adjustment on every tick.
 */
package CVS.q.k.session;

import CVS.util.ScheduledTask;

class AdjustTask extends ScheduledTask {

    ParameterRandomizer strategy;

    @Override
    public void execute() {
        strategy.getExchangeTime();
    }
}
