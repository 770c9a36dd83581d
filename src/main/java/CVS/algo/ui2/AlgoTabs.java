/*
 * Builds the algo tab pane with installed, running, backtest and history pages, and keeps them
 * filled from AlgoManager. The constructor makes the installed page the row and status source of
 * the running and backtest pages and registers listeners on the manager and its result store. It
 * then loads existing sessions on small pools: each task waits for a session's init off the event
 * thread and then shows its row on the event thread, while history entries are fetched on one
 * background thread. Later changes arrive through the load, reload and addHistory methods, and
 * dispose shuts everything down once.
 */
package CVS.algo.ui2;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.H.algo.dialogs.AlgoRunListener;
import CVS.H.algo.dialogs.SetupListener;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.order.bridge.AlgoTagCodec;
import CVS.algo.AlgoManager;
import CVS.algo.AlgoSession;
import CVS.algo.AlgoSession2;
import CVS.algo.install.AlgoInstallPanel;
import CVS.algo.install.SplitTradePanel;
import CVS.algo.install.TradeTablePanel;
import CVS.algo.install.TradingTablesPanel;
import CVS.collections.ObjectListView;
import CVS.q.G.lookSettings.LookSettings;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qst.trading.bridge.ITradingId;

class AlgoTabs extends CloseAndMaxTabbedPane {

    final AlgoInstallPanel installedPage;
    final TradingTablesPanel runningPage;
    final TradeTablePanel backtestPage;
    private final SplitTradePanel historyPage;
    private final AlgoTabsListener listener;
    private ResultStoreListener tradeListener;
    private boolean disposed;
    /**
     * The three executors stay null when there was nothing to load, which is why dispose checks
     * each one.
     */
    private ExecutorService loadPool;
    private ExecutorService backtestPool;
    private ExecutorService executor;
    private TradeIdTracker controller;

    /**
     * The installed page is created first because the running and backtest pages take it in their
     * constructors.
     */
    public AlgoTabs(int tabPlacement) {
        super(tabPlacement);
        setScrollButtonsVisible(false);
        // initialize tab pages
        installedPage = new AlgoInstallPanel();
        runningPage = new TradingTablesPanel(installedPage);
        backtestPage = new TradeTablePanel(installedPage);
        // Each of the two pages is registered twice, once as a row listener and once as a status
        // listener; the casts pick the interface each add method expects.
        installedPage.addRowListener((SetupListener) runningPage);
        installedPage.addRowListener((SetupListener) backtestPage);
        installedPage.addStatusListener((AlgoRunListener) runningPage);
        installedPage.addStatusListener((AlgoRunListener) backtestPage);
        historyPage = new SplitTradePanel();
        // listen to events
        listener = new AlgoTabsListener(this);
        AlgoManager.getInstance().addListener(listener);
        tradeListener = new ResultStoreListener(this);
        AlgoManager.getInstance().getResultStore().addListener(tradeListener);
        // fill in tabs
        addTabs();

        ObjectListView<AlgoSession2> runningAlgos = AlgoManager.getInstance().getRealtimeAlgos();
        // The size check avoids asking for a zero-thread pool, which Executors rejects.
        if (runningAlgos.size() > 0) {
            // At most five threads: 12 sessions share 5 threads, while 2 sessions get 2.
            loadPool = Executors.newFixedThreadPool(Math.min(runningAlgos.size(), 5));
            runningAlgos.forEach(ai -> loadPool.execute(() -> {
                ITradingId tradingId = ai.getTradingId();
                // Blocks this pool thread until the session has left init, then posts the row to
                // the event thread.
                showInstalled(tradingId);
                SwingUtils.invokeLater( () -> runningPage.showTrade(tradingId));
            }));
            // shutdown lets the queued tasks run to the end but accepts no new ones, so the pool's
            // threads exit after the last task.
            loadPool.shutdown();
        }
        ObjectListView<AlgoSession> backtestAlgos = AlgoManager.getInstance().getBacktestAlgos();
        if (backtestAlgos.size() > 0) {
            backtestPool = Executors.newFixedThreadPool(Math.min(backtestAlgos.size(), 5));
            backtestAlgos.forEach(ai -> backtestPool.execute(() -> {
                ITradingId tradingId = ai.getTradingId();
                showBacktest(tradingId);
                SwingUtils.invokeLater( () -> backtestPage.showTrade(tradingId));
            }));
            backtestPool.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
        executor.execute( () -> {
            ObjectListView<HistoryEntry> results = AlgoManager.getInstance().getResultStore().getEntriesList();
            SwingUtils.invokeLater( () -> historyPage.loadTrades(results));
        });
        executor.shutdown();
        // The tracker is created last; reload and addHistory call it, and dispose releases it.
        controller = new TradeIdTracker(this, runningPage, backtestPage, historyPage);
    }

    /**
     * Only the first call does anything; shutdownNow drops tasks not yet started and tries to
     * interrupt the ones running.
     */
    public void dispose() {
        if (disposed){
            return;
        }
        if (loadPool != null){
            loadPool.shutdownNow();
        }
        if (backtestPool != null){
            backtestPool.shutdownNow();
        }
        if (executor != null){
            executor.shutdownNow();
        }
        AlgoManager algoManager = AlgoManager.getInstance();
        algoManager.removeListener(listener);
        algoManager.getResultStore().removeListener(tradeListener);
        // The tracker is released before the pages it holds are destroyed.
        controller.release();
        installedPage.destroy();
        runningPage.destroy();
        backtestPage.destroy();
        historyPage.destroy();
        disposed = true;
    }

    private void addTabs() {
        addTab(Translations.translate("installed"), installedPage);
        addTab(Translations.translate("running"), runningPage);
        addTab(Translations.translate("backtest"), backtestPage);
        addTab(Translations.translate("history"), historyPage);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The super constructor can call setFont before the pages are assigned, so a null
        // installed page means there is nothing to forward yet.
        if (installedPage == null) {
            return; // setFont during initialization
        }
        setTabFont(font);
        installedPage.setFont(font);
        runningPage.setFont(font);
        backtestPage.setFont(font);
        historyPage.setFont(font);
    }

    public void propagateUpdate(LookSettings style) {
        // The installed and running pages take the style through setTheme, and the backtest and
        // history pages through applyTheme.
        installedPage.setTheme(style);
        runningPage.setTheme(style);
        backtestPage.applyTheme(style);
        historyPage.applyTheme(style);
    }

    private void showInstalled(ITradingId tradingId) {
        // Does nothing when no realtime session matches the id; otherwise it waits in
        // AlgoTagCodec.awaitInit, so it is called only from background threads.
        AlgoSession2 runningInstance = AlgoManager.getInstance().findRealtime(tradingId);
        if (runningInstance != null) {
            AlgoTagCodec.awaitInit(runningInstance);
        }
    }

    private void showBacktest(ITradingId tradingId) {
        AlgoSession backtestInstance = AlgoManager.getInstance().findBacktest(tradingId);
        if (backtestInstance != null) {
            AlgoTagCodec.awaitInit(backtestInstance);
        }
    }

    /**
     * A session started after the tabs were built: its row is shown once its runtime has left
     * init, waited for off the event thread as in the initial load.
     */
    void loadRunning(ITradingId tradingId) {
        runInBackground(() -> {
            showInstalled(tradingId);
            SwingUtils.invokeLater( () -> runningPage.showTrade(tradingId));
        });
    }

    /**
     * Backtest counterpart of loadRunning, showing the row on the backtest page.
     */
    void loadBacktest(ITradingId tradingId) {
        runInBackground(() -> {
            showBacktest(tradingId);
            SwingUtils.invokeLater( () -> backtestPage.showTrade(tradingId));
        });
    }

    /**
     * Each call starts its own daemon thread, so a loader still waiting in awaitInit does not keep
     * the JVM alive; after dispose nothing is started.
     */
    private void runInBackground(Runnable task) {
        if (disposed) {
            return;
        }
        Thread loader = new Thread(task, "Algo tabs loader");
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * Can be called from any thread: off the event thread it re-posts itself and returns. The
     * tracker is suspended while the backtest row updates and is resumed right after.
     */
    void reloadBacktest(ITradingId tradingId) {
        if ( ! SwingUtils.isOnEventThread()){
            SwingUtils.invokeLater( () -> reloadBacktest(tradingId));
            return;
        }
        controller.suspend();
        backtestPage.updateTrade(tradingId);
        controller.resume();
    }

    /**
     * Running-page counterpart of reloadBacktest, with the same thread hop and suspend/resume
     * bracket.
     */
    void reloadRunning(ITradingId tradingId) {
        if ( ! SwingUtils.isOnEventThread()){
            SwingUtils.invokeLater( () -> reloadRunning(tradingId));
            return;
        }
        controller.suspend();
        runningPage.updateTrade(tradingId);
        controller.resume();
    }

    /**
     * Adds the entry to the history page first, then tells the tracker which trading id produced
     * the entry's key.
     */
    void addHistory(ITradingId tradingId, HistoryEntry historyEntry) {
        if (!SwingUtils.isOnEventThread()){
            SwingUtils.invokeLater( () -> addHistory(tradingId, historyEntry));
            return;
        }
        historyPage.addTrade(historyEntry);
        controller.handleResult(tradingId, historyEntry.getKey());
    }


}
