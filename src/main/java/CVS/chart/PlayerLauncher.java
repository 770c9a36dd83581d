/*
 * Background worker that runs one playback session for a chart: it loads trades, hands them to the
 * player, and waits until the session is marked finished. It then tears everything down and tells
 * the owner that playback stopped. The constructor starts the thread, so every field is assigned
 * before start(). markFinished ends the wait loop and drops the player and panel references, but
 * doWork has already copied them to locals for the teardown.
 */
package CVS.chart;

/**
 * MODULE: TICK-BY-TICK PLAYBACK
 */
class PlayerLauncher extends CVS.util.WorkerThread {

    private final AbstractChart chart;
    private TickByTickPlayer player;
    private PlaybackPanel launcherPanel;

    private final TradeLoader tradeLoader;
    final TickPlayer owner;

    public PlayerLauncher(
            TickPlayer owner,
            TickByTickPlayer player,
            PlaybackPanel launcherPanel,
            DataSource3 source,
            AbstractChart chart) {

        super("Chart - Tick-by-Tick Player Launcher");

        this.owner = owner;
        this.chart = chart;
        this.player = player;
        this.launcherPanel = launcherPanel;
        this.tradeLoader = new TradeLoader(source, chart);

        start();
    }

    @Override
    public void markFinished() {
        if (isFinished()) return;

        tradeLoader.release();
        launcherPanel = null;
        player = null;

        super.markFinished();
    }

    @Override
    public void doWork() {
        if (isFinished()) return;

        AbstractChart chart = this.chart;
        TickByTickPlayer player = this.player;
        PlaybackPanel launcherPanel = this.launcherPanel;
        TradeLoader tradeLoader = this.tradeLoader;

        // Playback needs the chart to act as the listener; otherwise the owner is told right away
        // that playback is off.
        if (!(chart instanceof PlayerListener)) {
            owner.setPlaying(false);
            return;
        }
        PlayerListener listener = (PlayerListener) chart;

        // Load trade data
        tradeLoader.loadTrades(owner.getComponent());
        // Loading blocks this thread, and when no trades arrive nothing is started.
        if(!tradeLoader.isLoaded()) {
            owner.setPlaying(false);
            return;
        }

        // Start playback if data is available
        listener.onStart();
        launcherPanel.setReleased(true);

        player.attach(listener, tradeLoader.getTrades());
        player.start();

        // Polls every 100 ms until markFinished; an interrupted sleep also ends the wait and runs
        // the teardown below.
        while (!isFinished()) {
            try {
                Thread.sleep(100);
            } catch (Throwable e) {
                break;
            }
        }

        player.rewind();
        player.detach();
        launcherPanel.setReleased(false);
        listener.onEnd();

        tradeLoader.clearTrades();

        owner.setPlaying(false);
    }

}
