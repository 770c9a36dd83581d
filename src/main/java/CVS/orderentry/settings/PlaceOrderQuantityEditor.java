/*
 * Edits how an order's quantity is chosen. An override check box gates two radio buttons, size in
 * cell or a custom quantity typed into a QuantityEditor, and a check box for synchronising linked
 * frames. getQuantitySource and setQuantitySource map the check box and radio pair onto a
 * PlaceOrderQtySource, while the custom quantity and synch flag are read and written directly.
 * updateEnabledStates keeps dependent controls disabled until override is checked; it runs after
 * construction and after each programmatic source change. Each accessor reports failures and falls
 * back to a default value.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;
import CVS.orderentry3.QuantityEditor;
import CVS.theme.ThemeRules;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BoxLayout;

class PlaceOrderQuantityEditor extends ComponentPanel {
	private CVSCheckBox overrideCheckBox;
	private RadioButton availableSizeOption;
	private RadioButton customSizeOption;
	private QuantityEditor customQuantityField;
	private CVSCheckBox synchGroupedFramesCheck;
	
	/**
	 * One listener shared by the override box and both radios; destroy removes it from the same
	 * three controls.
	 */
	private ActionForwarder listener;
	
	public PlaceOrderQuantityEditor(){
		try{
			//construct all of our controls
			overrideCheckBox = new CVSCheckBox("override", Messages.getMessage("Properties", "Override Default Quantity"));
			
			availableSizeOption = new RadioButton("available", Messages.getMessage("Properties", "Size in Cell"));
			// The custom radio has an empty caption; the quantity field sits right after it in the
			// same layout row.
			customSizeOption = new RadioButton("custom", "");
			customQuantityField = new QuantityEditor("");
			
			//option to synchronise the quantity of linked frames
			synchGroupedFramesCheck = new CVSCheckBox("synch_frames", Messages.getMessage("Properties", "id_qty_synch_linked_frames"));
			
			//populate our radio group
			RadioGroup grpSize = new RadioGroup();
			grpSize.addRadio(availableSizeOption);
			grpSize.addRadio(customSizeOption);
			//select the default size option
			if(ThemeRules.isFeatureMode()) customSizeOption.setSelected(true);
			else availableSizeOption.setSelected(true);
			
			//setup listeners
			listener = new ActionForwarder(this);
			overrideCheckBox.addCheckListener(listener);
			availableSizeOption.addActionListener(listener);
			customSizeOption.addActionListener(listener);
			
			//setup controls
			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			customQuantityField.setFont(f);
			
			//complete the layout
			buildLayout();
			
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - init");			
		}
		//update the ui
		updateEnabledStates();
	}
	
	@Override
	public void destroy(){
		//check dispose state
		if(canClose())return;
		
		//release
		try {
			// Listeners are detached before the controls are disposed, matching the three
			// registrations made in the constructor.
			overrideCheckBox.removeCheckListener(listener);
			availableSizeOption.removeActionListener(listener);
			customSizeOption.removeActionListener(listener);
			listener = null;
			
			overrideCheckBox.dispose();
			availableSizeOption.dispose();
			customSizeOption.dispose();
			customQuantityField.destroy();
			synchGroupedFramesCheck.dispose();
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - release");						
		}
		
		//super
		super.destroy();
	}
	
	private void buildLayout(){
		try {
			ComponentPanel panel1 = new ComponentPanel();
			panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
			panel1.add(overrideCheckBox);
			
			ComponentPanel panel2 = new ComponentPanel();
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
			panel2.add(availableSizeOption);
			panel2.add(customSizeOption);
			panel2.add(customQuantityField);
			
			//spacer panel
			ComponentPanel panel3 = new ComponentPanel();
			
			ComponentPanel panel4 = new ComponentPanel();
			panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
			panel4.add(synchGroupedFramesCheck);
			
			//layout
			setLayout(new GridLayout(2, 2, 5, 5));
			add(panel1);
			add(panel2);
			add(panel3);
			add(panel4);
			
			//panel height
			setHeight2(preferredHeight()*2+5);

		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - build");			
		}
	}
	
	private int preferredHeight(){
		int h = 20;
		try {
			h = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 5;
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - preferred height");			
		}
		return h;
	}
	
	/**
	 * Return the currently selected quantity source.
	 * @return
	 */
	public PlaceOrderQtySource getQuantitySource(){
		PlaceOrderQtySource source = PlaceOrderQtySource.DEFAULT;
		try {
			// Without override the source is DEFAULT whichever radio is selected; with override
			// but neither radio selected it also stays DEFAULT.
			if(overrideCheckBox.isSelected()){
				if(availableSizeOption.isSelected()){
					source = PlaceOrderQtySource.AVAILABLE_SIZE;
				} else if(customSizeOption.isSelected()){
					source = PlaceOrderQtySource.CUSTOM_SIZE;
				}
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - get quantity source");							
		}
		return source;
	}
	
	/**
	 * Select the specified quantity source.  Also updates the UI accordingly.
	 */
	public void setQuantitySource(PlaceOrderQtySource source){
		try {
			// DEFAULT only clears the override box and keeps the previous radio choice; a null
			// source matches no branch and only the enabled states are refreshed.
			if(source == PlaceOrderQtySource.DEFAULT){
				overrideCheckBox.setSelected(false);
			} else if(source == PlaceOrderQtySource.AVAILABLE_SIZE){
				overrideCheckBox.setSelected(true);
				availableSizeOption.setSelected(true);
			} else if(source == PlaceOrderQtySource.CUSTOM_SIZE){
				overrideCheckBox.setSelected(true);
				customSizeOption.setSelected(true);
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - set quantity source");								
		}
		updateEnabledStates();
	}
	
	/**
	 * Retrieve the current custom quantity.
	 * @return
	 */
	public int getCustomQuantity(){
		// 0 is returned if the field cannot be read.
		int qty = 0;
		try {
			qty = customQuantityField.getQuantity();
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - get custom quantity");										
		}
		return qty;
	}
	
	/**
	 * Set the currently selected custom quantity.
	 * @param qty
	 */
	public void setCustomQuantity(int qty){
		try {
			customQuantityField.setQuantity(qty);
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - set custom quantity");												
		}
	}
	
	/**
	 * Indicates whether or not grouped frames should have the quantity synchronized.
	 * @return
	 */
	public boolean canSynchGroupedFrames(){
		boolean sync = false;
		try {
			sync = synchGroupedFramesCheck.isSelected();
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - can synch grouped frames");												
		}
		return sync;
	}
	
	/**
	 * Sets whether or not grouped frames should use the same quantity value.
	 * @param synch
	 */
	public void setSynchGroupedFrames(boolean synch){
		try {
			synchGroupedFramesCheck.setSelected(synch);
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - set synch grouped frames");													
		}
	}
	
	/**
	 * Override off disables all four dependent controls. Override on enables both radios, and
	 * enables the quantity field and synch box only while the custom radio is selected; e.g.
	 * override on with size in cell leaves both of them disabled.
	 */
	final void updateEnabledStates(){
		try {
			if(!overrideCheckBox.isSelected()){
				availableSizeOption.setEnabled(false);
				customSizeOption.setEnabled(false);
				customQuantityField.setEnabled(false);
				synchGroupedFramesCheck.setEnabled(false);			
			} else {
				availableSizeOption.setEnabled(true);
				customSizeOption.setEnabled(true);
				customQuantityField.setEnabled(customSizeOption.isSelected());
				synchGroupedFramesCheck.setEnabled(customSizeOption.isSelected());
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - place order quantity editor - selection changed");						
		}
	}
	
}
