/*
 * Plays a loaded trade list back to a PlayerListener at a set number of trades per second. attach
 * supplies the listener and the trades and must come before start. start resets the count and
 * launches a repeating timer whose PlayerTimerTask calls tick; each tick emits that slot's share
 * of trades from the RateDistributor and updates progress. rewind stops the timer and resets
 * progress, and state, speed and progress changes are broadcast to the registered
 * PlaybackListener2 objects.
 */
package CVS.chart;

/**
 * MODULE: TICK-BY-TICK PLAYBACK
 */
class TickByTickPlayer extends CVS.LifecycleObject implements PlaybackControl2 {
    
    /**
     * Trades emitted per second; with 25 timer slots the default of 10 works out to 0 or 1 trade
     * per tick.
     */
    private int speed = 10;
    private int progress;
    
    private PlayerState state;
    
    private PlayerListener listener;
    /**
     * Index of the next trade to emit, and also the basis of progress.
     */
    private int emittedCount;
    private CVS.collections.ObjectListView trades;
    
    private final CVS.collections.ObjectList tickListeners;
    
    private PlayerTimerTask timerTask;
    private RateDistributor rate;
    
    public TickByTickPlayer() {
        progress = 0;
        state = PlayerState.IDLE;
        tickListeners = new CVS.collections.ObjectList(1);
    }
    
    @Override
    public void release() {
        if (isReleased2()) return;
        
        detach();
        stopTimer();
        tickListeners.release();
        
        super.release();
    }
    
    public void attach(PlayerListener listener, CVS.collections.ObjectListView trades) {
        this.listener = listener;
        this.trades = trades;
    }
    
    public void detach() {
        this.listener = null;
        this.trades = null;
    }
    
    public void start() {
        // Without an attached listener and trade list, start does nothing and the state is left
        // unchanged.
        if (listener == null || trades == null) return;
        
        state = PlayerState.STARTED;
        emittedCount = 0;
        setProgress(0);
        startTimer();
        
        for (int i = 0; i < tickListeners.size(); i++) {
            PlaybackListener2 tickListener = (PlaybackListener2) tickListeners.get(i);
            tickListener.onPlay();
        }
    }
    
    @Override
    public void rewind() {
        state = PlayerState.STOPPED;
        if (listener != null) listener.onStop();
        emittedCount = 0;
        setProgress(0);
        stopTimer();
        
        for (int i = 0; i < tickListeners.size(); i++) {
            PlaybackListener2 tickListener = (PlaybackListener2) tickListeners.get(i);
            tickListener.onPause();
        }
    }
    
    @Override
    public void stepBack() {
        // Only the state changes here; while it is PAUSED, tick emits nothing even though the
        // timer keeps running.
        state = PlayerState.PAUSED;
        
        for (int i = 0; i < tickListeners.size(); i++) {
            PlaybackListener2 tickListener = (PlaybackListener2) tickListeners.get(i);
            tickListener.onStepForward();
        }
    }
    
    @Override
    public void stepForward() {
        // After a rewind, stepping forward restarts from the first trade; otherwise emission
        // resumes from the current position.
        if (state == PlayerState.STOPPED) {
            start();
        } else {
            state = PlayerState.RESUMED;
            
            for (int i = 0; i < tickListeners.size(); i++) {
                PlaybackListener2 tickListener = (PlaybackListener2) tickListeners.get(i);
                tickListener.onStepBack();
            }
        }
    }
    
    @Override
    public int getSpeed() {
        return speed;
    }
    
    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
        // While the timer runs, the slot table is rebuilt at once and restarts from its first
        // slot.
        if (rate != null) rate.distribute(speed);
        
        for (int i = 0; i < tickListeners.size(); i++) {
            PlaybackListener2 tickListener = (PlaybackListener2) tickListeners.get(i);
            tickListener.onSpeedChanged(speed);
        }
    }
    
    public void setProgress(int progress) {
        // Listeners are notified only when the percentage actually changes.
        if (this.progress == progress) return;
        this.progress = progress;
        
        for (int i = 0; i < tickListeners.size(); i++) {
            PlaybackListener2 tickListener = (PlaybackListener2) tickListeners.get(i);
            tickListener.onFrameChanged(progress);
        }
    }
    
    @Override
    public void addListener(PlaybackListener2 playbackListener) {
        tickListeners.add(playbackListener);
    }
    
    @Override
    public void removeListener(PlaybackListener2 playbackListener) {
        tickListeners.removeIdentity(playbackListener);
    }
    
    private synchronized void startTimer() {
        
        if (timerTask != null) return;
        
        // 25 slots give a 40 ms period (1000 / 25); a second call while a timer exists is ignored.
        rate = new RateDistributor(25);
        rate.distribute(speed);
        timerTask = new PlayerTimerTask(this);
        
        CVS.util.TimerRegistry.getInstance().getGroup("Charts")
                .attachRepeating(timerTask, 1000 / rate.getSize(), 1000 / rate.getSize());
    }
    
    private synchronized void stopTimer() {
        
        if (timerTask == null) return;
        timerTask.cancelSafely();
        timerTask = null;
        // The distributor is released but kept in the field, so a late tick gets 0 from nextCount;
        // startTimer replaces it.
        rate.release();
    }
    
    final void tick() {
        
        if (state != PlayerState.STARTED && state != PlayerState.RESUMED) return;
        
        CVS.collections.ObjectListView trades = this.trades;
        PlayerListener listener = this.listener;
        if (trades == null || listener == null) return;
        
        int tradeCount = trades.size();
        
        int count = (rate == null) ? 0 : rate.nextCount();
        // Emits this slot's count of trades starting at emittedCount, and a null entry ends the
        // batch early.
        for (int i = 0; i < count; i++) {
            BarData trade = (BarData) trades.get(emittedCount);
            if (trade == null) break;
            
            listener.onTrade(trade);
            emittedCount++;
        }
        
        // Integer percentage, so 50 of 200 trades gives 25; an empty list counts as 100.
        int progress = tradeCount == 0 ? 100 : emittedCount * 100 / tradeCount;
        setProgress(progress);
    }
}
