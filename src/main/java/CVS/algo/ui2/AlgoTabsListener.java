package CVS.algo.ui2;

import CVS.algo.AlgoDescriptor;
import CVS.algo.AlgoListener;
import CVS.util.SwingUtils;

import java.util.Objects;

import qst.trading.bridge.ITradingId;

/**
 * Passes the algo manager's events to the pages of the tabs: installs to the installed page,
 * sessions to the running and backtest pages.
 */
class AlgoTabsListener implements AlgoListener {

    final AlgoTabs owner;

    AlgoTabsListener(AlgoTabs owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onAlgoInstalled(AlgoDescriptor descriptor) {
        SwingUtils.invokeLater( () -> owner.installedPage.addAlgo(descriptor));
    }

    @Override
    public void onAlgoUninstalled(AlgoDescriptor descriptor) {
        SwingUtils.invokeLater( () -> owner.installedPage.removeAlgo(descriptor));
    }

    @Override
    public void onRealtimeStarted(ITradingId id) {
        owner.loadRunning(id);
    }

    @Override
    public void onRealtimeStopped(ITradingId id) {
        owner.reloadRunning(id);
    }

    @Override
    public void onBacktestStarted(ITradingId id) {
        owner.loadBacktest(id);
    }

    @Override
    public void onBacktestStopped(ITradingId id) {
        owner.reloadBacktest(id);
    }
}
