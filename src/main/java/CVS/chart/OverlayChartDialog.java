/*
 * Popup for choosing how an overlay chart lines up with the primary chart. Edits go to
 * syncSettings, a settings object filled from the descriptor, through the helper listeners. Radio
 * buttons choose the mode, two check boxes refine the year and week modes, and an integer field
 * holds the offset. Only "Ok" gives the settings back to the descriptor and applies the
 * primary-scale choice to manualRange; "Cancel" and other commands do neither. buildLayout sets
 * the starting control states from the stored mode.
 */
package CVS.chart;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class OverlayChartDialog extends PopupContent {

	private OverlayButtonBar buttonBar;
	private RadioButton syncTimestampsCheck;
	private RadioButton dateMatchYearCheck;
	private RadioButton offsetCheck;
    private RadioButton weeksMatchCheck;
    /**
     * Package-visible so the sync listeners can read these boxes and enable or disable them.
     */
    CVSCheckBox interpolationCheck;
    CVSCheckBox dayOfWeekCheck; 
    private CVSCheckBox primaryScaleCheck;
    
	private IntegerEditor offsetField;
	
	/**
	 * True only after "Ok"; every other command sets it back to false.
	 */
	private boolean confirmed = false;
	
	private OverlayDescriptor chartContext;
	
	private ManualRange manualRange;
	
	/**
	 * Working settings edited while the dialog is open; the listeners read and write them through
	 * this field.
	 */
	OverlaySyncSettings syncSettings;
	
	private Font labelFont;
	private FontMetrics fontMetrics;
	
    private DialogButtonListener buttonListener;
    private SyncActionListener syncListener;
    private SyncInterpolationListener interpolationListener;
    private SyncDayOfWeekListener dayListener;
    
	public OverlayChartDialog(OverlayDescriptor chartContext, ManualRange manualRange) {
		setTitle (Messages.getMessage("Charts", "id_edit_overlay_chart_sync_type"));
		this.chartContext = chartContext;
		this.manualRange = manualRange;
		// A new settings object is filled from the descriptor, and the descriptor receives it only
		// when Ok is pressed.
		syncSettings = new OverlaySyncSettings();
		syncSettings.copyFrom(chartContext.getSynchronization());

        // The listeners are created before the controls so each control can be wired as it is
        // built.
        interpolationListener = new SyncInterpolationListener(this);
        dayListener = new SyncDayOfWeekListener(this);
        buttonListener = new DialogButtonListener(this);
        syncListener = new SyncActionListener(this);
        
		labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(labelFont);
		
        syncTimestampsCheck = new RadioButton(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString(), 
                Messages.getMessage("Charts", "Use the primary scale for the overlay"));
		syncTimestampsCheck.setFont(labelFont);
        syncTimestampsCheck.addActionListener(syncListener);
        // Key handlers route each control's start and stop events to Ok and Cancel through
        // DialogButtonListener.
        syncTimestampsCheck.addKeyHandler(buttonListener);

        dateMatchYearCheck = new RadioButton(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString(),
        		Messages.getMessage("Charts", "Adjust the year of the overlay to match the primary timescale"));
		dateMatchYearCheck.setFont(labelFont);
        dateMatchYearCheck.addActionListener(syncListener);
        dateMatchYearCheck.addKeyHandler(buttonListener);

        weeksMatchCheck = new RadioButton(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString(),
        		Messages.getMessage("Charts", "weeksMatch"));
		weeksMatchCheck.setFont(labelFont);
        weeksMatchCheck.addActionListener(syncListener);
        weeksMatchCheck.addKeyHandler(buttonListener);

        offsetCheck = new RadioButton(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString(),
        		Messages.getMessage("Charts", "Start overlay from primary index"));
		offsetCheck.setFont(labelFont);
        offsetCheck.addActionListener(syncListener);
        offsetCheck.addKeyHandler(buttonListener);
		
		interpolationCheck = new CVSCheckBox("useInterpolation", Messages.getMessage("Charts", "useInterpolation"));
		interpolationCheck.setFont(labelFont);
		interpolationCheck.addKeyActionListener(buttonListener);
        interpolationCheck.addCheckListener(interpolationListener);
        
        dayOfWeekCheck = new CVSCheckBox("useDayOfWeek", Messages.getMessage("Charts","useDayOfWeek"));
        dayOfWeekCheck.setFont(labelFont);
        dayOfWeekCheck.addKeyActionListener(buttonListener);
        dayOfWeekCheck.addCheckListener(dayListener);
        
        
        // The primary-scale box has no listener; its state is read only when Ok is pressed.
        primaryScaleCheck = new CVSCheckBox("usePrimaryValuesScale",Messages.getMessage("Charts","id_use_primary_values_scale_for_overlay"));
        primaryScaleCheck.setFont(labelFont);
        
        // Without a manual range the box starts unchecked, and Ok does not apply it.
        if(manualRange != null){
        	boolean manual = manualRange.isManual();
        	primaryScaleCheck.setSelected(manual);
        }else{
        	primaryScaleCheck.setSelected(false);
        }
		
		// Created after the controls; its actions go to getActionListener, and buildLayout places
		// it at the bottom.
		buttonBar = new OverlayButtonBar(this);
		buttonBar.addListener(getActionListener());
		
		buildLayout(chartContext);
	}

	@Override
	public void dispose() {
		
		// When canClose() is true, dispose returns before removing listeners or calling
		// super.dispose.
		if (canClose()) {
			return;
		}
		
		syncTimestampsCheck.removeActionListener(syncListener);
		dateMatchYearCheck.removeActionListener(syncListener);
		offsetCheck.removeActionListener(syncListener);
		syncTimestampsCheck.removeKeyHandler(buttonListener);
		dateMatchYearCheck.removeKeyHandler(buttonListener);
		offsetCheck.removeKeyHandler(buttonListener);
		interpolationCheck.removeCheckListener(interpolationListener);
		dayOfWeekCheck.removeCheckListener(dayListener);
		buttonBar.removeListener(getActionListener());
		buttonBar.dispose();
		// offsetField is assigned in buildLayout, which the constructor always runs.
		offsetField.dispose();
		
		super.dispose();
	}
	
	@Override
	protected void onCommand(String command) {
		
		// Ok gives syncSettings to the descriptor and applies the primary-scale choice before
		// closing.
		if (command.equals("Ok")) {
			confirmed = true;
			chartContext.setSynchronization(syncSettings);
			if (manualRange != null) {
				manualRange.setManual(primaryScaleCheck.isSelected());
			}
			requestClose();
		}
		
		else if (command.equals("Cancel")) {
			confirmed = false;
			requestClose();
		}
		
		else {
			// Other commands clear confirmed and go on to PopupContent's handling.
			confirmed = false;
			super.onCommand(command);
		}
	}

	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	
	// LAYOUT ------------------------------------------------------------------
	
	private void buildLayout(OverlayDescriptor chartContext) {
		
		ComponentPanel titlePanel = new ComponentPanel();
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		
		String title = chartContext.getDescriptorName();
		JLabel label = new JLabel(title);
		label.setFont(labelFont);
		
		titlePanel.add(Box.createHorizontalStrut(5));
		titlePanel.add(label);
		titlePanel.add(Box.createHorizontalGlue());
		
		// sync-combo
	    PropertyContainer properties = syncSettings.getProperties();
        // The stored mode string maps to one OverlaySyncProperty, and each flag below tests for
        // one of the seven modes.
        String synchronization = (String) properties.getProperty("synchronization").getValue();
        OverlaySyncProperty current = OverlaySyncSettings.fromString(synchronization);
        boolean timestamps = (current == OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS);
        boolean year = (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR);
        boolean ydw = (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK);
        boolean weeks = (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS);
        boolean weeksInterpolated = (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED);
        boolean yearInterpolated = (current == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED);
        
        boolean offset = (current == OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET);
		
		ComponentPanel comboPanel = new ComponentPanel();
		
		TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Synchronization"));
		border.setTitleFont(labelFont);
		comboPanel.setBorder(border);

		comboPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		RadioGroup radioGroup = new RadioGroup();
		radioGroup.addRadio(syncTimestampsCheck);
		radioGroup.addRadio(offsetCheck);
		radioGroup.addRadio(dateMatchYearCheck);
        radioGroup.addRadio(weeksMatchCheck);
		
		syncTimestampsCheck.setSelected(timestamps);
		// Several modes share one radio: year, year-interpolated and year-plus-day-of-week select
		// the year radio, and weeks and weeks-interpolated select the weeks radio.
		dateMatchYearCheck.setSelected(year || yearInterpolated || ydw);
        weeksMatchCheck.setSelected(weeks || weeksInterpolated);
        offsetCheck.setSelected(offset);
        
        // Example: a stored weeks-interpolated mode checks and enables interpolation but leaves
        // day of week disabled and unchecked; year-plus-day-of-week enables both boxes but checks
        // only day of week.
        boolean interpolate = weeksInterpolated || yearInterpolated;
        boolean enableInterpolation = interpolate || weeks || year || ydw;
        boolean enableDay = ydw || year || yearInterpolated;
        interpolationCheck.setEnabled(enableInterpolation);
        interpolationCheck.setSelected(interpolate);
        
        dayOfWeekCheck.setEnabled(enableDay);
        dayOfWeekCheck.setSelected(ydw);
        
		// offset / text
        offsetField = (IntegerEditor) properties.getProperty("offset").getOrCreateComponent();
		offsetField.addEnterEscapeListener(buttonListener);
		offsetField.addListener(syncListener);
		offsetField.setFont(labelFont);
		
		// Room for about six wide characters plus padding: with a 'W' width of 9 and a height of
		// 15, the field is 84 by 21 pixels.
		int width = fontMetrics.charWidth('W') * 6 + 30;
		int height = fontMetrics.getHeight() + 6;
		offsetField.setFieldSize(width, height);

		ComponentPanel offsetPanel = new ComponentPanel();
		offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
		offsetPanel.add(offsetCheck);
		offsetPanel.add(Box.createHorizontalStrut(10));		
		offsetPanel.add(offsetField);
		offsetPanel.add(Box.createHorizontalGlue());
		
		ComponentPanel daySetting = new ComponentPanel();
		daySetting.setLayout(new BoxLayout(daySetting, BoxLayout.X_AXIS));
        daySetting.add(dayOfWeekCheck);
        daySetting.add(Box.createHorizontalGlue());
        daySetting.add(interpolationCheck);
        
		// lay them out  
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = .1D;
      c.gridwidth = 2;
      comboPanel.add(primaryScaleCheck, c);
      
      c.gridy = GridBagConstraints.RELATIVE;
      
      c.gridx = 0;
      comboPanel.add(syncTimestampsCheck, c);
      
      c.gridx = 1;
      comboPanel.add(offsetPanel, c);
      
      // these components occupy the entire row
      c.gridx = 0;
      comboPanel.add(weeksMatchCheck, c);
      comboPanel.add(dateMatchYearCheck, c);
      comboPanel.add(daySetting, c);

		// build the frame
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Top to bottom: title, synchronization panel, then the button bar inside a
		// LabeledControlPanel, with struts between them.
		add(Box.createVerticalStrut(5));
		add(titlePanel);
		add(Box.createVerticalStrut(5));
		add(comboPanel);
		add(Box.createVerticalStrut(5));
		
		add(new LabeledControlPanel(buttonBar, "CVS.Modules.Charts.NewChartDialog"));
		add(Box.createVerticalStrut(10));
	}

}
