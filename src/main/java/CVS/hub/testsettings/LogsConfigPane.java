/*
 * Lays out a vertical settings pane with three rows: log encryption, log retention in days, and
 * log compression with a size threshold. loadConfig copies the current state of a FilterSwitch and
 * a LogManager2 into the controls. saveConfig writes the controls back and persists the log
 * settings in one step. Fonts are applied through updateFonts, which then calls updateSizes so the
 * two number fields are resized to the new font's metrics.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.crypto2.FilterSwitch;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class LogsConfigPane extends ComponentPanel {
	
	private CVSCheckBox  encryptionCheckBox;
	private ComponentPanel encryptionRow;
	private IntegerEditor logsDaysSpinner;
	private ComponentPanel logsDaysRow;
	private CVSCheckBox compressionCheckBox;
	private IntegerEditor compressionThresholdSpinner;
	private ComponentPanel compressionRow;
	
	private JLabel compressionLabel;
	private JLabel logsDaysLabel;
	
	/**
	 * The components must exist before layoutComponents adds them, so initComponents runs first.
	 */
	public LogsConfigPane() {
		initComponents();	
		layoutComponents();
	}
	
	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		super.dispose();
		encryptionRow.dispose();
		logsDaysRow.dispose();
		compressionRow.dispose();
		removeAll();
	}
	
//
// =================================== INIT ===================================
//
	
	private void initComponents() {
		encryptionCheckBox = new CVSCheckBox("encryptionCheckBox", "Logs Encryption", false);
		encryptionRow = createRow(encryptionCheckBox, null);
		logsDaysLabel = new JLabel("Logs session retention (Days)");
		logsDaysSpinner = new IntegerEditor("logsDaysCheckBox", 7, 1, 90);
		logsDaysRow = createRow(logsDaysLabel, logsDaysSpinner);
		
		compressionCheckBox = new CVSCheckBox("compressionCheckBox", "Compression", false);
		compressionLabel = new JLabel("Compression threshold (Mb)");
		// The compression checkbox and its label are grouped into one left-hand panel so that
		// createRow keeps them together, with the threshold editor pushed to the right.
		ComponentPanel compressionLeft = new ComponentPanel();
		compressionLeft.setLayout(new BoxLayout(compressionLeft, BoxLayout.X_AXIS));

		compressionLeft.add(compressionCheckBox);
		compressionLeft.add(Box.createHorizontalStrut(5));
		compressionLeft.add(compressionLabel);
		compressionThresholdSpinner = new IntegerEditor("compressionThreshold", 10, 1, 50);
		compressionRow = createRow(compressionLeft, compressionThresholdSpinner);
	}
	
	private void layoutComponents() {
		try {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(Box.createVerticalStrut(5));
			add(encryptionRow);
			add(Box.createVerticalStrut(5));
			add(logsDaysRow);
			add(Box.createVerticalStrut(5));
			add(compressionRow);
			add(Box.createVerticalStrut(5));
			add(Box.createVerticalGlue());
		} catch(Exception e) {
			ErrorReporter.report(e, getClass());
		}
	}
	
	/**
	 * Builds a horizontal row: a 5-pixel strut, the left component, another strut, and a glue that
	 * pushes the optional right component against the right edge, followed by a closing strut.
	 * With a null right, only the left component and its leading space are shown.
	 */
	private ComponentPanel createRow(Component left, Component right) {
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(Box.createHorizontalStrut(5));
		row.add(left);
		row.add(Box.createHorizontalStrut(5));
		row.add(Box.createHorizontalGlue());
		if (right != null) {
			row.add(right);
			row.add(Box.createHorizontalStrut(5));
		}
		return row;
	}
	
//
// =================================== LOAD/SAVE CONFIG ===================================
//
	
	public void loadConfig(FilterSwitch filterSwitch, LogManager2 logManager) {
		// Values are read straight from both sources with no checks, so both arguments must be
		// non-null.
		encryptionCheckBox.setSelected(filterSwitch.isEnabled());
		logsDaysSpinner.setValue(logManager.getDaysToKeep());
		compressionCheckBox.setSelected(logManager.isZipEnabled());
		compressionThresholdSpinner.setValue(logManager.getLogFileThreshold());
 	}
	
	/**
	 * The encryption checkbox maps onto enableLogging or disableLogging on the switch. The three
	 * log values go through setters and are persisted together by the single saveSettings call at
	 * the end.
	 */
	public void saveConfig(FilterSwitch filterSwitch, LogManager2 logManager) {
		if (encryptionCheckBox.isSelected()) {
			filterSwitch.enableLogging();
		} else {
			filterSwitch.disableLogging();
		}
		logManager.setDaysToKeep(logsDaysSpinner.getValue());
		logManager.setZipEnabled(compressionCheckBox.isSelected());
		logManager.setLogFileThreshold(compressionThresholdSpinner.getValue());
		logManager.saveSettings();
	}

//
// =================================== FONTS/COLORS ===================================
//
	
	public void updateFonts(Font font) {
		// Does nothing while closing, for a null font, or when the same Font object is already
		// set. The comparison is by reference, so an equal but distinct font still triggers the
		// update.
		if (canClose()) {
			return;
		}
		if (font == null) {
			return;
		}
		if (getFont() == font) {
			return;
		}
		setFont(font);
		// A failure on any component is reported and the remaining fonts in this list are skipped,
		// but updateSizes still runs.
		try {
			logsDaysLabel.setFont(font);
			compressionLabel.setFont(font);
			encryptionCheckBox.setFont(font);
			logsDaysSpinner.setFont(font);
			compressionThresholdSpinner.setFont(font);
		} catch (final Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"Logs Config Pane - Update components font");
		}
		updateSizes();
	}

	public void updateSizes() {
		if (canClose()) {
			return;
		}
		Font font = getFont();
		if (font == null) {
			return;
		}
		try {
			FontMetrics metrics = FallbackFont.getMetrics(font);
			// Both number fields get the width of six 'W' characters, at least 80 pixels, and the
			// font height, at least 20. For example, a 'W' 11 pixels wide gives 66, raised to 80,
			// while 15 pixels gives 90.
			int numWidth = metrics.charWidth('W') * 6;
			numWidth = Math.max(numWidth, 80);
			int height = metrics.getHeight(); 
			height = Math.max(height, 20);
			logsDaysSpinner.setFieldSize(numWidth, height);
			compressionThresholdSpinner.setFieldSize(numWidth, height);
		} catch (final Throwable t) {
			ErrorReporter.report(t, this.getClass(), 
					"Logs Config Pane - Update components size");
		}
	}
}
