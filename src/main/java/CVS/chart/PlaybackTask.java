/*
 * Runs as a scheduled timer task; each execution calls its owning playback control's onTick to
 * advance playback one step.
 */
package CVS.chart;

import java.util.Objects;

import CVS.util.ScheduledTask;

/**
 * Playback Task.
 *
 */
class PlaybackTask extends ScheduledTask{
    final PlaybackControl owner;
    PlaybackTask( PlaybackControl owner ){
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
    }
    @Override
    public void execute(){
        owner.onTick();
    }
}
