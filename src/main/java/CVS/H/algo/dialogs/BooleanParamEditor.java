/*
 * Edits one boolean parameter through a SwitchButton wrapped in a LabeledComponent, following the
 * ParamComponent contract. The constructor sets the switch from the given ValueBool, sizes the
 * label from the plain default font, and centres the labeled pair in this panel. Reading builds a
 * fresh ValueBool from the switch state, and writing copies a ValueBool's flag into the switch.
 * The untyped setValue casts first, then delegates to the typed one.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.Value;
import qst.trading.params.ValueBool;

class BooleanParamEditor
extends ComponentPanel
implements ParamComponent
{
	/**
	 * Title given at construction; getTitle returns it unchanged.
	 */
	private String name;
	private SwitchButton checkBox;
	private LabeledComponent labeledCheckBox;


	/**
	 *******************************************************************************
	 *
	 * Constructs the editor component for a boolean parameter.
	 *
	 * @param	title Title of the parameter.
	 * @param	value Initial value of the parameter.
	 */
	public BooleanParamEditor(String title, ValueBool value)
	{
		super();

		this.name = title;

		// view/edit component pair
		this.checkBox = new SwitchButton();
			// The initial state is set before the switch is wrapped, so the labeled component
			// shows the starting value at once.
			checkBox.setSelected(value.value());

		this.labeledCheckBox = new LabeledComponent(title, checkBox);
		labeledCheckBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// Label width and height come from this font's size through SwingUtils2.linearScale, so
		// the font must be set on the line above before this one reads it.
		var scalingFactor = labeledCheckBox.getFont().getSize();
		int width = (int)SwingUtils2.linearScale(140, 250, scalingFactor);
		int height = (int)SwingUtils2.linearScale(23, 40, scalingFactor);
		labeledCheckBox.setLabelSize(new Dimension(width, height));

		//GUI
		super.setLayout(new BorderLayout());
		add(labeledCheckBox, BorderLayout.CENTER);
	}
	/**
	 *******************************************************************************
	 *
	 * Optimally relinquishes resources occupied by this instance.
	 *
	 */
	@Override
	public void destroy()
	{
		if (canClose())
			return;

		// The switch and its label wrapper are released before the panel's own destroy runs.
		checkBox.dispose();
		labeledCheckBox.destroy();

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
		return checkBox;
	}

	/**
	 * Each call returns a new ValueBool, so later changes to the switch do not alter values
	 * already handed out.
	 */
	public ValueBool getValue()
	{
		boolean selected = checkBox.isSelected();
		return new ValueBool(selected);
	}
	public void setValue(ValueBool value)
	{
		checkBox.setSelected(value.value());
	}

	@Override
	public void setInputEnabled(boolean enabled)
	{
		checkBox.setEnabled(!enabled);
	}

	@Override
	public int getLabelWidth()
	{
		return labeledCheckBox.getLabelWidth();
	}

	@Override
	public void setLabelSize(Dimension size)
	{
		labeledCheckBox.setLabelSize(size);
	}
	@Override
	public void setValue(Value value)
	{
		// A Value that is not a ValueBool makes this cast throw ClassCastException.
		setValue((ValueBool) value);
	}
}
