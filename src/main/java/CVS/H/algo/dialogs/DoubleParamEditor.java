/*
 * Edits a double-valued parameter with a spinning number editor inside a labeled panel. The
 * constructor seeds the editor with the initial value and the optional minimum and maximum bounds,
 * then sizes the field and label from font sizes. getDoubleValue and setDoubleValue move numbers
 * between the editor and ValueDouble objects. setValue is the ParamComponent entry point and casts
 * to ValueDouble.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.FieldOptions;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.ConstrainsDouble;
import qst.trading.params.Value;
import qst.trading.params.ValueDouble;

class DoubleParamEditor
    extends ComponentPanel
    implements ParamComponent
{
    private String name;

    private NumberEditor spinner;
    
    private LabeledComponent labeledPanel;

    public DoubleParamEditor(String name, ConstrainsDouble constrains,
        final ValueDouble value)
    {
        this.name = name;

        FieldOptions options = new FieldOptions();
        options.setValue(value.value());
        options.setBorder(new SpinnerButtonFactory());
        
        // Bounds are optional: a missing constraint, or a null min or max, leaves that option
        // unset on the editor.
        if (constrains != null)
        {
            if (constrains.minVal() != null)
            {
                options.setMinimum(constrains.minVal().value());
            }
            if (constrains.maxVal() != null)
            {
                options.setMaximum(constrains.maxVal().value());
            }
        }

        spinner = new NumberEditor(name, options);
        spinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

        // Field width is derived from the spinner's own font size, while the label below is sized
        // from the default plain font set on labeledPanel.
        int fieldWidth = (int) SwingUtils2.linearScale(55, 250, spinner.getFont().getSize());
        spinner.getField().setWidth(fieldWidth);

        labeledPanel = new LabeledComponent(name, spinner);
        labeledPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        int fontSize = labeledPanel.getFont().getSize();
        int labelWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
        int labelHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
        labeledPanel.setLabelSize(new Dimension(labelWidth, labelHeight));

        setLayout(new BorderLayout());
        add(labeledPanel, BorderLayout.CENTER);
    }

    @Override
    public void destroy()
    {
    	// When canClose() reports true nothing is released; otherwise the spinner and label panel
    	// are destroyed before the panel itself.
    	if (canClose())
    		return;
    	
    	spinner.destroy();
    	labeledPanel.destroy();
    	super.destroy();
    }
    
    @Override
    public String getTitle()
    {
        return name;
    }

    @Override
    public JComponent getEditorComponent()
    {
        // Returns the bare spinner rather than the labeled panel, so a form that adds it supplies
        // its own label.
        return spinner;
    }

    public ValueDouble getDoubleValue()
    {
        // Wraps the spinner's current number in a new ValueDouble on each call.
        return new ValueDouble(spinner.getValue());
    }

    public void setDoubleValue(ValueDouble value)
    {
        spinner.setValue(value.value());
    }
    
	@Override
	public void setInputEnabled(boolean value)
	{
		spinner.setEnabled(!value);
	}

	@Override
	public int getLabelWidth()
	{
		return labeledPanel.getLabelWidth();
	}

	@Override
	public void setLabelSize(Dimension labelSize)
	{
		labeledPanel.setLabelSize(labelSize);
	}

	@Override
	public void setValue(Value value)
	{
		setDoubleValue((ValueDouble)value);
	}

}
