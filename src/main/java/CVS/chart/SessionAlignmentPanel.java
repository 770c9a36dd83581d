package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.i18n.Messages;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Picks how intraday bars are aligned: with session open and resume, with session open, or with a
 * given value in the hours field.
 */
class SessionAlignmentPanel extends ComponentPanel {
	private RadioButton alignResumeButton = new RadioButton("", ""); //Resume alignment radio button
	private RadioButton alignOpenButton = new RadioButton("", ""); //Open alignment radio button
	private RadioButton alignHoursButton = new RadioButton("", ""); //Hours alignment radio button
	private IntegerEditor hoursField = new IntegerEditor(this, ""); //Hours field value editor
	private AlignmentListener radioListener; //Alignment radio button listener
	
	public SessionAlignmentPanel(IntradayBuildDescriptor descriptor) {
		// The group makes the three choices mutually exclusive.
		RadioGroup radioGroup = new RadioGroup(); //prepare radio group
		radioGroup.addRadio(alignResumeButton); //add resume button to radio group
		radioGroup.addRadio(alignOpenButton); //add open button to radio group
		radioGroup.addRadio(alignHoursButton); //add hours button to radio group
		// Resume alignment is the choice when no descriptor is given.
		alignResumeButton.setSelected(true); //select align with open and resume by default
		radioListener = new AlignmentListener(this); //instantiate radio listener
		// Only the hours button listens here, so selecting it refreshes the field's enabled state.
		alignHoursButton.addActionListener(radioListener); //attach listener to align with hh: radio button
		ComponentPanel panel0 = new ComponentPanel(); //resume alignment panel
		panel0.setLayout(new BoxLayout(panel0, BoxLayout.X_AXIS)); //setup horizontal panel
		panel0.add(alignResumeButton); //add align with open and resume radio button to panel
		panel0.add(new AutoSizeLabel(Messages.getMessage("Charts", "align with open and resume session"))); //add align with open and resume label to panel
		panel0.add(Box.createHorizontalGlue());	//add horizontal glue to push items to the left
		ComponentPanel panel1 = new ComponentPanel(); //open alignment panel
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS)); //setup horizontal panel
		panel1.add(alignOpenButton); //add open alignment radio button to panel
		panel1.add(new AutoSizeLabel(Messages.getMessage("Charts", "align with open session"))); //add label
		panel1.add(Box.createHorizontalGlue());	//add horizontal glue to push items to the left
		ComponentPanel panel2 = new ComponentPanel(); //hours alignment panel
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS)); //setup horizontal layout for this panel
		panel2.add(alignHoursButton); //add align with hours radio button to panel
		panel2.add(new AutoSizeLabel(Messages.getMessage("Charts", "align with hh:"))); //add label
		panel2.add(hoursField); //add hours field editor to panel
		panel2.add(Box.createHorizontalGlue());	//add horizontal glue to push items to the left
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); //vertical layout
		add(panel0); //add resume and open panel to this panel
		add(Box.createVerticalStrut(5)); //add vertical strut
		add(panel1); //add open panel to this panel
		add(Box.createVerticalStrut(5)); //add vertical strut
		add(panel2); //add align with hours panel to current panel
		add(Box.createVerticalGlue()); //vertical glue to force the rows up
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); //insets for this panel
		// Resume takes precedence over open, and hours is picked only when both flags are false.
		if(descriptor != null) { //if descriptor not null
			if(descriptor.isAlignResume()) //if align resume flag set
				alignResumeButton.setSelected(true);
			else if(descriptor.isAlignOpen()) //if align open flag set
				alignOpenButton.setSelected(true);
			else //default align hours
				alignHoursButton.setSelected(true);
			// The value is loaded even when hours alignment is not selected.
			hoursField.setValue(descriptor.getHours()); //set hours field value
		}
		// Runs after the initial selection, so the field starts enabled only for hours alignment.
		updateHoursEnabled();
	}
	
	@Override
	public void close() { //override to close panel
		if(canClose()) {
			return;
		}
		// The listener is detached before the buttons are disposed.
		alignHoursButton.removeActionListener(radioListener); //remove radio button listener
		radioListener = null; //clear reference
		alignResumeButton.dispose(); //dispose align with open and resume button
		alignOpenButton.dispose(); //dispose align with open button
		alignHoursButton.dispose(); //dispose align with hours button
		hoursField.dispose(); //dispose hours field editor
		super.close(); //delegate the call to super
	}
	
	public IntradayBuildDescriptor getDescriptor() {
		// Hours alignment is implied when both flags are false.
		return new IntradayBuildDescriptor(alignResumeButton.isSelected(), alignOpenButton.isSelected(), hoursField.getValue());
	}
	
	/**
	 * Radio buttons get the listener as a key handler; the hours field calls it on its own keys.
	 */
	public void addListener(StartStopListener listener) {
		alignResumeButton.addKeyHandler(listener);
		alignOpenButton.addKeyHandler(listener);
		alignHoursButton.addKeyHandler(listener);
		hoursField.addListener(listener);
	}
	
	public void removeListener(StartStopListener listener) {
		alignResumeButton.removeKeyHandler(listener);
		alignOpenButton.removeKeyHandler(listener);
		alignHoursButton.removeKeyHandler(listener);
		hoursField.removeListener(listener);
	}
	
	final void updateHoursEnabled() { //hours field is enabled only with the hours alignment
		hoursField.setEnabled(alignHoursButton.isSelected()); //toggle enabled field
	}
}
