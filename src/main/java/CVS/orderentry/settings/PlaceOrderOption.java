/*
 * Immutable combo entry pairing a confirmation mode with its caption; toString supplies the text
 * the combo displays.
 */
package CVS.orderentry.settings;

class PlaceOrderOption {
	private PlaceOrderConfirmation mode;
	private String label;
	
	public PlaceOrderOption(PlaceOrderConfirmationEditor parent, PlaceOrderConfirmation mode, String label){
		this.mode = mode;
		this.label = label;
	}

	public PlaceOrderConfirmation getMode() {
		return mode;
	}
	
	@Override
	public String toString(){
		return label;
	}
	
}
