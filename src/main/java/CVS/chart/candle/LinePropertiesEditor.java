/*
 * Builds the Swing form that edits a line style and turns the form's state back into a new
 * LineProperties. createEditor creates the widgets that createStyle, onOptionChanged and destroy
 * read, so it must run before any of them. The form stacks rows for width, color and style, then a
 * checkbox, then the color-condition panel. That panel is visible only while the checkbox is
 * ticked.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

class LinePropertiesEditor
    extends StylePanel
{
	private IntegerEditor	thicknessField;
	private ColorSwatch	    colorField;
	private TextComboBox	styleCombo;
	private CVSCheckBox	useConditionsCheck;
	private ColorConditionListPanel colorsPanel;
	
	public LinePropertiesEditor(LineProperties style)
    {
	    super(style);
    }

	@Override
	public void destroy()
	{
		if (canClose())
		{
			return;
		}
		
		thicknessField.destroy();
		colorField.destroy();
		styleCombo.dispose();
		useConditionsCheck.dispose();
		colorsPanel.destroy();
		
		super.destroy();
	}
	
	
	public JComponent createEditor(IndicatorStyle style)
	{
		LineProperties properties = (LineProperties)style;
		// The width field is limited to 1 through 5, the same range the renderer uses for its Line
		// Width property.
		thicknessField	= new IntegerEditor("thickness", properties.getThickness(), 1, 5);
		colorField		= new ColorSwatch("", properties.getColor());
		styleCombo 	    = new TextComboBox("");
		// The combo items are the enum constants themselves, so createStyle can cast the selection
		// straight back to LineStyle.
		styleCombo.addItem(LineStyle.CONTINUOUS);
		styleCombo.addItem(LineStyle.INTERRUPTED);
		styleCombo.setSelectedItem(properties.getStyle());
		
		useConditionsCheck = new CVSCheckBox("", Messages.getMessage("Properties", "id_use_color_conditions"));
		useConditionsCheck.setSelected(properties.isUseColorConditions());
		colorsPanel = new ColorConditionListPanel(properties.getColors(), true);
		colorsPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		colorsPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// The panel's visibility starts in step with the stored flag, so a style saved with
		// conditions off opens with the list hidden.
		colorsPanel.setVisible(useConditionsCheck.isSelected());
		useConditionsCheck.addCheckListener(getHints());
		
        DisposablePanel container = new DisposablePanel();
		
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.add(createLabeledRow(Messages.getMessage("Properties", "Line Width"), thicknessField));
        container.add(createLabeledRow(Messages.getMessage("Properties", "Line Color"), colorField));
        container.add(createLabeledRow(Messages.getMessage("Properties", "Line Style"), styleCombo));
        container.add(createRow(useConditionsCheck));
        container.add(colorsPanel);
        
	    return container;
	}

	/**
	 * Builds a fresh LineProperties from the current widget values and leaves the style passed to
	 * the constructor untouched.
	 */
	public IndicatorStyle createStyle()
    {
	    LineProperties s = new LineProperties();
		s.setThickness(thicknessField.getValue());
		s.setColor(colorField.getColor());
		s.setStyle((LineStyle)styleCombo.getSelectedItem());
		s.setUseColorConditions(useConditionsCheck.isSelected());
		s.setColors(colorsPanel.getConditions());
		return s;
    }

	/**
	 * The changed option's name is not checked. Any change syncs the conditions panel's visibility
	 * with the checkbox, then re-packs the dialog so the window fits the shown or hidden panel.
	 */
	protected void onOptionChanged(String name, boolean isRadio)
    {
		colorsPanel.setVisible(useConditionsCheck.isSelected());
		packDialog((Component)this);
    }
}
