/*
 * Labeled long-valued spinner that edits one parameter in a parameter dialog. The constructor
 * feeds the starting value and optional min/max bounds into a LongEditorBuilder, then builds a
 * LongEditor with spinning buttons. It wraps the editor in a LabeledComponent and derives field
 * and label sizes from font sizes. The ParamComponent methods forward to the editor or the labeled
 * wrapper, so a dialog can push generic Values and align label widths across panels.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.LongEditor;
import CVS.ComponentsV2.editors.LongEditorBuilder;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.ConstrainsLong;
import qst.trading.params.Value;
import qst.trading.params.ValueLong;

class LongParamPanel
    extends ComponentPanel
    implements ParamComponent
{
    private String title;
    private LongEditor spinner;
    private LabeledComponent labeledSpinner;

    /**
     * initialValue must be non-null. constrains and either bound may be null, and an absent bound
     * is simply not passed to the builder.
     */
    public LongParamPanel(String title, ConstrainsLong constrains, ValueLong initialValue)
    {
        this.title = title;
        LongEditorBuilder builder = new LongEditorBuilder();
        builder.setValue(initialValue.value());
        builder.setFactory(new SpinnerButtonFactory());
        if (constrains != null)
        {
            if (constrains.minVal() != null)
                builder.setMinimum(constrains.minVal().value());

            if (constrains.maxVal() != null)
                builder.setMaximum(constrains.maxVal().value());
        }

        spinner = new LongEditor(title, builder);
        spinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        labeledSpinner = new LabeledComponent(title, spinner);
        labeledSpinner.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Field width is scaled from the editor's font size by SwingUtils2.linearScale and
        // truncated by the int cast. It is applied to the text editor only.
        int fieldWidth = (int) SwingUtils2.linearScale(55, 250, spinner.getFont().getSize());
        spinner.getTextEditor().setWidth(fieldWidth);
        // Label size is taken after the plain default font is set, so it scales with that font.
        int fontSize = labeledSpinner.getFont().getSize();
        int labelWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
        int labelHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
        labeledSpinner.setLabelSize(new Dimension(labelWidth, labelHeight));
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
     * Returns a new ValueLong holding the editor's current value on each call.
     */
    public ValueLong getLongValue()
    {
        return new ValueLong(spinner.getValue());
    }

    public void setLongValue(ValueLong value)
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
     * Only ValueLong is accepted; any other Value type fails with ClassCastException.
     */
    @Override
    public void setValue(Value newValue)
    {
        setLongValue((ValueLong) newValue);
    }
}
