package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.chart.renderer.CandleEditorPanel;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Popup that edits one overlay's style on a cloned copy of the settings. The caller's settings
 * change only when Ok is pressed.
 */
public class OverlayPropertiesDialog extends PopupContent
{
	private boolean changed = false;

	private OkCancelPane buttonPanel;
	private CandleEditorPanel stylePanel;
	private ChartSettings2 settings, tmpSettings;	
    
    private String name;
    
    public OverlayPropertiesDialog(ChartSettings2 settings, String chartName)
    {
    	this.name = chartName;
            
        this.settings = settings;
        
        // Edits go to the clone, so Cancel leaves the caller's settings as they were.
        tmpSettings = (ChartSettings2)settings.clone();
        
        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS);
        
	    // get chart type
	    String chartType = this.getChartType();

	    // set title
	    setTitle("Overlay " + chartType + " Properties");

		// create candle panel
        stylePanel = new CandleEditorPanel(tmpSettings.lookupChartItem(this.name));

	    // create content panel
	    buildContent(chartType);			
    }
    
    @Override
    public void release()
    {
    	if (canClose()) return;
    	
    	this.stylePanel.release();
    	this.buttonPanel.disposeContent();
		this.settings = null;

    	super.release();
    }

    // get flag indicating change
    public boolean isConfirmed()
    {
	    // True only after Ok. Cancel sets it back to false.
	    return changed;
	}

    // build content panel
	private void buildContent(String chartType)
	{
    	// The chart name, matched exactly, selects the rows. "Candles" delegates to the candle
    	// editor, and any name outside the five listed leaves only the buttons.
    	ComponentPanel contentPanel = new ComponentPanel();
    	
    	contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// add components for chart type
	    if (chartType.equals("Bars"))
	    {
	    	buildBarsContent(contentPanel);
	    }
	    else if (chartType.equals("Candles"))
	    {
	    	stylePanel.buildContent(contentPanel);
	    }
	    else if (chartType.equals("Lines"))
	    {
	    	buildLinesContent(contentPanel);
	    }
	    else if (chartType.equals("Area"))
	    {
	    	buildAreaContent(contentPanel);
	    }
	    else if (chartType.equals("Points And Figure"))
	    {
	    	buildPnFContent(contentPanel);
	    }

	    // add button panel
	    buttonPanel.addListener(getActionListener());
	    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
	    
	    // set overall panel layout
    	setLayout(new BorderLayout());
    	
		// add content panel
	    add(contentPanel, BorderLayout.CENTER);

	    // add button panel
	    add(buttonPanel, BorderLayout.SOUTH);			
	}
	
	// build bars panel content
	private void buildBarsContent(ComponentPanel panel)
	{

		// A missing group or property throws before any row is added, so the failure is reported
		// and the panel stays empty.
		try
		{
		    // get property container
		    PropertyContainer container = this.tmpSettings
		    	.lookupChartItem(this.name)
		    	.getViewSettings("Bars");

		    
	    	// create row for high bar
	        ComponentPanel highBarRow = buildRow(Messages.getMessage("Properties", "Open < Close"), container.getProperty("High Bar Color"));
	        
	    	// create row for low bar
	        ComponentPanel lowBarRow = buildRow(Messages.getMessage("Properties", "Open > Close"), container.getProperty("Low Bar Color"));

	    	// create row for size
	        ComponentPanel sizeRow = buildRow(Messages.getMessage("Properties", "Size"), container.getProperty("Size"));

	        // set layout
		    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		    
		    // add rows
		    panel.add(highBarRow);
		    panel.add(lowBarRow);
		    panel.add(sizeRow);
		    
		    // fill remaining with glue
		    panel.add(Box.createVerticalGlue());
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "build bars content");
		}
	}

	// build lines panel content
	private void buildLinesContent(ComponentPanel panel)
	{
		// Same pattern as the bars panel, with a color row and a width row from the "Lines" group.
		try
		{
		    // get property container
		    PropertyContainer container = this.tmpSettings
		    	.lookupChartItem(this.name)
		    	.getViewSettings("Lines");
	    	// create row for line color
	        ComponentPanel lineColorRow = buildRow(Messages.getMessage("Charts", "Color"), container.getProperty("Line Color"));
	        
	    	// create row for line width
	        ComponentPanel lineWidthRow = buildRow(Messages.getMessage("Properties", "Width"), container.getProperty("Line Width"));

	        // set layout
		    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		    // add rows
		    panel.add(lineColorRow);
		    panel.add(lineWidthRow);
		    
		    // fill remaining 
		    panel.add(Box.createVerticalGlue());
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "build lines content");			
		}
	}

	// build area panel content
	private void buildAreaContent(ComponentPanel panel)
	{
		// Same pattern as the bars panel, using the "Area" group.
		try
		{
		    // get property container
		    PropertyContainer container = this.tmpSettings
		    	.lookupChartItem(this.name)
		    	.getViewSettings("Area");
		    
	    	// create row for area color
	        ComponentPanel areaColorRow = buildRow(Messages.getMessage("Charts", "Color"), container.getProperty("Area Color"));
	        
	    	// create row for line width
	        ComponentPanel lineWidthRow = buildRow(Messages.getMessage("Properties", "Width"), container.getProperty("Line Width"));

	        // set layout
		    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		    
		    // add rows
		    panel.add(areaColorRow);
		    panel.add(lineWidthRow);
		    
		    // fill remaining 
		    panel.add(Box.createVerticalGlue());
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "build area content");
		}
	}

	// build PnF panel content
	private void buildPnFContent(ComponentPanel panel)
	{
		// Same pattern as the bars panel, with the X and O color rows.
		try
		{
		    // get property container
		    PropertyContainer container = this.tmpSettings
		    	.lookupChartItem(this.name)
		    	.getViewSettings("Points And Figure");
		    
	    	// create row for X color
	        ComponentPanel xColorRow = buildRow(Messages.getMessage("Properties", "X Color"), container.getProperty("X Color"));
	        
	    	// create row for O color
	        ComponentPanel oColorRow = buildRow(Messages.getMessage("Properties", "O Color"), container.getProperty("O Color"));

	        // set layout
		    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		    // add rows
		    panel.add(xColorRow);
		    panel.add(oColorRow);
		    
		    // fill remaining 
		    panel.add(Box.createVerticalGlue());
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "build PnF content");				
		}
	}
	
	// get chart type
	private String getChartType()
	{
		return this.tmpSettings.getChartName();
	}

	// build individual row
	private ComponentPanel buildRow(String labelText, Property property)
	{
		// create panel - using horizontal BoxLayout
		ComponentPanel panel = new ComponentPanel();
		// Label, then a 10-pixel gap, then glue that pushes the editor component to the right
		// edge.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		// add label
		panel.add(new JLabel(labelText));
		
		// add space
	    panel.add(Box.createHorizontalStrut(10));
		
		// fill remaining
	    panel.add(Box.createHorizontalGlue());
		
		// add component
	    panel.add(property.getOrCreateComponent());
	    
	    return panel;
	}

	@Override
	protected void onCommand(String command)
	{
	    // The candle panel is applied before the clone is copied into the caller's settings, so
	    // its edits are part of the copy. Other commands go to the superclass.
	    if (command.equals("Ok"))
	    {
	    	changed = true;
	    	
	    	stylePanel.apply();
	    	
			settings.copyFrom(tmpSettings);
	    	
	    	handleClose();
	    	
		    return;
		}
	    
	    if (command.equals("Cancel"))
	    {
	    	changed = false;
	    	
	        handleClose();
	        
		    return;
	    }
	    
	    super.onCommand(command);			
	}	
}
