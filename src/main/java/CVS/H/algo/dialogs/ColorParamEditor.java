/*
 * Edits one color parameter through a ColorSwatch wrapped in a LabeledComponent, following the
 * ParamComponent contract. The constructor builds an EditorTheme that carries the initial color
 * and a swatch-button style, and hands it to the swatch. The label is sized from the plain default
 * font, and the labeled pair is centred in this panel. Reading wraps the swatch's current
 * java.awt.Color in a new ValueColor, and writing pushes a ValueColor's color into the swatch.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.EditorTheme;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.SwatchesButtonFactory;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.Value;
import qst.trading.params.ValueColor;

class ColorParamEditor
extends ComponentPanel
implements ParamComponent
{
	private String name;
	private ColorSwatch colorChooser;
	private LabeledComponent labeledColorChooser;


	/**
	 *******************************************************************************
	 *
	 * Constructs the editor component for a color parameter.
	 *
	 * @param	title Title of the parameter.
	 * @param	value Initial value of the parameter.
	 */
	public ColorParamEditor(String title, ValueColor value)
	{
		super();

		this.name = title;

		// view/edit component pair
		EditorTheme cstyle = new EditorTheme();
		// The theme is fully set up, with color and style, before it is passed to the ColorSwatch
		// constructor.
		cstyle.setColor(value.value());
		cstyle.setStyle(new SwatchesButtonFactory());
		this.colorChooser = new ColorSwatch(title, cstyle);

		this.labeledColorChooser = new LabeledComponent(title, colorChooser);
		labeledColorChooser.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// The label's width and height are derived from this font size through
		// SwingUtils2.linearScale, so the font is set first.
		var scalingFactor = labeledColorChooser.getFont().getSize();
		int width = (int)SwingUtils2.linearScale(140, 250, scalingFactor);
		int height = (int)SwingUtils2.linearScale(23, 40, scalingFactor);
		labeledColorChooser.setLabelSize(new Dimension(width, height));

		//GUI
		super.setLayout(new BorderLayout());
		add(labeledColorChooser, BorderLayout.CENTER);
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

		// The swatch and its label wrapper are destroyed before the panel's own destroy.
		colorChooser.destroy();
		labeledColorChooser.destroy();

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
		return colorChooser;
	}

	/**
	 * Every call creates a new ValueColor from the color the swatch holds at that moment.
	 */
	public ValueColor getValue()
	{
		java.awt.Color color = colorChooser.getColor();
		return new ValueColor(color);
	}
	public void setValue(ValueColor value)
	{
		colorChooser.setColor(value.value());
	}

	@Override
	public void setInputEnabled(boolean enabled)
	{
		colorChooser.setEnabled(!enabled);
	}

	@Override
	public int getLabelWidth()
	{
		return labeledColorChooser.getLabelWidth();
	}

	@Override
	public void setLabelSize(Dimension size)
	{
		labeledColorChooser.setLabelSize(size);
	}
	@Override
	public void setValue(Value value)
	{
		// The cast throws ClassCastException for any Value that is not a ValueColor.
		setValue((ValueColor) value);
	}
}
