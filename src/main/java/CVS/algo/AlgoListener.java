/*
 * Callbacks AlgoManager fires on algorithm install and uninstall and on each realtime or backtest
 * start and stop.
 */
package CVS.algo;

import qst.trading.bridge.ITradingId;

public interface AlgoListener
{
  public void onAlgoInstalled( AlgoDescriptor descriptor);
  public void onAlgoUninstalled( AlgoDescriptor descriptor);
  public void onRealtimeStarted( ITradingId id);
  public void onRealtimeStopped( ITradingId id);
  public void onBacktestStarted( ITradingId id);
  public void onBacktestStopped( ITradingId id);
};
