/*
 * Repeating timer task that advances the given player by one tick on each run.
 */
package CVS.chart;

class PlayerTimerTask extends CVS.util.ScheduledTask {

    final TickByTickPlayer player;
    
    PlayerTimerTask(TickByTickPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public void execute() {
        player.tick();
    }

}
