/*
 * Listens for block trades from the server's trade handler and turns qualifying additions into a
 * sound alert, a pop-up entry, or both. The audio and notification flags set by the check box
 * listeners decide which. A trade qualifies only if its instrument is not hidden, the editor's
 * filter accepts it and an equal record is found among the editor's records. The sound runs as a
 * scheduled task, and the pop-up is updated on the Swing thread through AlarmDisplayTask and
 * showDialog. dispose unregisters the listener and destroys the pop-up.
 */
package CVS.blocktrades;

import CVS.GeneralSettings;
import CVS.collections.ObjectListView;
import CVS.contract.TimeBasis;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeListener;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;

public class BlockTradeController implements BlockTradeListener {

  private boolean alarmEnabled;

  private boolean audioEnabled;

  private BlockTradeAlertPanel dialog;

  /**
   * Static, so all controllers share one time basis. The constructor and setMarket both overwrite
   * it, and each newly built pop-up takes its current value.
   */
  private static TimeBasis market;

  private DataSetEditor source;

  private BlockTradesSettings settings;

  private BlockTradeAlarmTask alarmTask;

  public BlockTradeController(DataSetEditor view, BlockTradesSettings _settings) {
    market = GeneralSettings.getInstance().getTimestampMode();

    ServerAPI.getInstance().getTradeHandler().addListener(this);
    this.source = view;
    this.settings = _settings;
    alarmTask = new BlockTradeAlarmTask(this);
  }

  public void dispose() {
    ServerAPI.getInstance().getTradeHandler().removeListener(this);

    if (dialog != null) {
      dialog.destroy();
      dialog = null;
    }

  }

  @Override
  public void onInit(ObjectListView trades) {

  }

  @Override
  public void onReleased(ObjectListView trades) {

  }

  @Override
  public void onDeleted(BlockTrade trade) {

  }

  @Override
  public void onReplaced(BlockTrade oldTrade, BlockTrade newTrade) {
    // A replaced trade is handled as a fresh arrival.
    onAdded(newTrade);

  }

  @Override
  public void onAdded(final BlockTrade trade) {
    if (isDisplayable(trade)) {
      if (!source.accepts(trade)) return;

      final int index = source.getRecords().indexOfEqual(trade);

      if (index < 0) return;

      // Skipping the schedule while the task is playing keeps a burst of trades from queuing
      // repeated alarm sounds.
      if (audioEnabled && !alarmTask.isRunning()) {

        ContextRegistry.getOrCreateInstance().getContext("BT").schedule(alarmTask);
      }

      if (alarmEnabled) {
        SwingUtils.invokeLater(new AlarmDisplayTask(this, trade));

      }
    }
  }

  public void setMarket(final TimeBasis b) {

    if (market != b) {
      market = b;
    }

  }

  final synchronized void playAlarm() {

    SoundsManager.getInstance().playEvent(SoundEvent.Alarm);
  }

  void showDialog(final BlockTrade rec) {

    // A new panel replaces the old one when none exists or the old one can close; otherwise the
    // trade joins the open panel.
    if (dialog == null || dialog.canClose()) {
      dialog = new BlockTradeAlertPanel(this, market, settings);
    }

    if (!dialog.isShowing()) {
      dialog.addTrade(rec);
      dialog.show();

    } else {
      dialog.addTrade(rec);
      dialog.revalidate();
      dialog.onAction();
      dialog.repaint();
    }
  }

  private boolean isDisplayable(final BlockTrade tr) {

    // The instrument's hidden flag is held as isHalted().
    if (tr.getContract().getInstrument() != null && tr.getContract().getInstrument().isHalted()) return false;
    return true;
  }

  public void setAlarmEnabled(boolean alarmEnabled) {
    this.alarmEnabled = alarmEnabled;

  }

  public void setAudioEnabled(boolean audioEnabled) {
    this.audioEnabled = audioEnabled;
  }

}
