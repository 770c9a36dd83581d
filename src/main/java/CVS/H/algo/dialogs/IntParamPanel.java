/*
 * Labeled integer spinner that edits one int parameter inside a parameter dialog. The constructor
 * turns optional min/max constraints and the starting value into IntegerEditorSettings, builds the
 * spinner and wraps it in a LabeledComponent. It then sizes the field and the label from font
 * sizes. The ParamComponent methods forward to the spinner or the labeled wrapper, so a dialog can
 * align labels across panels and push values as generic Value objects.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerEditorSettings;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.ConstrainsInt;
import qst.trading.params.Value;
import qst.trading.params.ValueInt;

class IntParamPanel
    extends ComponentPanel
    implements ParamComponent
{
    private String title;
    private IntegerEditor spinner;
    private LabeledComponent labeledSpinner;

    /**
     * initialValue must not be null. constrains may be null, and each bound is set only when
     * present, so a missing bound is simply not applied to the settings.
     */
    public IntParamPanel(String title, ConstrainsInt constrains, ValueInt initialValue)
    {
        this.title = title;
        IntegerEditorSettings settings = new IntegerEditorSettings();
        settings.setValue(initialValue.value());
        settings.setButtonStyle(new SpinnerButtonFactory());
        if (constrains != null)
        {
            if (constrains.minVal() != null)
                settings.setMinimum(constrains.minVal().value());

            if (constrains.maxVal() != null)
                settings.setMaximum(constrains.maxVal().value());
        }

        spinner = new IntegerEditor(title, settings);
        spinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        labeledSpinner = new LabeledComponent(title, spinner);
        labeledSpinner.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Width comes from SwingUtils2.linearScale over the spinner's font size and is truncated
        // to an int by the cast.
        int fieldWidth = (int) SwingUtils2.linearScale(55, 250, spinner.getFont().getSize());
        spinner.getFieldComponent().setWidth(fieldWidth);
        // Read after the plain default font has been set on the labeled component, so label width
        // and height are scaled from that font.
        int fontSize = labeledSpinner.getFont().getSize();
        int labelWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
        int labelHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
        labeledSpinner.setLabelSize(new Dimension(labelWidth, labelHeight));
        // BorderLayout CENTER lets the labeled spinner take all the space the dialog gives this
        // panel.
        setLayout(new BorderLayout());
        add(labeledSpinner, BorderLayout.CENTER);
    }

    @Override
    public void destroy()
    {
        if (canClose()) {
            return;
        }

        spinner.destroy();
        labeledSpinner.destroy();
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
        return spinner;
    }

    /**
     * Each call wraps the spinner's current value in a new ValueInt.
     */
    public ValueInt getIntValue()
    {
        return new ValueInt(spinner.getValue());
    }

    public void setIntValue(ValueInt value)
    {
        spinner.setValue(value.value());
    }

    @Override
    public void setInputEnabled(boolean enabled)
    {
        spinner.setEnabled(!enabled);
    }

    @Override
    public int getLabelWidth()
    {
        return labeledSpinner.getLabelWidth();
    }

    @Override
    public void setLabelSize(Dimension size)
    {
        labeledSpinner.setLabelSize(size);
    }

    /**
     * Casts to ValueInt, so any other Value subtype throws ClassCastException.
     */
    @Override
    public void setValue(Value newValue)
    {
        setIntValue((ValueInt) newValue);
    }
}
