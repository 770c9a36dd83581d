/*
 * Loads a trades recap in the background using a RecapSettings snapshot of the DataSettings taken
 * at construction. prepare schedules a RecapTimerTask with a delay of 50; if it runs while doWork
 * is still loading, it fires fireContentLoaded with the partly filled data. complete clears
 * running and fires fireContentReleased.
 */
package CVS.q.H.trades;

import CVS.trades.recap2.RecapSettings;
import CVS.trades.recap2.TradesRecap;
import CVS.trades.recap.ContentPane;
import CVS.q.H.look.DataSettings;
import CVS.util.LargeOperation;
import CVS.util.TimerRegistry;

/**
 * A background job which loads the trades recap.
 *
 */
public class TradesRecapJob extends LargeOperation {

    final ContentPane content;

    private final RecapSettings recap; // the configuration
    final TradesRecap data; // the output
    /**
     * Volatile because doWork writes it while the timer task reads it from its own thread.
     */
    volatile boolean running;

    public TradesRecapJob(ContentPane content, TradesRecap data, DataSettings settings) {
        this.content = content;
        this.data = data;
        this.recap = TradesRecapActions.createRecap(settings);
    }

    @Override
    public void doWork() {
        running = true;
        data.loadTrades(recap);
        running = false;
    }

    @Override
    public void prepare() {

        final long POP_UP_DELAY = 50L;

        // create timer handler;
        RecapTimerTask timerTask = new RecapTimerTask(this);
        TimerRegistry registry = TimerRegistry.getInstance();
        registry.getDefaultGroup().schedule(timerTask, POP_UP_DELAY);

    }

    @Override
    public void complete() {
        running = false;
        content.fireContentReleased(data);
    }

}
