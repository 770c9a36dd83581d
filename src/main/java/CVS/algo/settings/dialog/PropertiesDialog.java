package CVS.algo.settings.dialog;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A properties dialog used to edit the {@link AlgoSettings}.
 *
 */
public class PropertiesDialog extends PopupContent {

	private AlgoSettings settings;
	
	private PropertiesEditorPanel editor;
	private FramePrefsPane buttonPanel;
	
	private PropertiesKeyListener keyListener;
	private boolean applied;
	
	
	public PropertiesDialog(AlgoSettings settings) {
		this.settings = settings;
		// Order matters: buildLayout adds both the editor and buttonPanel, so both must exist
		// before it runs.
		initComponents();
		buttonPanel = createButtons();
		buildLayout();
	}
	
	public void initComponents() {
		editor = new PropertiesEditorPanel();
		editor.loadSettings(settings);
		keyListener = new PropertiesKeyListener(this);
		// The listener is added to every nested component, so Enter and Escape work from any
		// field. W_ removes it the same recursive way.
		SwingUtils2.addKeyListenerRecursively(editor, keyListener);
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	
	/**
	 * Creates the panel with the Apply, Default for New and Cancel buttons, placed at the south of the dialog.
	 * The panel is created using {@link FramePrefsPane#createBuilder()} and all buttons get the size needed by the longest label.
	 * @return
	 * 		the buttons panel
	 */
	
	public FramePrefsPane createButtons() {
		FramePrefsPane panel = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().build();
		panel.addListener(getActionListener());

		// Both measured buttons share one size. Example: "Apply" at 30 px and "Default for New" at
		// 90 px give 140 px wide and font height plus 10 high. "Cancel" is not measured and gets
		// the same width.
		FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		int w1 = metrics.stringWidth(Messages.getMessage("Properties", "Apply"));
		int w3 = metrics.stringWidth(Messages.getMessage("Properties", "Default for New"));
		int hgt = metrics.getHeight() + 10;
		int wid = Math.max(w1, w3) + 50;

		// Create the buttons and add them to the panel
		panel.addButton("Apply", wid, hgt);
		panel.addButton("Default for New", wid, hgt);
		panel.addButton("Cancel", wid, hgt);
		return panel;
	}

	private void buildLayout() {
		try{
			JScrollPane scrollPane = new JScrollPane(editor);
			
			// The 30 px vertical gap separates the scrolling editor from the button row.
			setLayout(new BorderLayout(5, 30));
			add(scrollPane, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);
			
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}catch(Throwable throwable){
			ErrorReporter.report(throwable, getClass(), "ALGO Trading - build properties dialog");
		}
	}
	
	/**
	 * Method the releases the content of this component<br>
	 * - removes listeners <br>
	 * - removes listeners from editor <br>
	 * - calls the release method from the editor <br>
	 * - calls the {@link PopupContent#dispose()} method to release the parent componentPanel<br>
	 *
	 */
	@Override
	public void dispose() {
		
		if(canClose())
			return;
		
		try{
			// These removals undo the listener registrations made in createButtons and
			// initComponents.
			buttonPanel.removeListener(getActionListener());
			SwingUtils2.removeKeyListenerRecursively(editor, keyListener);
			editor.dispose();
			buttonPanel.dispose();
			settings = null;
		}catch(Throwable throwable){
			ErrorReporter.report(throwable, getClass(), "ALGO Trading - Properties Dialog - release");
		}
		// Runs even if releasing the children threw, so the parent release always happens.
		super.dispose();
	}
	
	/**
	 * Method to tell the caller if the changes were applied or not
	 * @return
	 */
	public boolean isApplied() {
		return applied;
	}

	/**
	 * Handles the Apply, Default for New and Cancel buttons<br>
	 * @see CVS.ComponentsV2.PopupContent#onCommand(java.lang.String)
	 */
	@Override
	protected void onCommand(String command) {
		// Commands are the button labels. PropertiesKeyListener sends "Apply" and "Cancel" through
		// this same method.
		if (command.equals("Apply")) {
			editor.saveSettings(settings);
			applied = true;
			requestClose();
			
		} else if (command.equals("Default for New")) {
			ConfirmationDialog confirm = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
			confirm.showMessage(this, Messages.getMessage("General", "Acknowledge"), true);
			if (confirm.wasConfirmed()) {
				// Unlike Apply, this stores the edits as the default without closing the dialog or
				// setting applied.
				editor.saveSettings(settings);
				AlgoSettings.saveDefault(settings);
			}
			
		} else if (command.equals("Cancel")) {
			applied = false;
			requestClose();
			
		} else if(command.equals("Themes")){
			// ignored
			
		} else {
			super.onCommand(command);
		}
	}
	
	@Override
	protected void beforeShow() {
		super.beforeShow();
		// The dialog is fitted to the screen after the base preparation has run.
		super.fitToScreen();
	}
}
