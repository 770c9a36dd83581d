/*
 * Edits a single column, operator and value alert rule, reading and writing the three fields that
 * AlertsConditionEditor provides.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.Operator;
import CVS.util.ErrorReporter;

/**
 * Rule-based alert condition editor, that works in conjunction
 * with alert filter panel. Most of the logic is stored in
 * {@link AlertsConditionEditor AlertsConditionEditor} 
 * base class.
 */
class AlertRuleEditor extends AlertsConditionEditor {

    AlertRuleEditor(AlertsFilterPanel owner, AccountColumnModel model,
        FormulaColumns formulas)
    {
        super(TriggerSource.RULE, model, formulas);

        // The owner panel is required; a null owner fails at construction rather than on later
        // use.
        if (owner == null) throw new NullPointerException();
        this.owner = owner;
    }

    @Override
    public void destroy() {
        if (canClose())
            return;

        super.destroy();
    }
    
    protected AlertRule getRule() {
        try {
            String column = leftField.getSelectedKey();
            Operator opr = (Operator) operatorBox.getSelectedItem();
            String value = valueField.getText();

            // A rule is built only when column, operator and text are all present; any missing
            // part, or any exception while reading the fields, yields null after the error is
            // reported.
            if (column == null || opr == null || value == null)
                return null;
            else
                return new AlertRule(column, opr, value);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ARM AlertsEditor - RuleEditor - getRule()");
            return null;
        }
    }

    @Override
    protected void setCondition(BaseRule rule) {
        if (rule == null)
            return;

        try {
            // The flag is raised while the fields are filled from the rule and lowered before
            // validate(), so validation runs with events active.
            suppressEvents = true;
            
            leftField.selectKey(rule.getColumn());
            operatorBox.setSelectedItem(rule.getOperator());
            valueField.setText(rule.getValue());
            
            suppressEvents = false;
            
            validate();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ARM AlertsEditor - RuleEditor - setRule");
        }
        
        // Cleared again here so an exception while filling the fields cannot leave the flag
        // raised.
        suppressEvents = false;
    }

    volatile boolean suppressEvents = false;
    final AlertsFilterPanel owner;

}
