/*
 * Panel for editing a test scenario: a name field and stroke control above a scrollable step
 * chart. load copies a scenario into these controls, and toScenario builds a new scenario from
 * them, with the chart filling in the orders. Stroke changes go straight to the chart through
 * StrokeChangeListener.
 */
package CVS.orderchart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.E.error.OrderException;
import CVS.scenario.test.Scenario;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ScenarioEditor extends ComponentPanel
{
	private EditorField nameField;
	/**
	 * Package-visible so StrokeChangeListener can set its line width; strokeSlider is shared with
	 * it the same way.
	 */
	OrderChartPanel stepPanel;
	private StrokeChangeListener strokeListener;
   	IntegerEditor strokeSlider;

	public ScenarioEditor(EditorMode mode)
	{
		stepPanel = new OrderChartPanel(mode);
			
	   	setLayout(new BorderLayout());
   	   	nameField = new EditorField("name");
		// Starts with a fresh name from the scenario manager; load replaces it for an existing
		// scenario.
		nameField.setText(CVS.chart.ui.ScenarioManager.getInstance().newScenarioName());
		nameField.setFixedSize(200, 20);
		ComponentPanel namePanel = new ComponentPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
			namePanel.add(createLabeledRow("Name", nameField, false));
			
			strokeSlider = new IntegerEditor("stroke", 1, 1, 5, 1);
			strokeSlider.setFixedSize(strokeSlider.getPreferredSize());
			strokeListener = new StrokeChangeListener(this);
				strokeSlider.addListener(strokeListener);
			namePanel.add(createLabeledRow("Stroke", strokeSlider, false));
			namePanel.add(Box.createHorizontalGlue());
			
	    ComponentPanel nameRow = new ComponentPanel();
        nameRow.setLayout(new BoxLayout(nameRow, BoxLayout.Y_AXIS));
           nameRow.add(namePanel);
           
   	    // In PREVIEW mode the name and stroke row is built but never added, so only the chart
   	    // shows.
   	    if (mode == EditorMode.EDIT)
   	    	add(nameRow, BorderLayout.NORTH);
	    add(new JScrollPane(stepPanel), BorderLayout.CENTER);
	}
	
	@Override
    public void release()
    {
        if (canClose())
            return;
        
        strokeSlider.removeListener(strokeListener);
        strokeSlider.release();
        nameField.dispose();
        stepPanel.release();
        super.release();
    }
	
	private ComponentPanel createLabeledRow(String label, JComponent c, boolean stickRight)
	{
	    return createRow(new JLabel(label), c, stickRight);
	}
	
	/**
	 * Row layout: label, 10-pixel gap, component, 10-pixel gap, and trailing glue only when
	 * stickRight is set.
	 */
	private ComponentPanel createRow(JLabel l, JComponent c, boolean stickRight)
	{
		ComponentPanel row = new ComponentPanel();
		row.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			row.add(l);
			row.add(Box.createHorizontalStrut(10));
			row.add(c);
			row.add(Box.createHorizontalStrut(10));		
			if (stickRight)
				row.add(Box.createHorizontalGlue());
        return row;
     }
    
    public void load(Scenario scenario)
    {
    	// A null scenario leaves the defaults in place, which is how a new scenario starts.
    	if (scenario == null)
    		return;
    	nameField.setText(scenario.getName());
    	strokeSlider.setValue(scenario.getStroke());
		stepPanel.loadOrders(scenario);
	}
    
    public Scenario toScenario() throws OrderException
    {
		// Always a new object: stroke and step count are set first, then saveOrders fills the
		// steps and may throw OrderException.
		Scenario out = new Scenario(nameField.getText());
		out.setStroke(strokeSlider.getValue());
		out.initSteps(stepPanel.getStepCount());
		return stepPanel.saveOrders(out);
	}
    
    public void setSelectedStep(int step)
    {
    	stepPanel.setSelectedColumn(step);
	}
 
    public boolean hasValidSteps()
	{
		return stepPanel.validateItems();
	}
}
