package CVS.hub.testsettings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.auth2.LocalPortRange;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * Pane with a combo box for choosing the Keycloak callback port.
 */
class CallbackPortPane extends ComponentPanel {
	private TextComboBox portComboBox;
	
	/**
	 * Looked up once and reused as the marker that getPort and setPort compare against, so it must
	 * equal the first model entry exactly.
	 */
	private String anyPortLabel  = Messages.getMessage("General", "id_any_port");
	
	public CallbackPortPane() {	
		portComboBox = new TextComboBox("");
		populatePorts(portComboBox);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		this.add(portComboBox);
		this.add(Box.createHorizontalGlue());
	}
	
	/** 
	 * @see CVS.ComponentsV2.ComponentPanel#release()
	 */
	@Override
	public void dispose() {
		if (canClose())
			return;
		
		portComboBox.dispose();

		super.dispose();
	}
	
	/**
	 * Inserts the ports from local range into combobox.
	 */
	private void populatePorts(TextComboBox portsComboBox) {
		try {
			int[] ports = new LocalPortRange().getPorts();
			// Index 0 holds the any-port label, so the array is one longer than the range; e.g.
			// ports {8080, 8081} give [label, "8080", "8081"].
			String[] sPorts = new String[ports.length + 1];
			sPorts[0] = anyPortLabel;
			for (int i = 0; i < ports.length; i++) {
				sPorts[i + 1] = String.valueOf(ports[i]); 
			}
			portsComboBox.setModel(new DefaultComboBoxModel<>(sPorts));
		} catch(Throwable t) {
			// On failure the model set up by the constructor is left in place.
			ErrorReporter.report(t, getClass(), "KC - populate callback ports");
		}
	}
	
	/**
	 * @return the currently selected port number, or 0 if it is the label for
	 * any port 
	 */
	public String getPort() {
		// Stored settings use "0" for any port; the label is only what the user sees.
		String text = portComboBox.getSelectedItem().toString();
		if (text.equals(anyPortLabel)) {
			text = "0";
		}
		
		return text;
	}
	
	/**
	 * Sets the current port to use in the combo box
	 * @param port port number, or 0 for any port
	 */
	public void setPort(String port) {
		if (port.equals("0")) {
			port = anyPortLabel;
		}
		
		//Don't set if it is not a valid port
		if (isValidPort(port)) {
			portComboBox.setSelectedItem(port);
		}
	}
	
	/**
	 * Checks if a port is a valid one, contained in the Port Range combobox
	 */
	private boolean isValidPort(String item) {
		try {
			ComboBoxModel<String> model = portComboBox.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				Object object = model.getElementAt(i);
				if (((String) object).equals(item)) {
					return true;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "KC - validate callback port: " + item);
		}
		return false;
	}
	
	/** 
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	@Override
	public void setFont(Font font) { 
		super.setFont(font);
		// Swing can call setFont from the superclass constructor before portComboBox is assigned,
		// hence the null check.
		if (portComboBox != null) 
			portComboBox.setFont(font);
	}
}
