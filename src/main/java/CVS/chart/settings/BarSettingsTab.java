/*
 * Builds the settings content for a bar-range primitive: a Position tab with Start Bar and Stop
 * Bar rows, and a Style tab taken from createStylePanel with a Show Volume row added. The tab pane
 * fills the centre of a BorderLayout panel and the shared PositionSettings component sits below
 * it. createPropertyRow, createStylePanel, listener and fillBackgroundOption are inherited, not
 * declared here.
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

public class BarSettingsTab extends BaseStylePanel 
{	
	public BarSettingsTab(String c, PropertyContainer model)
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
		// Replaces the BoxLayout set above, so the rows sit in eleven equal-height grid cells and
		// nine of them stay empty.
		positionPanel.setLayout(new GridLayout(11,1));		
		panel.add(positionPanel, BorderLayout.CENTER);                        

		positionPanel.add(createPropertyRow(Messages.getMessage("Properties","id_start_bar"), model.getProperty("Start Bar")));
		positionPanel.add(createPropertyRow(Messages.getMessage("Properties","id_stop_bar"), model.getProperty("Stop Bar")));

		JPanel stylePanel=createStylePanel(model);	
		
		stylePanel.add(createPropertyRow(Messages.getMessage("Properties","id_date_range_show_volume"), model.getProperty("Show Volume")));                        
		stylePanel.add(Box.createVerticalStrut(5));	
				
		JTabbedPane tabPane=new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		
		tabPane.setFont(font);		
		
		// Adding positionPanel here takes it out of panel, because a Swing component has only one
		// parent.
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
