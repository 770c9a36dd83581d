/*
 * Callback for the int that ConditionPanel.notifyListeners sends, which buildLayout computes from
 * the panel and selector widths.
 */
package CVS.charts.settings;

public interface ValueListener {
  void onChange(int comboValue);
}
