package CVS.G.condition.ui;

import CVS.ComponentsV2.editors.IconItem;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.IconLoader;
import app.ui.input.InputField;

import java.util.Iterator;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This gui element controls the value entered for conditional view expression.
 */
class ConditionPanel extends JPanel {

    /**
     * The condition that this gui element manages.
     */
    ConditionNode condition;

    /**
     * The editor where the user enters the value of the condition.
     */
    InputField valueEditor;

    /**
     * The dropdown listbox where the user choose the comparison operator.
     */
    JComboBox operatorBox;

    /**
     * This little button displays the popup of suggested values.
     */
    private IconItem wizardButton;

    /**
     * The dialog to which this <code>ConditionPanel</code> belongs to.
     */
    final FilterConditionDialog owner;

    /**
     * Construct a <code>ConditionPanel</code> object.
     */
    public ConditionPanel(FilterConditionDialog owner, ConditionNode condition) {
        // The owner is required because initControls and the layout below read its font, attribute
        // name and filter editor.
        this.owner = Objects.requireNonNull(owner);
        this.condition = condition;

        // Must run before the layout code, since operatorBox, valueEditor and wizardButton are
        // only created there.
        initControls();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalStrut(5));
        JLabel label = new JLabel(owner.attributeName);
        label.setFont(owner.font);
        add(label);
        add(Box.createHorizontalStrut(5));
        add(operatorBox);
        add(Box.createHorizontalStrut(5));
        add(valueEditor.asComponent());
        add(wizardButton);
        add(Box.createHorizontalStrut(5));
    }

    /**
     * Initialise the individual gui controls.
     */
    private void initControls() {
        // The attribute's value type decides both the editor kind and which operators the dropdown
        // offers.
        ValueType type = owner.filterEditor.getAttributes().getFilterType(owner.attributeName);

        valueEditor = type.createEditor();
        valueEditor.addListener(new ValueChangeListener(this));
        // A null value shows as an empty editor rather than the text "null".
        if (condition.value != null)
            valueEditor.setText(condition.value.toString());
        else
            valueEditor.setText("");

        operatorBox = new JComboBox();
        Iterator iterator = type.operators().iterator();
        while (iterator.hasNext()) {
            operatorBox.addItem(((Operator) iterator.next()).getLabel());
        }
        // The condition keeps the operator symbol in rawValue, while the dropdown holds labels, so
        // the symbol is mapped to its label. The selection is set before the listener is attached,
        // so this does not write back into the condition.
        operatorBox.setSelectedItem(Operator.fromSymbol(condition.rawValue).getLabel());
        operatorBox.addActionListener(new OperatorChangeListener(this));

        wizardButton = new IconItem("wizard", IconLoader.loadIcon("ib new indicator wizard large"));
        // The wizard button is made square at the editor's preferred height so the two line up in
        // the row.
        int height = valueEditor.asComponent().getPreferredSize().height;
        wizardButton.setButtonSize(height, height);
        wizardButton.addActionListener(new WizardButtonListener(owner, this));

        valueEditor.setFont(owner.font);
        operatorBox.setFont(owner.font);
    }

    /**
     * Accessor method to support an external value inspection mechanism.
     */
    public InputField getValueEditor() {
        return valueEditor;
    }

    /**
     * Change the selected value for the current function argument.
     */
    public void setValue(String value) {
        // Updates the editor and the condition together. Unlike ValueChangeListener, the value is
        // stored as given, without trimming or upper-casing.
        valueEditor.setText(value);
        condition.setValue(value);
    }
}
