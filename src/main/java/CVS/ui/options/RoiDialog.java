/*
 * Popup that lets the user choose between the default value and an explicit percentage typed into
 * a price editor. The editor is enabled only while the value radio is selected, rechecked whenever
 * either radio sends its command. Ok and Cancel, from the button pane or from Enter and Escape
 * through DialogKeyAdapter, set confirmed and request closing; the caller then reads isConfirmed,
 * isUseDefault and getPercent. Listeners attached in the constructor are removed again in destroy.
 */
package CVS.ui.options;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.util.DoubleStrings;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class RoiDialog extends PopupContent {

	private RadioButton useDefaultButton;
	private RadioButton useValueButton;
	private PriceEditor percentField;
	private OkCancelPane spacer;
	/**
	 * Stays false unless Ok is chosen; Cancel sets it back to false.
	 */
	private boolean confirmed = false;
	private DialogKeyAdapter keyListener;
	
	public RoiDialog(boolean useDefault, float percent) {
		super();

		setTitle(Messages.getMessage("Options", "id_roi_dlg_title"));
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metrics = FallbackFont.getMetrics(font);
		
		useDefaultButton = new RadioButton("use_default", Messages.getMessage("Options", "id_roi_dlg_use_default"));
		useValueButton = new RadioButton("use_value", Messages.getMessage("Options", "id_roi_dlg_use_value"));
		RadioGroup radioGroup = new RadioGroup();
		radioGroup.addRadio(useDefaultButton);
		radioGroup.addRadio(useValueButton);
		// The radio group keeps the two buttons exclusive, so this picks the starting mode.
		if (useDefault) {
			useDefaultButton.setSelected(true);
		} else {
			useValueButton.setSelected(true);
		}
		confirmed = false;
		
		percentField = new PriceEditor("", '4');
		percentField.setEditable(true);
		percentField.setValue(percent);
		percentField.setFont(font);
		// At least seven 'W' glyphs wide and never under 100 pixels: a 12-pixel 'W' gives 84,
		// raised to 100, while a 16-pixel one gives 112; the height is likewise at least 20
		// pixels.
		int width = Math.max(metrics.charWidth('W') * 7, 100);
		int height = Math.max(metrics.getHeight(), 20);
		percentField.setFixedSize(width, height);
		// Must run after percentField is built, since it enables or disables that field.
		updateEnabledState();
		
		spacer = new OkCancelPane(0, 10);
		
		layoutComponents();
		attachKeyListeners();
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		
		detachKeyListeners();
		
		spacer.destroy();
		useDefaultButton.dispose();
		useValueButton.dispose();
		percentField.destroy();
				
		super.destroy();
	}
	
	private void attachKeyListeners() {
		// Registers the dialog's action listener on the button pane and both radios;
		// detachKeyListeners removes it through the same getActionListener() calls.
		spacer.addFontListener(getActionListener());
		useDefaultButton.addFontListener(getActionListener());
		useValueButton.addFontListener(getActionListener());
		
		keyListener = new DialogKeyAdapter(this);
		percentField.addKeyListener(keyListener);
		// The editor's child components get the key listener too, so Enter and Escape are caught
		// while one of them has focus.
		Component[] percentFieldComponents = percentField.getComponents();
		for (int i = 0; i < percentFieldComponents.length; i++) {
			percentFieldComponents[i].addKeyListener(keyListener);
		}
		useDefaultButton.addKeyListener(keyListener);
		useValueButton.addKeyListener(keyListener);
		this.addKeyListener(keyListener);
	}
	
	private void detachKeyListeners() {
		spacer.removeFontListener(getActionListener());
		useDefaultButton.removeFontListener(getActionListener());
		useValueButton.removeFontListener(getActionListener());
		
		percentField.removeKeyListener(keyListener);
		Component[] percentFieldComponents = percentField.getComponents();
		for (int i = 0; i < percentFieldComponents.length; i++) {
			percentFieldComponents[i].removeKeyListener(keyListener);
		}
		useDefaultButton.removeKeyListener(keyListener);
		useValueButton.removeKeyListener(keyListener);
		this.removeKeyListener(keyListener);
		// Drops the adapter, which holds a reference back to this dialog.
		keyListener = null;
	}
	
	private void layoutComponents() {
		ComponentPanel defaultPanel = new ComponentPanel();
		defaultPanel.setLayout(new BoxLayout(defaultPanel, BoxLayout.X_AXIS));
		defaultPanel.add(useDefaultButton);
		defaultPanel.add(Box.createHorizontalGlue());
		
		AutoSizeLabel percentLabel = new AutoSizeLabel("%");
		
		ComponentPanel valuePanel = new ComponentPanel();
		valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
		valuePanel.add(useValueButton);
		valuePanel.add(percentField);
		valuePanel.add(percentLabel);
		valuePanel.add(Box.createHorizontalGlue());
		
		ComponentPanel radioPanel = new ComponentPanel();
		// Two rows of equal height: the default radio, then the value radio with the editor and a
		// percent sign; glue keeps each row packed to the left.
		radioPanel.setLayout(new GridLayout(2, 1));
		radioPanel.add(defaultPanel);
		radioPanel.add(valuePanel);
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(radioPanel);
		add(Box.createVerticalStrut(5));
		add(spacer);
	}
	
	private void updateEnabledState() {
		if (useDefaultButton.isSelected()) {
			percentField.setEnabled(false);
		} else {
			percentField.setEnabled(true);
		}
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	public float getPercent() {
		// Reads the editor's current text, so edits are returned even after Cancel; callers check
		// isConfirmed first.
		String percent = percentField.getText();
		float result = (float) DoubleStrings.parseFraction(percent, 4);
		return result;
	}
	
	public boolean isUseDefault() {
		return useDefaultButton.isSelected();
	}
	
	@Override
	protected void onCommand(String command) {
		// Ok and Cancel differ only in the confirmed flag; both request closing, and unrecognised
		// commands go to PopupContent.
		if (command.equals("Ok")) {
			confirmed = true;
			requestClose();
		} else if (command.equals("Cancel")) {
			confirmed = false;
			requestClose();
		} else if (command == "use_default") {
			updateEnabledState();
		} else if (command == "use_value") {
			updateEnabledState();
		} else {
			super.onCommand(command);
		}
	}
}
