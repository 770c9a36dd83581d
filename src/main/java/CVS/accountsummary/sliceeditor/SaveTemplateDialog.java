/*
 * A popup for saving the pie settings as a named template: a name field prefilled with the chart
 * title above Ok and Cancel buttons. The dialog keeps the result of settings.copy() and only
 * renames and stores that object. Ok is disabled while the trimmed name is blank, rechecked on key
 * release and focus changes. On Ok a taken name brings up a warning and rewrites the field with a
 * numbered name while the dialog stays open. A free name adds the template to the registry and
 * requests close.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.Border;

class SaveTemplateDialog extends PopupContent implements FocusListener, KeyListener {

	private TemplateRegistry templateRepository;
    private PieChart settings;
	private AutoSizeLabel nameLabel;
    private EditorField nameField;

    /**
     * Set true after the template is added, false on Cancel or destroy.
     */
    private boolean saved;
    private OkCancelPane buttons;
    private ComponentPanel nameRow;


	public SaveTemplateDialog(PieChart settings, TemplateRegistry templateRepository) {

		// Keeps settings.copy() rather than the caller's object; buildSettings sets the title on
		// this copy.
		this.settings = settings.copy();
		this.templateRepository = templateRepository;
		this.buildFields();
		this.layoutComponents();
	}


  	@Override
  	public void destroy() {

  		if (canClose()) {

  			return;
  		}
  		super.destroy();

  		this.settings = null;
  		this.nameLabel = null;

  		this.saved = false;
  		if (this.buttons != null) {

  			// The action listener is removed before the button pane is destroyed.
  			this.buttons.removeListener(this.getActionListener());
  			this.buttons.destroy();
  			this.buttons = null;
  		}
  		if (this.nameRow != null) {

  			nameRow.destroy();
  			this.nameRow = null;
  		}
  		if (this.nameField != null) {

  			this.nameField.removeKeyListener(this);
  			this.nameField.removeFocusListener(this);
  			this.nameField = null;
  		}
  		this.templateRepository = null;
  		this.removeAll();
  	}

	public void buildFields() {

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.setFont(font);
		FontMetrics fm = this.getFontMetrics(font);
		int height = fm.getHeight() + 6;

		this.nameLabel = new AutoSizeLabel(Messages.getMessage("General", "New Template"));
		this.nameLabel.setFont(font);
		this.nameLabel.setAlignmentX(LEFT_ALIGNMENT);

		this.nameField = new EditorField("");
		this.nameField.setText(settings.getTitle());
		this.nameField.setWidth(fm.stringWidth("SampleSampleSampleSampleSample"));
		this.nameField.setHeight(height);
		this.nameField.setFont(font);
		this.nameField.setAlignmentX(LEFT_ALIGNMENT);
		this.nameField.addKeyListener(this);
		this.nameField.addFocusListener(this);

		// "Ok" and "Cancel" are the command strings onCommand tests and updateOkButton enables or
		// disables.
		this.buttons = new OkCancelPane(BoxLayout.X_AXIS, 5, "Ok", "Cancel");
		this.buttons.setFont(font);
		this.buttons.addListener(this.getActionListener());
	}

	private void layoutComponents() {

		this.nameRow = new ComponentPanel();
		this.nameRow.setLayout(new BoxLayout(this.nameRow, BoxLayout.PAGE_AXIS));
		this.nameRow.add(nameLabel);
		this.nameRow.add(Box.createVerticalStrut(10));
		this.nameRow.add(nameField);
		this.nameRow.add(Box.createVerticalStrut(20));

		ComponentPanel nameRow2 = new ComponentPanel();
		nameRow2.setLayout(new FlowLayout(FlowLayout.LEFT));
		nameRow2.add(nameRow);

		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		Border rb = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		this.setBorder(rb);
		 this.add(nameRow2);
		 this.add(Box.createHorizontalStrut(30));
		 this.add(buttons);
	}

	private void resizeNameField() {

		if (nameField == null || nameRow == null) {

			return;
		}
		// The name row is set to the field's current width.
		int w = nameField.getWidth();
		nameRow.setWidth2(w);
    }


	private boolean isNameEmpty() {

		if (nameField == null) {

			return false;
		}
		// Blank means empty after trimming, so a name of spaces keeps Ok disabled.
		return nameField.getText().trim().isEmpty();
	}


	private boolean isCurrentNameTaken() {

		// Checks the trimmed name, the same text buildSettings stores as the title.
		return this.templateRepository.containsTemplate(nameField.getText().trim());
	}


	private boolean isNameTaken(String name) {

		return this.templateRepository.containsTemplate(name);
	}


	// Appends an increasing number until the name is free.
	private void makeNameUnique() {

		try {

			String name = nameField.getText().trim();
			int i = 1;
			String newName;
			do {

				// A suffix is always added, even if the base name is free: with "Growth 1" taken,
				// "Growth" becomes "Growth 2".
				newName = name + " " + i ++;
			} while (this.isNameTaken(newName));
			nameField.setText(newName);
		} catch (Exception e) {

			ErrorReporter.report(e, this.getClass());
		}
	}


    public PieChart buildSettings() {

    	// Returns null after destroy; otherwise the trimmed name becomes the title.
    	if (settings == null || nameField == null) {

    		return null;
    	}
    	settings.setTitle(nameField.getText().trim());
    	return settings;
    }



	@Override
    protected void onCommand(String s) {

    	if ("Ok".equals(s)) {

    		// On a taken name the dialog stays open: a warning is shown, then the field gets a
    		// numbered name for the user to confirm.
    		if (this.isCurrentNameTaken()) {

    			this.showNameUsedWarning();
    			this.makeNameUnique();

    			return;
    		}
      		templateRepository.addTemplate(this.buildSettings());
    		this.saved = true;
    		this.requestClose();
    	} else if ("Cancel".equals(s)) {

    		this.saved = false;
    		this.requestClose();
    	} else {

    		// Other commands go to the base class.
    		super.onCommand(s);
    	}
    }

	private void showNameUsedWarning() {

		HashMap<String, String> tokens = new HashMap<>(1);
		// The warning shows the field text untrimmed.
		tokens.put("name", nameField.getText());
		String normalBody = Messages.getMessage("General", "id_template_name_used", tokens);

		MessageWindow warning = new MessageWindow(normalBody, MessageWindow.warningLevel);
		warning.showPopupOnTop(this, true);
	}

	@Override
	protected void beforeShow() {

		super.beforeShow();
		// The name row is sized to the field before the popup appears.
		this.resizeNameField();
		this.onAction();
	}


	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {

		this.updateOkButton();
	}

	@Override
	public void focusGained(FocusEvent e) {

		this.updateOkButton();
	}

	@Override
	public void focusLost(FocusEvent e) {

		this.updateOkButton();
	}

	private void updateOkButton() {

		if (buttons == null) {

			return;
		}
		// Ok is disabled while the name is blank and enabled otherwise.
		if (this.isNameEmpty()) {

			buttons.disableControl("Ok");
		} else {

			buttons.enableControl("Ok");
		}
	}
}
