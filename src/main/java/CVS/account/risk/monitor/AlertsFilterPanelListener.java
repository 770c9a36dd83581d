/*
 * Callback that AlertsFilterPanel uses to report removal of its main condition.
 */
package CVS.account.risk.monitor;

public interface AlertsFilterPanelListener {
  public void onFilterChanged(AlertsFilterPanel panel);
}
