package CVS.chart;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

/**
 * Vertical column of fixed-size buttons looked up by key.
 */
abstract class IndicatorButtonsPanel extends ComponentPanel {
	/**
	 * Insertion order is kept, so listeners are attached in the order the buttons were added.
	 */
	private final Map buttons = new LinkedHashMap(); //buttons map
	final IndicatorsDialog owner; //This reference
	
	IndicatorButtonsPanel(final IndicatorsDialog owner) { //constructor
		this.owner = Objects.requireNonNull(owner);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	protected ComponentButton addButton(String key, String label, ImageIcon icon) { //add button
		ComponentButton button = new ComponentButton(key); //instantiate button object
		button.setText(label); //setup button label
		if(icon != null)
			button.setIcon(icon); //setup button icon
		// Width is four 'W' widths plus 30, e.g. charWidth 10 gives 70; height is the font height
		// plus 6.
		button.setFixedSize(owner.fontMetrics.charWidth('W') * 4 + 6 * 5, owner.fontMetrics.getHeight() + 2 * 3); //set a fixed size for the given button
		button.setAlignmentX(Component.CENTER_ALIGNMENT); //setup center alignment
		add(button); //add button to panel
		// A 35 px gap follows every button, the last one included.
		add(Box.createVerticalStrut(35)); //add vertical strut
		// A repeated key replaces the map entry, but the earlier button stays on the panel.
		buttons.put(key, button); //put button into buttons map
		return button; //return button reference
	}
	
	/**
	 * Unknown keys are ignored.
	 */
	public void enableButton(String key) {
		ComponentButton button = (ComponentButton)buttons.get(key);
		if(button != null) {
			button.setEnabled(true); //enable button
		}
	}
	
	protected void disableButton(String key) {
		ComponentButton button = (ComponentButton)buttons.get(key);
		if(button != null) {
			button.setEnabled(false); //disable button
		}
	}
	
	/**
	 * Only buttons added before this call get the listener.
	 */
	public void addButtonListener(final StringActionListener listener) { //attach listener to all buttons
		buttons.values().forEach(button -> 
			((ComponentButton)button).addFireListener(listener)); //iterate through all buttons
	}
	
	public void removeButtonListener(final StringActionListener listener) { //detach listener from all buttons
		buttons.values().forEach(button -> 
			((ComponentButton)button).removeFireListener(listener)); //iterate through all buttons
	}
}
