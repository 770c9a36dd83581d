/*
 * Shows a popup that asks for a name and saves the given Template under it. The constructor fills
 * a list with a TemplateHolder for each template in the dialog's own TemplateStore, and picking a
 * row copies its text into the name field. A NameFieldListener on the field's document works with
 * onNameChanged, which enables Save only while the field has text. On Ok, trySave opens a second
 * TemplateStore, asks before overwriting an equal name, and stores the template and the store's
 * settings; the popup hides only when trySave returns true.
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.HintTextField;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.TextUtils;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SaveTemplateDialog extends PopupContent {

	/**
	 * The templateStore field initializer has already run when this body starts, so the list can
	 * be filled from it below; template is held until dispose clears it.
	 */
	public SaveTemplateDialog(Template template){
		setTitle(Messages.getMessage("General", "id_save_template"));
		this.template = template;
		String s = Messages.getMessage("General", "id_enter_the_name");
		HintTextField hintField = new HintTextField();
		hintField.setHint(s);
		nameField = hintField;
		templateList = new JList();
		templateList.setCellRenderer(new TemplateCellRenderer());
		templateList.addListSelectionListener(this::onTemplateSelected);
		DefaultListModel lm = new DefaultListModel();
		Iterator <Template> itr = templateStore.getTemplateList().iterator();
		while (itr.hasNext())
			lm.addElement(new TemplateHolder(itr.next()));
		templateList.setModel(lm);
		documentListener = new NameFieldListener(this);
		nameField.getDocument().addDocumentListener(documentListener);
		buttonBar = new TransparentOkCancelPane();
		buttonBar.setActionListener(getActionListener());
		buttonBar.setButtonLabel("Ok", Messages.getMessage("General", "Save"));
		// Save starts disabled because the field starts empty; onNameChanged turns it on once text
		// is typed or a row is picked.
		buttonBar.setButtonEnabled("Ok", false);
		buildLayout();
		int fsize = getFont().getSize();
		int width = (int) SwingUtils2.linearScale(120, 300, fsize);
		int height = (int) SwingUtils2.linearScale(28, 60, fsize);
		buttonBar.setButtonSize(new Dimension(width, height));
		setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));
		// Focus is requested on a later event-queue turn, because requestFocusInWindow only
		// succeeds once the field is displayable in a showing window.
		SwingUtils.invokeLater(nameField::requestFocusInWindow);
	}

	@Override
	public void dispose() {
		if ( canClose()) return;
		template = null;
		if (buttonBar != null) {
			buttonBar.removeActionListener(getActionListener());
			buttonBar.dispose();
		}
		// The selection listener was added as a method reference with no stored handle, so every
		// registered ListSelectionListener is removed instead.
		ListSelectionListener[] listeners = templateList.getListeners(ListSelectionListener.class);
		for (int i = 0; i < listeners.length; ++i)
			templateList.removeListSelectionListener(listeners[i]);
		nameField.getDocument().removeDocumentListener(documentListener);
		templateStore.release();
		super.dispose();
	}

	@Override
	public Font getFont() {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		if (font != null) return font;
		return super.getFont();
	}

	/**
	 * Stacks one column of rows from top to bottom: name panel, Templates label, the list, the
	 * name field and the button bar; only the list row has weighty 1, so it takes any extra
	 * height.
	 */
	private void buildLayout() {
		setBackground(Color.WHITE);
		JPanel panel0 = createListPanel();
		JPanel panel1 = createNamePanel();
		JLabel label = new JLabel(Messages.getMessage("OrderEntry", "Templates") + ":");
		label.setFont(getFont());
		setLayout(new GridBagLayout());
		// One constraint object serves every row; GridBagLayout clones it, Insets included, on
		// each add, so later edits affect only later rows, and gridx 0 with the default relative
		// gridy puts each row below the previous one.
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.weightx = 1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.gridx = 0;
		constraint.insets = new Insets(6, 4, 6, 4); // save template
		add(panel1, constraint);
		constraint.fill = GridBagConstraints.NONE;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.insets.bottom = 0;
		add(label, constraint);
		constraint.insets.bottom = 4; // list panel
		constraint.insets.top = 1;
		constraint.anchor = GridBagConstraints.CENTER;
		constraint.weighty = 1;
		constraint.fill = GridBagConstraints.BOTH;
		add(panel0, constraint);
		constraint.insets.bottom = 4; // name field
		constraint.weighty = 0;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		// Adding nameField here takes it out of the name panel, since a Swing component has only
		// one parent, so the field shows in this row and the name panel keeps only its label.
		add(nameField, constraint);
		add(buttonBar, constraint);
	}

	private JPanel createListPanel() {
		JPanel panel = new TransparentPanel();
		panel.setLayout(new BorderLayout());
		// With horizontal scrolling off, long rows are clipped instead of scrolled sideways.
		panel.add(new JScrollPane(templateList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		return panel;
	}

	private JPanel createNamePanel() {
		JPanel panel = new TransparentPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraint = new GridBagConstraints();
		String s = Messages.getMessage("General", "id_save_template_configuration");
		JLabel label = new JLabel(s);
		Font font = getFont();
		nameField.setFont(font);
		label.setFont(font);
		constraint.weighty = 1;
		constraint.fill = GridBagConstraints.VERTICAL;
		constraint.gridx = 0;
		panel.add(label, constraint);
		constraint.weightx = 1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.anchor = GridBagConstraints.NORTH;
		constraint.insets = new Insets(0, 4, 0, 4);
		panel.add(nameField, constraint);
		return panel;
	}

	@Override
	protected void onCommand(String command) {
		switch (command) {
		// Ok leaves the popup open when trySave returns false, for example when an overwrite is
		// declined, so the user can enter another name.
		case "Ok": if (trySave(template, nameField.getText())) hidePopup(); break;
		case "Cancel": hidePopup(); break;
		default: super.onCommand(command);
		}
	}

	/**
	 * done starts true and only a name match clears it: with existing names "A" and "B", saving as
	 * "B" asks for confirmation and saving as "b" does not, since equals is case-sensitive; an
	 * exception before any match is reported and the method still returns true.
	 */
	private boolean trySave(Template template, String name) {
		boolean done = true;
		try {
			TemplateStore store = new TemplateStore();
			try {
				Iterator <Template> itr = store.getTemplateList().iterator();
				while (itr.hasNext()) {
					Template temp = itr.next();
					if (temp.getName().equals(name)) {
						done = false;
						break;
					}
				}
				if (done == false) done = confirmSave(name);
				if (done) {
					template.setName(name);
					store.saveTemplate(template);
					store.saveSettings();
				}
			} finally {
				// Released in finally, so this store is freed on success, on a declined overwrite
				// and on error.
				store.release();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - save template");
		}
		return done;
	}

	/**
	 * The answer is read before the confirm dialog is disposed, and it is disposed whether or not
	 * the user confirmed.
	 */
	private boolean confirmSave(String name) {
		OverwriteConfirmDialog dialog = new OverwriteConfirmDialog(name);
		dialog.showPopupOnTop(this, true);
		boolean flag = dialog.isConfirmed();
		dialog.dispose();
		return flag;
	}

	void onNameChanged(DocumentEvent e) {
		// Only the name field's own document is handled; the listener is detached in dispose.
		if (e.getDocument() != nameField.getDocument()) return;
		boolean enabled = TextUtils.isNotEmpty(nameField.getText());
		buttonBar.setButtonEnabled("Ok", enabled);
	}

	/**
	 * Events sent while the selection is still adjusting are skipped, and a cleared selection
	 * (null) leaves the field as it is; setText then fires the document listener, which enables
	 * Save.
	 */
	private void onTemplateSelected(ListSelectionEvent e) { if (e.getValueIsAdjusting()) return;
		TemplateHolder holder = (TemplateHolder) templateList.getSelectedValue(); 
		if (holder == null) return;
		nameField.setText(holder.toString());
	}

	private final TemplateStore templateStore = new TemplateStore();
	private Template template;
	private final JTextField nameField;
	private final JList templateList;
	private final NameFieldListener documentListener;
	private final TransparentOkCancelPane buttonBar;
}
