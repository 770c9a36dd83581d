/*
 * Condition editor for the optional filter row of an AlertsFilterPanel, built with the FILTER
 * source so it offers text-match operators and accepts any non-blank value. It converts between
 * its controls and an AlertFilter. While loading a filter it raises suppressEvents so the panel
 * ignores the change events that the loading fires.
 */
package CVS.account.risk.monitor;

import CVS.util.ErrorReporter;
import CVS.G.f.c.expression.Operator;

import java.util.Objects;

class AlertsFilterEditor extends AlertsConditionEditor {

  /**
   * Read by AlertsFilterPanel.onAdded to skip validation while setCondition fills the controls.
   */
  volatile boolean suppressEvents = false;
  final AlertsFilterPanel panel;

  AlertsFilterEditor(
                     AlertsFilterPanel panel,
                     AccountColumnModel columns,
                     FormulaColumns formulas) {
    super(TriggerSource.FILTER, columns, formulas);
    Objects.requireNonNull(panel);
    this.panel = panel;
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    super.dispose();
  }

  /**
   * Returns null if the column, operator or text is missing, or on failure; the text is not
   * validated here.
   */
  protected AlertFilter getCondition() {
    try {
      String column = this.leftField.getSelectedKey();
      Operator operator = (Operator) this.operatorBox.getSelectedItem();
      String value = this.valueField.getText();
      if ((column == null) || (operator == null) || (value == null)) {
        return null;
      }
      return new AlertFilter(column, operator, value);
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(),
                           "ARM AlertsEditor - FilterEditor - getCondition()");
      return null;
    }
  }

  @Override
  protected void setCondition(BaseRule rule) {
    // A null rule leaves the current controls unchanged.
    if (rule == null) return;
    try {
      suppressEvents = true;
      AlertFilter filter = (AlertFilter) rule;
      leftField.selectKey(filter.getColumn());
      operatorBox.setSelectedItem(filter.getOperator());
      valueField.setText(filter.getValue());
      suppressEvents = false;
      validate();
    } catch (Throwable error) {
      ErrorReporter.report(error, getClass(),
                           "ARM AlertsEditor - FilterEditor - setCondition");
    }
    // Cleared again here so a failure inside the block cannot leave events suppressed.
    suppressEvents = false;
  }

}
