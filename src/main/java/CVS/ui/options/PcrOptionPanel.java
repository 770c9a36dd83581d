/*
 * Shows a titled row with a label and On/Off radio buttons that turn the put/call ratio display on
 * and off. The constructor creates the components first, then fonts, tooltips, listeners, the
 * radio group and the box layout. Each click is written to the settings' "Put Call Ratio Option"
 * property as a Boolean. With null settings, the buttons start unselected and clicks are ignored.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.properties.Property;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * PCR options layout.
 */
public class PcrOptionPanel extends ComponentPanel implements StringActionListener {

	/** settings for PCR */
	private PutCallRatioConfig settings;

	/* COMPONENTS */
	
	private RadioButton onButton, offButton;
	private JLabel label;
	
	public PcrOptionPanel(PutCallRatioConfig settings) {
		this.settings = settings;

		buildComponents();
		layoutAll();
		
	}
	
	/**
	 * When canClose() returns true, this returns at once. Otherwise it releases the settings,
	 * disposes both buttons, and then closes the parent panel.
	 */
	@Override
	public void close() {
		
		if(canClose()) {
			return;
		}
		
		if (settings != null) {
			settings.release();
		}
		
		onButton.dispose();
		offButton.dispose();

		super.close();
	}
	
	/* initialisation */
	
	private void buildComponents() {
		
		String labelText = Messages.getMessage("Options", "id_put_call_ratio_label");
		String onText = Messages.getMessage("Properties", "ON");
		String offText = Messages.getMessage("Properties", "OFF");
		
		label = new JLabel(labelText);
		// These action command strings must match the ones tested in actionPerformed.
		onButton = new RadioButton("pcrOn", onText);
		offButton = new RadioButton("pcrOff", offText);
	}

	private void layoutAll() {
		
		Font fontB = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	
		applyFont(fontB);
		setTooltips();
		addListeners();
		createGroup();
		buildLayout(fontB);
	}
	
    private void applyFont(Font font) {
		label.setFont(font);
		onButton.setFont(font);
		offButton.setFont(font);
	}
    
    private void setTooltips() {
		onButton.setToolTipText(Messages.getMessage("Properties", "id_show_put_call_ratio"));
		offButton.setToolTipText(Messages.getMessage("Properties", "id_dont_show_put_call_ratio"));
	}

	private void addListeners() {
		
		onButton.addActionListener(this);
		offButton.addActionListener(this);
	}
    
	private void buildLayout(Font font) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		TitledBorder barrier = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_put_call_ratio"));
		barrier.setTitleFont(font);
		setBorder(barrier);
		
		add(label);
		add(Box.createHorizontalStrut(10));
		add(onButton);
		add(Box.createHorizontalStrut(10));
		add(offButton);
		add(Box.createHorizontalGlue());
	}
	
	private void createGroup() {
		
		// Both buttons join one group, so selecting one clears the other. The group is only a
		// local variable.
		RadioGroup group = new RadioGroup();
		group.add(onButton);
		group.add(offButton);
		
		if (settings != null) {
			selectCurrent();
		}
	}

	/**
	 * Picks the starting selection from the current enabled flag in the settings.
	 */
	private void selectCurrent() {
		
		if (settings.isEnabled()) {
			onButton.setSelected(true);
		} else {
			offButton.setSelected(true);
		}
	}

	/* ACTION */

	@Override
	public void actionPerformed(String command) {
    	
		if (settings == null) {
			return;
		}
    	
		Property property;
		// The property name must match the one PutCallRatio listens on, so that a change here
		// triggers subscribe or unsubscribe.
		property = settings.getSettings().getProperty("Put Call Ratio Option");

		// Any command other than the two button commands leaves the property unchanged.
		if (command.equals("pcrOn")) {
			property.setValue(Boolean.valueOf(true));
		} else if (command.equals("pcrOff")) {
			property.setValue(Boolean.valueOf(false));
		}
    }

}
