/*
 * A dialog for five leveled arcs: it lays out per-level percent, color, weight and style editors,
 * a Diameter switch, a Timeline section and a visibility option above the shared position
 * settings. The Timeline section offers interval options chosen by the model's Chart value.
 * updateForInterval retunes the start and end editors and the unit label for the chosen interval.
 * On Ok, buildLayout turns the chosen interval and the two editor values into period counts. These
 * are kept in static fields of CyclicLeveledArcs, so they are shared process-wide and not stored
 * in the model.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.tabs.ListenableComboBox;
import CVS.charts.primitives.PositionSettings;
import CVS.chart.gann.CyclicLeveledArcs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class IntervalSettingsPanel extends PrimitivePropertiesDialog 
{

    /**
     * Created anew in each buildContentPanel call and registered on the Diameter and Timeline
     * checkboxes and on the interval combo.
     */
    private ChartSettingsListener listener;
    
    /**
     * Percent editors of levels two to five, held in fields so their enabled state can change
     * after construction; buildContentPanel disables them when Diameter is true.
     */
    Component levelTwoPercent;
    Component levelThreePercent;
    Component levelFourPercent;
	Component levelFivePercent;
	
	/**
	 * Assigned in buildContentPanel; timelineStart, timelineEnd, intervalCombo and unitLabel are
	 * what updateForInterval and buildLayout later read and adjust.
	 */
	JCheckBox diameterCheckBox;
	JCheckBox timelineCheckBox;
	IntegerEditor timelineStart;
	IntegerEditor timelineEnd;
	ListenableComboBox intervalCombo;
	JLabel unitLabel;
	
	/**
	 * Option keys: updateForInterval and buildLayout compare IntervalOption.getName() against
	 * these, while the combo shows each option's lower-case label.
	 */
	private static String minutesName="Minutes";
	private static String daysName="Days";
	private static String weeksName="Weeks";
	private static String monthsName="Months";
	private static String quartersName="Quarters";
	private static String yearsName="Years";		
	
	public IntervalSettingsPanel(String name, PropertyContainer model)
	{
		super(name, model);			
	}
	
	@Override
	public void dispose()
	{			
		// Returns without releasing anything when canClose() is true; otherwise the two
		// IntegerEditors are disposed, so buildContentPanel must already have created them.
		if(canClose()) 
			return;
		
		unitLabel=null;
		
		timelineStart.dispose();
		timelineEnd.dispose();
		    			
		super.dispose();
	}
	
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{	    	    
		
	    FontMetrics fm;
		Font font;
		
		font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		fm=FallbackFont.getMetrics(font);
		
		// Fixed editor size is six widths of 'W' plus 30 pixels, by the line height plus 6; a
		// 10-pixel 'W' and a 15-pixel height give 90 by 21.
		int components_width=fm.charWidth('W')*6+30;
		int components_height=fm.getHeight()+6;		
		
	    Dimension dim=new Dimension(components_width, components_height);
			
		listener=new ChartSettingsListener(this);
		
	    ComponentPanel levelPanel = new ComponentPanel();
        
        ComponentPanel levelOnePanel = new ComponentPanel();
        
        // Level one puts the Full Lenght property where later levels put a percent editor; each
        // level row is a 1x4 grid of that field, color, weight and style.
        Component component_full_lenght = createComponent("Full Lenght", model);
        
        Component component_one_color=createComponent("Level One Arc Color", model);
        Component component_one_weight=createComponent("Level One Arc Weight", model);
        Component component_one_style=createComponent("Level One Arc Style", model);
                
        levelOnePanel.setLayout(new GridLayout(1, 4));
        levelOnePanel.add(component_full_lenght);
        levelOnePanel.add(component_one_color);
        levelOnePanel.add(component_one_weight);
        levelOnePanel.add(component_one_style);
        
        ComponentPanel levelTwoPanel = new ComponentPanel();
                
        levelTwoPercent = createComponent("Level Two Arc Percent", model);
        Component component_two_color=createComponent("Level Two Arc Color", model);
        Component component_two_weight=createComponent("Level Two Arc Weight", model);
        Component component_two_style=createComponent("Level Two Arc Style", model);
		
		levelTwoPanel.setLayout(new GridLayout(1, 4));
		levelTwoPanel.add(levelTwoPercent);
		levelTwoPanel.add(component_two_color);
		levelTwoPanel.add(component_two_weight);
		levelTwoPanel.add(component_two_style);
		
		ComponentPanel levelThreePanel = new ComponentPanel();
                
        levelThreePercent = createComponent("Level Three Arc Percent", model);
        Component component_three_color=createComponent("Level Three Arc Color", model);
        Component component_three_weight=createComponent("Level Three Arc Weight", model);
        Component component_three_style=createComponent("Level Three Arc Style", model);
        
        levelThreePanel.setLayout(new GridLayout(1, 4));
		levelThreePanel.add(levelThreePercent);
		levelThreePanel.add(component_three_color);
		levelThreePanel.add(component_three_weight);
		levelThreePanel.add(component_three_style);
		
		ComponentPanel levelFourPanel = new ComponentPanel();
                
        levelFourPercent = createComponent("Level Four Arc Percent", model);
        Component component_four_color=createComponent("Level Four Arc Color", model);
        Component component_four_weight=createComponent("Level Four Arc Weight", model);
        Component component_four_style=createComponent("Level Four Arc Style", model);
		
		levelFourPanel.setLayout(new GridLayout(1, 4));
		levelFourPanel.add(levelFourPercent);
		levelFourPanel.add(component_four_color);
		levelFourPanel.add(component_four_weight);
		levelFourPanel.add(component_four_style);
		
		ComponentPanel levelFivePanel = new ComponentPanel();
                
        levelFivePercent = createComponent("Level Five Arc Percent", model);
        Component component_five_color=createComponent("Level Five Arc Color", model);
        Component component_five_weight=createComponent("Level Five Arc Weight", model);
        Component component_five_style=createComponent("Level Five Arc Style", model);
       
        levelFivePanel.setLayout(new GridLayout(1, 4));
		levelFivePanel.add(levelFivePercent);
		levelFivePanel.add(component_five_color);
		levelFivePanel.add(component_five_weight);
		levelFivePanel.add(component_five_style);        
                
	    // Six rows: the Diameter checkbox row, then levels one to five.
	    levelPanel.setLayout(new GridLayout(6, 1));
        
		Property property = model.getProperty("Diameter");
		
		ComponentPanel diameterPanel=new ComponentPanel();
		diameterPanel.setLayout(new BorderLayout());
		
		// The Diameter property must return a JCheckBox, or this cast throws ClassCastException,
		// and its value must be a non-null Boolean for the unboxing check below.
		diameterCheckBox=(JCheckBox)property.getOrCreateComponent();
		diameterCheckBox.addActionListener(listener);
		
		diameterCheckBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));	       
		diameterCheckBox.setText("Diameter");
		
		// With a diameter arc the percent fields of levels two to five do not apply
		if((Boolean)property.getValue())
		{					
			levelTwoPercent.setEnabled(false);
			levelThreePercent.setEnabled(false);
			levelFourPercent.setEnabled(false);
			levelFivePercent.setEnabled(false);						
		}        

	    diameterPanel.add(diameterCheckBox);			
		
        levelPanel.add(diameterPanel);
		levelPanel.add(levelOnePanel);
		levelPanel.add(levelTwoPanel);
		levelPanel.add(levelThreePanel);
		levelPanel.add(levelFourPanel);
		levelPanel.add(levelFivePanel);
			
		TitledBorder levelTTitledBorder=new TitledBorder(Messages.getMessage("Charts","Components"));
		levelTTitledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));		
		
		levelPanel.setBorder(levelTTitledBorder);
        
				
		ComponentPanel timelinePanel=new ComponentPanel();
		timelinePanel.setLayout(new BoxLayout(timelinePanel,BoxLayout.Y_AXIS));
		
		// property now holds the Timeline property and is read again by the enable check further
		// down, so it must not be reassigned in between.
		property=model.getProperty("Timeline");
		
		ComponentPanel timelineCbPanel=new ComponentPanel();
		timelineCbPanel.setLayout(new BorderLayout());
		
		timelineCheckBox=(JCheckBox)property.getOrCreateComponent();
		timelineCheckBox.addActionListener(listener);
		
		timelineCheckBox.setFont(font);	       
		timelineCheckBox.setText("Timeline");	       
	    timelineCbPanel.add(timelineCheckBox);			
		
		TitledBorder timelineTitledBorder=new TitledBorder(Messages.getMessage("Charts","Timeline"));
		timelineTitledBorder.setTitleFont(font);				
		
		timelinePanel.setBorder(timelineTitledBorder);		
		timelinePanel.add(timelineCbPanel);		
		timelinePanel.add(Box.createVerticalStrut(10));
						
		// timelineStart gets a minimum and maximum in the Daily and Weekly branches and only a
		// maximum in Monthly and Quarterly; under Intraday it keeps its constructor settings.
		timelineStart=new IntegerEditor("Timeline",0);
		timelineStart.setFont(font);
		timelineStart.setSize2(dim);
		
		timelineEnd=new IntegerEditor("Timeline",0, 0, 500);
		timelineEnd.setFont(font);
		timelineEnd.setSize2(dim);
		intervalCombo = new ListenableComboBox();
		intervalCombo.setFont(font);
		intervalCombo.setFixedSize(components_width, components_height);
		
		// Starts as "minutes"; the Daily to Quarterly branches below rewrite and disable it.
		unitLabel = new JLabel("minutes");
		unitLabel.setFont(font);
		
		// Each option pairs a key compared in code with the label the combo displays through
		// toString.
		IntervalOption minutesIntervalOption=new IntervalOption(minutesName,"minutes");
	    IntervalOption daysIntervalOption=new IntervalOption(daysName,"days");
	    IntervalOption weeksIntervalOption=new IntervalOption(weeksName,"weeks");
	    IntervalOption monthsIntervalOption=new IntervalOption(monthsName,"months");
	    IntervalOption quartersIntervalOption=new IntervalOption(quartersName,"quarters");
	    IntervalOption yearsIntervalOption=new IntervalOption(yearsName,"years");	      
	    
	    // Exact string matches on the Chart value; each chart type offers its own period plus
	    // coarser ones, e.g. Weekly offers weeks, months and quarters. A value matching none of
	    // the five leaves the combo empty.
	    if(model.getProperty("Chart").getValue().equals("Chart [ Intraday ]"))
	    {	    	
    		intervalCombo.addItem(minutesIntervalOption);		
    		intervalCombo.addItem(daysIntervalOption);
    		
    		timelineStart.setValue(CyclicLeveledArcs.minuteCount);
    		
    		// In every branch the end editor starts disabled, because the first option is the
    		// chart's own period, the same case in which updateForInterval disables it.
    		timelineEnd.setEnabled(false);
	    }
	    
	    if(model.getProperty("Chart").getValue().equals("Chart [ Daily ]"))
	    {	    	
    		intervalCombo.addItem(daysIntervalOption);
    		intervalCombo.addItem(weeksIntervalOption);    
    		intervalCombo.addItem(monthsIntervalOption);
    		
    		unitLabel.setText("minutes");
    		unitLabel.setEnabled(false);
    		
    		timelineEnd.setEnabled(false);
    		
    		// The start value is primed from the stored count, so reopening the dialog shows the
    		// value last saved by buildLayout.
    		timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
    		timelineStart.setMaximum(CyclicLeveledArcs.periodSteps);
    		
    		timelineStart.setValue(CyclicLeveledArcs.dayCount);
	    }
		
	    if(model.getProperty("Chart").getValue().equals("Chart [ Weekly ]"))
	    {	    	
    		intervalCombo.addItem(weeksIntervalOption);
    		intervalCombo.addItem(monthsIntervalOption);    
    		intervalCombo.addItem(quartersIntervalOption);
    		
    		unitLabel.setText("days");
    		
    		unitLabel.setEnabled(false);
    		
    		timelineEnd.setEnabled(false);
    		
    		timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
    		timelineStart.setMaximum(CyclicLeveledArcs.periodSteps);
    		
    		timelineStart.setValue(CyclicLeveledArcs.weekCount);
	    }
		
	    if(model.getProperty("Chart").getValue().equals("Chart [ Monthly ]"))
	    {	    	
    		intervalCombo.addItem(monthsIntervalOption);
    		intervalCombo.addItem(quartersIntervalOption);    
    		intervalCombo.addItem(yearsIntervalOption);
    		
    		unitLabel.setText("weeks");
    		
    		unitLabel.setEnabled(false);
    		
    		timelineEnd.setEnabled(false);
    		
    		// Monthly and Quarterly set only a maximum, leaving the editor's existing minimum.
    		timelineStart.setMaximum(CyclicLeveledArcs.periodSteps);
    		
    		timelineStart.setValue(CyclicLeveledArcs.monthCount);
	    }		

	    if(model.getProperty("Chart").getValue().equals("Chart [ Quarterly ]"))
	    {	    	
    		intervalCombo.addItem(quartersIntervalOption);
    		intervalCombo.addItem(yearsIntervalOption);
    		
    		unitLabel.setText("quarters");
    		
    		unitLabel.setEnabled(false);
    		
    		timelineEnd.setEnabled(false);
    		
    		timelineStart.setMaximum(CyclicLeveledArcs.periodSteps);
    		
    		timelineStart.setValue(CyclicLeveledArcs.quarterCount);
	    }		
	    
	    // Shows the raw Chart value beside the timeline editors.
	    AutoSizeLabel chart_label=new AutoSizeLabel((String)model.getProperty("Chart").getValue());
	    
	    // Reads the Timeline property; when it is false all timeline editors, the combo and the
	    // label start disabled, whatever the chart branch set above.
	    if(!(Boolean)property.getValue())
		{
			timelineStart.setEnabled(false);
			timelineEnd.setEnabled(false);
			intervalCombo.setEnabled(false);
			unitLabel.setEnabled(false);
		}			    
	    
	    // Registered after the items are added, so filling the combo fires no selection events to
	    // this listener during construction.
	    intervalCombo.addItemListener(listener);
    				
		ComponentPanel intervalComboPanel=new ComponentPanel();		
		
		intervalComboPanel.add(chart_label);
		intervalComboPanel.add(timelineStart);	
		intervalComboPanel.add(intervalCombo);	
		intervalComboPanel.add(timelineEnd);	
		intervalComboPanel.add(unitLabel);			
		
		timelinePanel.add(intervalComboPanel);
		timelinePanel.add(Box.createVerticalStrut(10));
		
		ComponentPanel visibilityPanel=new ComponentPanel();
		
		property=model.getProperty("Visibility");		
		
		visibilityPanel.add(createPropertyRow(Messages.getMessage("Properties","Make Visible Level 4 and 5"), property));				
		visibilityPanel.add(Box.createVerticalStrut(10));	
		
		TitledBorder visibilityTitledBorder=new TitledBorder(Messages.getMessage("Charts","Visibility"));
		visibilityTitledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));		
		
		visibilityPanel.setBorder(visibilityTitledBorder);
		
		// Stacked top to bottom: visibility, timeline, levels, then the shared position settings.
		JComponent positionPanel=PositionSettings.buildComponent(model);

		ComponentPanel allPanels=new ComponentPanel();
		allPanels.setLayout(new BoxLayout(allPanels, BoxLayout.Y_AXIS));

		allPanels.add(visibilityPanel);
		allPanels.add(timelinePanel);
		allPanels.add(levelPanel);
		allPanels.add(positionPanel);
		
        return allPanels;	
    }	
	
	private Component createComponent(String name, PropertyContainer model)
	{
		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		JComponent component;
		Property property;

		// A null name gives an empty placeholder panel; a name with no model property gives a
		// centred label of that name, without the fixed size.
		if(name==null) 
			return new ComponentPanel();

		property=model.getProperty(name);
		if(property!=null)
        {		
			component=property.getOrCreateComponent();
		}
        else
		{
			// No such property: show the name as a centred caption
			component=new JLabel(name);
			component.setFont(font);
			
			JLabel lab=(JLabel)component;
			
			lab.setHorizontalAlignment(SwingConstants.CENTER);
			return lab;
		}					
		component.setFont(font);
		
		FontMetrics fm;
		
		fm=FallbackFont.getMetrics(font);
		// Same size formula as in buildContentPanel, recomputed per call; minimum, preferred and
		// maximum all get it so layouts that honour these sizes keep the editor fixed.
		int components_width=fm.charWidth('W')*6+30;
		int components_height=fm.getHeight()+6;
		
		Dimension dim=new Dimension(components_width, components_height);
		
		component.setMinimumSize(dim);
		component.setPreferredSize(dim);
		component.setMaximumSize(dim);
		
		return component;
	}
	
	// Adjusts the timeline editors and unit label to the chosen interval
	void updateForInterval(String key)
	{
		// The key checks are separate ifs, but the names differ, so at most one branch runs.
		// Branches that set no bounds leave the minimum and maximum from earlier calls or from
		// buildContentPanel.
		if(key.equals(minutesName))
		{
			// Minutes is the finest option, so the end editor and label are switched off and the
			// start range is reset to barOffset through periodSteps.
			timelineEnd.setEnabled(false);

			unitLabel.setText(" ");

			unitLabel.setEnabled(false);

			timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
			timelineStart.setMaximum(CyclicLeveledArcs.periodSteps);

			timelineStart.setValue(CyclicLeveledArcs.minuteCount);

		}

		// The label names the unit buildLayout gives the end value: minutes for days, days for
		// weeks, weeks for months, months for quarters, quarters for years.
		if(key.equals(daysName))
		{
			unitLabel.setText("minutes");

			// The end editor and label are disabled only when the interval equals the chart's own
			// period; a coarser interval enables them for an extra count in the label's unit.
			if(getModel().getProperty("Chart").getValue().equals("Chart [ Daily ]"))
			{
				timelineEnd.setEnabled(false);

				unitLabel.setEnabled(false);
			}
			else
			{
				timelineEnd.setEnabled(true);

				unitLabel.setEnabled(true);
			}

			timelineStart.setValue(CyclicLeveledArcs.dayCount);
		}

		if(key.equals(weeksName))
		{
			unitLabel.setText("days");

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Daily ]"))
			{
				timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
				// Bounds shrink by integer division for coarser units; a periodSteps of 100 would
				// cap weeks at 14 on a Daily chart.
				timelineStart.setMaximum(CyclicLeveledArcs.periodSteps/7);
			}

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Weekly ]"))
			{
				timelineEnd.setEnabled(false);

				unitLabel.setEnabled(false);
			}
			else
			{
				timelineEnd.setEnabled(true);

				unitLabel.setEnabled(true);
			}

			timelineStart.setValue(CyclicLeveledArcs.weekCount);
		}

		if(key.equals(monthsName))
		{
			unitLabel.setText("weeks");

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Daily ]"))
			{
				timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
				timelineStart.setMaximum(CyclicLeveledArcs.periodSteps/31);
			}

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Weekly ]"))
			{
				timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
				// A month on a Weekly chart is capped at periodSteps/4, the same four weeks per
				// month that buildLayout uses.
				timelineStart.setMaximum(CyclicLeveledArcs.periodSteps/4);			

			}

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Monthly ]"))
			{
				timelineEnd.setEnabled(false);

				unitLabel.setEnabled(false);
			}
			else
			{
				timelineEnd.setEnabled(true);

				unitLabel.setEnabled(true);
			}

			timelineStart.setValue(CyclicLeveledArcs.monthCount);
		}

		if(key.equals(quartersName))
		{
			unitLabel.setText("months");

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Weekly ]"))
			{
				timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
				// Weekly divides by 16 and Monthly by 4, the same factors buildLayout uses to turn
				// quarters into weeks and into months.
				timelineStart.setMaximum(CyclicLeveledArcs.periodSteps/16);			

			}

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Monthly ]"))
			{
				timelineStart.setMinimum(CyclicLeveledArcs.barOffset);
				timelineStart.setMaximum(CyclicLeveledArcs.periodSteps/4);			

			}

			if(getModel().getProperty("Chart").getValue().equals("Chart [ Quarterly ]"))
			{
				timelineEnd.setEnabled(false);

				unitLabel.setEnabled(false);
			}
			else
			{
				timelineEnd.setEnabled(true);

				unitLabel.setEnabled(true);
			}

			timelineStart.setValue(CyclicLeveledArcs.quarterCount);
		}

		if(key.equals(yearsName))
		{
			// Years always enable the end editor and label, because no chart branch here has years
			// as its own period; no bounds are set.
			timelineEnd.setEnabled(true);

			unitLabel.setEnabled(true);
			unitLabel.setText("quarters");
			
			timelineStart.setValue(CyclicLeveledArcs.yearCount);
		}
	}
	
	// Writes the edited timeline values back into the arcs' period counts
	private void buildLayout() 
	{
		
		// Requires a selected option; the combo holds items only when the Chart value matched a
		// case in buildContentPanel.
		IntervalOption io=(IntervalOption)intervalCombo.getSelectedItem();
		
		int minutesIn24Hours=1440;
		
		String key=io.getName();
		
		// Each branch stores the start value as the count for the chosen interval. When the chart
		// is finer, it also stores the end value and recomputes the finer count as start times a
		// factor plus the end value.
		if(key.equals(minutesName))
		{
			CyclicLeveledArcs.minuteCount=timelineStart.getValue();				
		}

		if(key.equals(daysName))
		{
			if(getModel().getProperty("Chart").getValue().equals("Chart [ Intraday ]"))
			{
				CyclicLeveledArcs.unusedRateA=timelineEnd.getValue();
				CyclicLeveledArcs.dayCount=timelineStart.getValue();
				// E.g. 2 days and 30 minutes give 2*1440+30 = 2910 minutes.
				CyclicLeveledArcs.minuteCount=(CyclicLeveledArcs.dayCount*minutesIn24Hours)+CyclicLeveledArcs.unusedRateA;
			}
			else
			{
				CyclicLeveledArcs.dayCount=timelineStart.getValue();
			}		
		}

		if(key.equals(weeksName))
		{
			if(getModel().getProperty("Chart").getValue().equals("Chart [ Daily ]"))
			{
				CyclicLeveledArcs.unusedRateB=timelineEnd.getValue();
				CyclicLeveledArcs.weekCount=timelineStart.getValue();
				// E.g. 3 weeks and 2 days give dayCount 3*7+2 = 23.
				CyclicLeveledArcs.dayCount=(CyclicLeveledArcs.weekCount*7)+CyclicLeveledArcs.unusedRateB;				
			}
			else
			{
				CyclicLeveledArcs.weekCount=timelineStart.getValue();				
			}		
		}

		if(key.equals(monthsName))
		{
			if(getModel().getProperty("Chart").getValue().equals("Chart [ Daily ]"))
			{
				CyclicLeveledArcs.unusedRateC=timelineEnd.getValue();
				CyclicLeveledArcs.monthCount=timelineStart.getValue();
				// Here the end value counts weeks: 2 months and 1 week give 2*31+1*7 = 69 days.
				CyclicLeveledArcs.dayCount=(CyclicLeveledArcs.monthCount*31)+(CyclicLeveledArcs.unusedRateC*7);				
			}
			else if(getModel().getProperty("Chart").getValue().equals("Chart [ Weekly ]"))
			{
				CyclicLeveledArcs.unusedRateC=timelineEnd.getValue();
				CyclicLeveledArcs.monthCount=timelineStart.getValue();
				// E.g. 2 months and 1 week give weekCount 2*4+1 = 9.
				CyclicLeveledArcs.weekCount=(CyclicLeveledArcs.monthCount*4)+CyclicLeveledArcs.unusedRateC;				
			}
			else
			{
				CyclicLeveledArcs.monthCount=timelineStart.getValue();				
			}		
		}

		if(key.equals(quartersName))
		{
			if(getModel().getProperty("Chart").getValue().equals("Chart [ Weekly ]"))
			{
				CyclicLeveledArcs.unusedRateD=timelineEnd.getValue();
				CyclicLeveledArcs.quarterCount=timelineStart.getValue();
				// The end value counts months of four weeks: 1 quarter and 2 months give 1*16+2*4
				// = 24 weeks.
				CyclicLeveledArcs.weekCount=(CyclicLeveledArcs.quarterCount*16)+(CyclicLeveledArcs.unusedRateD*4);				
			}
			else if(getModel().getProperty("Chart").getValue().equals("Chart [ Monthly ]"))
			{
				CyclicLeveledArcs.unusedRateD=timelineEnd.getValue();
				CyclicLeveledArcs.quarterCount=timelineStart.getValue();
				// E.g. 1 quarter and 2 months give monthCount 1*4+2 = 6.
				CyclicLeveledArcs.monthCount=(CyclicLeveledArcs.quarterCount*4)+CyclicLeveledArcs.unusedRateD;				
			}
			else
			{
				CyclicLeveledArcs.quarterCount=timelineStart.getValue();				
			}		
		}

		if(key.equals(yearsName))
		{
			if(getModel().getProperty("Chart").getValue().equals("Chart [ Monthly ]"))
			{
				// On a Monthly chart this branch puts the start value in quarterCount and the end
				// value in unusedRateD, then computes monthCount from quarterCount and the stored
				// unusedRateC; quarterCount 2 and unusedRateC 1 give 2*4+1*7 = 15.
				CyclicLeveledArcs.unusedRateD=timelineEnd.getValue();
				CyclicLeveledArcs.quarterCount=timelineStart.getValue();
				CyclicLeveledArcs.monthCount=(CyclicLeveledArcs.quarterCount*4)+(CyclicLeveledArcs.unusedRateC*7);				
			}
			else if(getModel().getProperty("Chart").getValue().equals("Chart [ Quarterly ]"))
			{
				CyclicLeveledArcs.unusedRateE=timelineEnd.getValue();
				CyclicLeveledArcs.yearCount=timelineStart.getValue();
				// Integer division: a yearCount of 10 gives 10/3 = 3, plus unusedRateC; the end
				// value goes to unusedRateE.
				CyclicLeveledArcs.quarterCount=(CyclicLeveledArcs.yearCount/3)+CyclicLeveledArcs.unusedRateC;				
			}
			else
			{
				CyclicLeveledArcs.quarterCount=timelineStart.getValue();				
			}		
		}
	}

	@Override
	protected void onCommand(String name)
	{
		// Ok writes the counts through buildLayout before closing; Cancel closes without touching
		// them; any other command goes to the superclass.
		if(name.equals("Ok"))
		{
			okPressed=true;
			
			buildLayout();
			requestClose();
		}
		else if(name.equals("Cancel"))
		{
			okPressed=false;
			requestClose();
		}
		else
		{
			super.onCommand(name);
		}
	}
    
    /**
     * Combo item: toString gives the shown label, while equals and hashCode use only the name, so
     * two options with the same key are equal even when their labels differ.
     */
    class IntervalOption
    {
    	private String name;
    	private String label;

		public IntervalOption(String name, String label)
		{
			this.name = name;
			this.label = label;
		}

		@Override
		public String toString()
    	{
    		return label;
    	}
		
		public String getName() 
		{
			return name;
		}
		
    	@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;
			IntervalOption that=(IntervalOption)o;
			return Objects.equals(getName(), that.getName());
		}

		@Override
		public int hashCode()
		{
			// Requires a non-null name, whereas equals accepts a null name through Objects.equals.
			return getName().hashCode();
		}
    }	
}
