package CVS.G.condition.ui;

import CVS.G.f.c.expression.Operator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * If we change the selected operator, then this should update the condition object.
 */
class OperatorChangeListener implements ActionListener {

    final ConditionPanel panel;

    OperatorChangeListener(ConditionPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    public void actionPerformed(ActionEvent e) {
        // The dropdown holds labels, not Operator objects, so the label is turned back into an
        // Operator. Only its symbol is kept in the condition's rawValue.
        Operator operator = Operator.fromLabel((String)panel.operatorBox.getSelectedItem());
        panel.condition.setRawValue(operator.getSymbol());
    }
}
