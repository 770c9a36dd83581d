/*
 * Builds the settings content for a primitive placed by both price and bar: a Position tab with
 * Start Price, Stop Price, Start Bar and Stop Bar rows, and a Style tab from createStylePanel with
 * Show Border and Show Volume rows added. The tab pane fills the centre of a BorderLayout panel
 * and the shared PositionSettings component sits below it. The steps run in the same order as the
 * bar-only settings tab, ending with the sync of control states to the fill-background option.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.charts.primitives.PositionSettings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FullSettingsTab extends BaseStylePanel 
{	
	public FullSettingsTab(String c, PropertyContainer model)
    {
		super(c, model);		                        
    }

	@Override
    protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel panel=new ComponentPanel();
		panel.setLayout(new BorderLayout());		                
		
		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		listener=new FontStyleListener(this);
		
		JPanel positionPanel=new JPanel();
		positionPanel.setLayout(new BoxLayout(positionPanel, BoxLayout.Y_AXIS));		
		positionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));
		// Supersedes the BoxLayout, giving eleven fixed grid rows; the four rows below fill the
		// first four cells.
		positionPanel.setLayout(new GridLayout(11,1));		
		panel.add(positionPanel, BorderLayout.CENTER);                        

		positionPanel.add(createPropertyRow(Messages.getMessage("Properties","id_start_price"), model.getProperty("Start Price")));
		positionPanel.add(createPropertyRow(Messages.getMessage("Properties","id_stop_price"), model.getProperty("Stop Price")));		
		positionPanel.add(createPropertyRow(Messages.getMessage("Properties","id_start_bar"), model.getProperty("Start Bar")));
		positionPanel.add(createPropertyRow(Messages.getMessage("Properties","id_stop_bar"), model.getProperty("Stop Bar")));

		JPanel stylePanel=createStylePanel(model);
		// Gives the style tab the same etched border with 5-pixel padding as the position tab.
		stylePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));
		
		stylePanel.add(createPropertyRow(Messages.getMessage("Properties","id_show_border"), model.getProperty("Show Border")));                        
		stylePanel.add(Box.createVerticalStrut(5));	

		stylePanel.add(createPropertyRow(Messages.getMessage("Properties","id_date_range_show_volume"), model.getProperty("Show Volume")));                        
		stylePanel.add(Box.createVerticalStrut(5));	
				
		JTabbedPane tabPane=new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		
		tabPane.setFont(font);		
		
		// positionPanel moves from panel into this tab, so the tab pane added next is the only
		// component in panel's centre slot.
		tabPane.add(Messages.getMessage("Properties","id_position"),positionPanel);
		tabPane.add(Messages.getMessage("Properties","id_style"),stylePanel);		
		
		JComponent jc=PositionSettings.buildComponent(model);

		panel.add(tabPane,BorderLayout.CENTER);		
		panel.add(jc,BorderLayout.SOUTH);		
		
		// Skipped when there is no fill-background option; otherwise the controls' enabled state
		// follows whether that checkbox is selected.
		if(fillBackgroundOption!=null)
			setControlsEnabled(fillBackgroundOption.isSelected());
		
		return panel;
	}	
}
