/*
 * Edits color chart settings. createEditor builds a titled list of the style's conditions with no
 * Default button, and createStyle turns the list's current entries into a new ColorChartSettings.
 * The list panel exists from createEditor until release disposes it, so createStyle and release
 * only work after createEditor has run.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

//=================================
/**
 * ColorChartPropertiesPanel
 * 
 */
//=================================
class ColorChartPropertiesPanel extends StylePanel
{
	/**
	 * Set only by createEditor. createStyle and release dereference it, so createEditor
	 * must run first.
	 */
	private ColorConditionListPanel conditionsPanel;
	//----------------------------------------------------------
	//Constructor.
	//----------------------------------------------------------
	public ColorChartPropertiesPanel(ColorChartSettings cs)
	{
		super(cs);
	}
	
	//----------------------------------------------------------
	//Remove resources and unregister handlers
	//----------------------------------------------------------
	@Override
	public void release() 
	{
		// Returns without cleanup when canClose() reports true. Otherwise the list panel is
		// disposed before the base class release.
		if(canClose()) return;
		this.conditionsPanel.dispose();
		super.release();
	}
	
	//----------------------------------------------------------
	//Creates the style factory configuration editor.
	//----------------------------------------------------------
	@Override
	public JComponent createEditor(IndicatorStyle style)
	{
		ColorChartSettings cs = (ColorChartSettings)style;
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		// false leaves out the Default button, so the list never reassigns which condition is
		// default. The list starts from the conditions of the style passed in.
		this.conditionsPanel = new ColorConditionListPanel(cs.getConditions(),false);
		this.conditionsPanel.setFont(font);
		TitledBorder title = BorderFactory.createTitledBorder(Messages.getMessage("Properties","id_color_conditions"));
		title.setTitleFont(font);
		this.conditionsPanel.setBorder(title);
				
		// The list sits in a vertical box holder, and the holder is what gets returned.
		ComponentPanel holder = new ComponentPanel();
		holder.setLayout(new BoxLayout(holder,BoxLayout.Y_AXIS));
		holder.add(this.conditionsPanel);
		
		return holder;
	}
	
	//----------------------------------------------------------
	//Creates the configuration object from the current settings.
	//----------------------------------------------------------
	@Override
	public IndicatorStyle createStyle()
	{
		ColorChartSettings result = new ColorChartSettings();
		// Conditions come in the list panel's current order. An entry changed through Edit has
		// been moved to the end of that list.
		result.setConditions(this.conditionsPanel.getConditions());
		return result;
	}
}
