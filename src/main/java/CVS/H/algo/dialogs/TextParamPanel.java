/*
 * Labeled text parameter editor that is either a free text field or a fixed-choice combo box. With
 * no constraints, the constructor builds a 100-pixel JTextField. With constraints, it copies their
 * items into a combo box and selects the initial value. Exactly one of the two editors exists
 * afterwards, and every getter, setter and destroy branches on which one, so callers get the same
 * ParamComponent behavior either way.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.form.ComboBoxStyle;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JTextField;

import qst.trading.params.ConstrainsText;
import qst.trading.params.Value;
import qst.trading.params.ValueText;

class TextParamPanel
    extends ComponentPanel
    implements ParamComponent
{
    private String title;
    private JTextField textField;
    private TextComboBox comboBox;
    private LabeledComponent labeledEditor;

    public TextParamPanel(String title, ConstrainsText constrains, ValueText initialValue)
    {
        this.title = title;

        if (constrains == null)
        {
            textField = new JTextField(initialValue.value());
            // Equal maximum, minimum and preferred widths pin the field at 100 pixels in any
            // layout, while each height keeps the field's own value.
            textField.setMaximumSize(new Dimension(100, textField.getMaximumSize().height));
            textField.setMinimumSize(new Dimension(100, textField.getMinimumSize().height));
            textField.setPreferredSize(new Dimension(100, textField.getPreferredSize().height));
            labeledEditor = new LabeledComponent(title, textField);
        }
        else
        {
            // The array has one slot per constraint item. A null item leaves its slot null, so the
            // combo then holds a null entry at that position.
            String[] items = new String[constrains.size()];
            for (int i = 0; i < constrains.size(); ++i)
            {
                ValueText t = constrains.itemAt(i);
                if (t != null)
                    items[i] = t.value();
            }
            comboBox = new TextComboBox(title, Alignment2.RIGHT, new ComboBoxStyle());
            comboBox.setModel(new DefaultComboBoxModel<String>(items));
            // The initial value is chosen by its text, matched against the String items.
            comboBox.setSelectedItem(initialValue.value());
            labeledEditor = new LabeledComponent(title, comboBox);
        }
        // Same label sizing as the spinner panels, computed after the plain default font is set so
        // it scales with that font.
        labeledEditor.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int fontSize = labeledEditor.getFont().getSize();
        int labelWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
        int labelHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
        labeledEditor.setLabelSize(new Dimension(labelWidth, labelHeight));
        setLayout(new BorderLayout());
        add(labeledEditor, BorderLayout.CENTER);
    }

    @Override
    public void destroy()
    {
        if (canClose()) {
            return;
        }

        // The text field is only disabled, while the combo box is disposed; the labeled wrapper is
        // destroyed in both cases.
        if (textField != null)
            textField.setEnabled(false);
        if (comboBox != null)
            comboBox.dispose();
        labeledEditor.destroy();
        super.destroy();
    }


    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public JComponent getEditorComponent()
    {
        // Returns whichever editor the constructor built.
        if (textField != null)
            return textField;
        if (comboBox != null)
            return comboBox;

        return null;
    }

    public ValueText getTextValue()
    {
        if (textField != null)
            return new ValueText(textField.getText());
        // The combo value is the selected item's string form wrapped in a new ValueText.
        if (comboBox != null)
            return new ValueText(comboBox.getSelectedItem().toString());

        return null;
    }

    /**
     * The text field accepts any text, while the combo is asked to select the given string.
     */
    public void setTextValue(ValueText value)
    {
        if (textField != null)
            textField.setText(value.value());
        else
            if (comboBox != null)
                comboBox.setSelectedItem(value.value());
    }

    @Override
    public void setInputEnabled(boolean enabled)
    {
        if (textField != null)
            textField.setEnabled(!enabled);
        if (comboBox != null)
            comboBox.setEnabled(!enabled);
    }

    @Override
    public int getLabelWidth()
    {
        return labeledEditor.getLabelWidth();
    }

    @Override
    public void setLabelSize(Dimension size)
    {
        labeledEditor.setLabelSize(size);
    }

    /**
     * Casts to ValueText, so any other Value type throws ClassCastException.
     */
    @Override
    public void setValue(Value newValue)
    {
        setTextValue((ValueText) newValue);
    }
}
