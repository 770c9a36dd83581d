/*
 * Horizontal bar of five buttons for adding, editing, deleting and running one or all test
 * scenarios, with a label that counts failed tests. Each button hands its fire events to the
 * listener given to the constructor. The owner calls recordFailure once per failing test and
 * resetFailures to clear the count, and cleanup detaches that same listener from every button.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class TesterControlPanel extends ComponentPanel {
	
	private ComponentButton addButton;
	private ComponentButton editButton;
	private ComponentButton deleteButton;
	private ComponentButton testButton;
	private ComponentButton testAllButton;

	/**
	 * Kept so cleanup can remove the same listener it added to each button.
	 */
	private StringActionListener listener;

	private JLabel testResultField;
	/**
	 * Count shown in testResultField. It starts at 0, and only recordFailure and resetFailures
	 * change it.
	 */
	private int failedCount;
	
	public TesterControlPanel(StringActionListener eventListener) {
		try {
			this.createControls(eventListener);
			this.layoutControls();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "TesterControlPanel.TesterControlPanel() - ");
		}
	}
	
	@Override
	public void cleanup() {
		if (this.canClose()) return;
		try {
			this.addButton.removeFireListener(this.listener);
			this.addButton.dispose();
			
			this.editButton.removeFireListener(this.listener);
			this.editButton.dispose();
			
			this.deleteButton.removeFireListener(this.listener);
			this.deleteButton.dispose();
			
			this.testButton.removeFireListener(this.listener);
			this.testButton.dispose();
			
			this.testAllButton.removeFireListener(this.listener);
			this.testAllButton.dispose();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "TesterControlPanel.release() - ");
		}
		super.cleanup();
	}
	
	private void createControls(StringActionListener eventListener) {
		try {
			// A null listener is reported, but construction goes on, so the buttons below are
			// still created and handed the null listener.
			this.listener = Objects.requireNonNull(eventListener);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "TesterControlPanel.init() - ");
		}
		
		this.addButton = new ComponentButton("add_scenario");
		this.editButton = new ComponentButton("edit_scenario");
		this.deleteButton = new ComponentButton("delete_scenario");
		this.testButton = new ComponentButton("test_scenario");
		this.testAllButton = new ComponentButton("test_all");
		
		//register event listeners
		this.addButton.addFireListener(eventListener);
		this.editButton.addFireListener(eventListener);
		this.deleteButton.addFireListener(eventListener);
		this.testButton.addFireListener(eventListener);
		this.testAllButton.addFireListener(eventListener);
		
		//set button labels
		this.addButton.setText("Add Scenario");
		this.editButton.setText("Edit Scenario");
		this.deleteButton.setText("Delete Scenario");
		this.testButton.setText("Test Scenario");
		this.testAllButton.setText("Test All Scenarios");
		
		//create label
		this.testResultField = new JLabel("Failed Tests: " + failedCount);
	}
	
	/**
	 * The edit buttons sit on the left. Glue pushes the failure label and the two test buttons to
	 * the right edge. 5-pixel struts separate the items, and a 10-pixel empty border surrounds the
	 * whole bar.
	 */
	private void layoutControls() {
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		this.add(this.addButton);
		this.add(Box.createHorizontalStrut(5));
		this.add(this.editButton);
		this.add(Box.createHorizontalStrut(5));
		this.add(this.deleteButton);
		this.add(Box.createHorizontalGlue());
		
		this.add(Box.createHorizontalStrut(5));
		this.add(this.testResultField);
		this.add(Box.createHorizontalStrut(5));
		
		this.add(this.testButton);
		this.add(Box.createHorizontalStrut(5));
		this.add(this.testAllButton);
		
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}
	
	@Override
	public Font getFont() {
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		// editButton is null until createControls has run, so an earlier setFont reaches only the
		// panel itself.
		if (this.editButton == null) return;
		
		try {
			this.addButton.setFont(font);
			this.editButton.setFont(font);
			this.deleteButton.setFont(font);
			this.testButton.setFont(font);
			this.testAllButton.setFont(font);
			this.testResultField.setFont(font);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "TesterControlPanel.setFont() - ");
		}
	}
	
	public void recordFailure() {
		// The pre-increment raises the count before the text is built, so the first failure shows
		// "Failed Tests: 1". The label stays red from then on.
		testResultField.setText("Failed Tests: " + ++failedCount);
		testResultField.setForeground(Color.RED);
	}
	
	public void resetFailures() {
		// Sets the count back to 0 and makes the text black again, undoing the red set by
		// recordFailure.
		failedCount = 0;
		testResultField.setText("Failed Tests: " + failedCount);
		testResultField.setForeground(Color.BLACK);
	}

}
