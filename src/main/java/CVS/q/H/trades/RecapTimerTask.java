package CVS.q.H.trades;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
* Notifies the content pane while the job is still running.
* @see TradesRecapJob
*/
class RecapTimerTask extends ScheduledTask {

    final TradesRecapJob owner;
    
    RecapTimerTask(TradesRecapJob owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    @Override
    public void execute() {

        if (owner.running) {

            SwingUtils.invokeLater(() -> {
                owner.content.fireContentLoaded(owner.data);
            });
        }
    }

}
