/*
 * Lets the user pick how an order is confirmed when placed. A labelled combo offers three
 * PlaceOrderOption entries, each pairing a PlaceOrderConfirmation mode with a localized caption.
 * getConfirmation and setConfirmation translate between the selected entry and its mode, so
 * callers only deal with modes. The combo is sized from the plain default font before the row is
 * laid out, and the label takes the same height. Each step reports its own failures to
 * ErrorReporter instead of throwing.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.FeatureGate;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

class PlaceOrderConfirmationEditor extends ComponentPanel {
	/**
	 * Fixed three-entry list backing the combo; setConfirmation searches only this array, so a
	 * mode must appear here to be selectable.
	 */
	private PlaceOrderOption[] options;
	private TextComboBox placeOrderCombo;
	
	public PlaceOrderConfirmationEditor(){
		try{
			//populate the array of options for the combo
			options = new PlaceOrderOption[3];
			options[0] = new PlaceOrderOption(this, PlaceOrderConfirmation.DEFAULT, Messages.getMessage("Properties", "Use setting from Order Entry Properties"));
			options[1] = new PlaceOrderOption(this, PlaceOrderConfirmation.PLACE, Messages.getMessage("Properties", "Enter the order immediately"));
			options[2] = new PlaceOrderOption(this, PlaceOrderConfirmation.REVIEW, Messages.getMessage("Properties", "Preview the order"));
			
			//construct our combo and its model
			placeOrderCombo = new TextComboBox("");
			placeOrderCombo.setModel(new DefaultComboBoxModel<>(options));
			// Starts on the first entry, which defers to the Order Entry Properties setting; the
			// feature gate below may replace it.
			placeOrderCombo.setSelectedItem(options[0]);
			// With the extended feature on, preview is selected and the combo is disabled, so the
			// user cannot move it off preview.
			if(FeatureGate.isExtendedFeatureOn()){
				//default to the option to review
				placeOrderCombo.setSelectedItem(options[2]);
				//and lock it down
				placeOrderCombo.setEnabled(false);
			}
			
			//size the combo to have our dimensions
			int w = preferredComboWidth(placeOrderCombo);
			int h = preferredComboHeight(placeOrderCombo);
			placeOrderCombo.applySize(w, h);

			//caption for the combo
			AutoSizeLabel lbl = new AutoSizeLabel(Messages.getMessage("OrderEntry", "When Placing an Order"));
			// The label takes the combo's height so both controls line up in the horizontal row.
			lbl.setFixedHeight(h);
			
			//now layout
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(lbl);
			add(Box.createHorizontalStrut(5));
			add(placeOrderCombo);
			
			//panel height
			setHeight2(h);
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - create the place order confirmation editor");			
		}
	}
	
	@Override
	public void destroy(){
		//check dispose state
		if(canClose())return;
		
		//release
		try {
			placeOrderCombo.dispose();
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - release the place order confirmation editor");			
		}
		
		//super
		super.destroy();
	}
	
	/**
	 * Retrieve the currently selected place order confirmation.
	 * @return
	 */
	public PlaceOrderConfirmation getConfirmation(){
		PlaceOrderConfirmation confirmation = PlaceOrderConfirmation.DEFAULT;
		try {
			// A null selection or an item that is not a PlaceOrderOption throws inside the try;
			// the error is reported and DEFAULT is returned.
			confirmation = ((PlaceOrderOption) placeOrderCombo.getSelectedItem()).getMode();
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - determine the currently selected place order confirmation");
		}
		return confirmation;
	}
	
	/**
	 * Select the supplied place order confirmation mode.
	 * @param confirmation
	 */
	public void setConfirmation(PlaceOrderConfirmation confirmation){
		try {
			//find the combo option
			PlaceOrderOption option = null;
			for (int i = 0; i < options.length; i++) {
				// Modes are compared by reference; a null or unmatched mode leaves the current
				// selection unchanged.
				if(options[i].getMode() == confirmation){
					option = options[i];
					break;
				}
			}
			
			//set if found
			if(option != null)placeOrderCombo.setSelectedItem(option);
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - select the currently place order confirmation");			
		}
	}
	
	private int preferredComboHeight(TextComboBox combo){
		int h = 20;
		try {
			// Font line height plus 5 px of padding, e.g. 15 + 5 = 20; the default of 20 remains
			// if measuring fails.
			h = combo.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 5;
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - place order confirmation - preferred combo height");			
		}
		return h;
	}
	
	private int preferredComboWidth(TextComboBox combo){
		int w = 100;
		try {
			// Example: if the longest caption measures 150 px, bW = max(100, 150 + 30) = 180 and
			// the combo is 180 + 30 = 210 wide; with only short captions it is still 130, and 100
			// if measuring fails.
			int bW = 100;
			FontMetrics f = combo.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			//find the longest string
			for (int i = 0; i < combo.getItemCount(); i++) {
				//text plus padding
				bW = Math.max(bW, f.stringWidth(String.valueOf(combo.getItemAt(i))) + (2*15));
			}
			//width of the combo
			w = bW+(2*15);
		} catch(Throwable t) {
	        ErrorReporter.report(t, this.getClass(), "QM - place order confirmation - preferred combo width");			
		}
		return w;
	}
	
}
