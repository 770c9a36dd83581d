/*
 * Shows a popup for managing stored templates with Rename, Delete and Close buttons. The
 * constructor fills a DefaultListModel with a TemplateHolder per template from the panel's own
 * TemplateStore and selects the first row on a later event-queue turn. Rename and Delete follow
 * the selection through onSelectionChanged and follow removals through EmptyStateListener, which
 * reads the package-visible buttonBar and templateList. Each action confirms in a nested popup,
 * changes the store, saves its settings, then updates the list model; dispose releases the store.
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.MultiButtonPane;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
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
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;

public class TemplateManagerPanel extends PopupContent implements StringActionListener {

	public TemplateManagerPanel() {
		setTitle(Messages.getMessage("General", "id_manage_templates"));
		// Built before buttonBar and templateList are set; this works because the listener reads
		// them only when an event arrives.
		modelListener = new EmptyStateListener(this);
		buttonBar = new MultiButtonPane(new String[] { "Rename", "Delete", "Close"});
		buttonBar.setButtonLabel("Rename", Messages.getMessage("General", "id_rename"));
		buttonBar.setButtonLabel("Delete", Messages.getMessage("General", "id_delete"));
		buttonBar.setButtonLabel("Close", Messages.getMessage("General", "id_close"));
		buttonBar.setEscapeButton("Close");
		// Button commands arrive in actionPerformed; Escape maps to Close.
		buttonBar.addActionListener(this);
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		buttonBar.setFont(font);
		// createList hooks modelListener to the list's initial model, which setModel replaces
		// below; events from that model fail EmptyStateListener's source check.
		templateList = createList();
		DefaultListModel lm = new DefaultListModel();
		Iterator <Template> itr = templateStore.getTemplateList().iterator();
		while (itr.hasNext())
			lm.addElement(new TemplateHolder(itr.next()));
		templateList.setModel(lm);
		// Attached to the model actually shown, so removing the last row disables Rename and
		// Delete.
		lm.addListDataListener(modelListener);
		buildLayout();
		int fsize = getFont().getSize();
		int width = (int) SwingUtils2.linearScale(340, 600, fsize);
		int height = (int) SwingUtils2.linearScale(250, 450, fsize);
		setPreferredSize(new Dimension(width, height));
		width = (int) SwingUtils2.linearScale(100, 200, fsize);
		height = (int) SwingUtils2.linearScale(28, 60, fsize);
		buttonBar.setButtonSize(width, height);
		setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));
		// With no rows there will be no selection event, so the buttons are disabled here;
		// otherwise the first row is selected on a later event-queue turn and onSelectionChanged
		// enables them.
		if (lm.isEmpty()) {
			buttonBar.setButtonEnabled("Rename", false);
			buttonBar.setButtonEnabled("Delete", false);
		} else { SwingUtils.invokeLater(() -> { templateList.setSelectedIndex(0); }); }
	}

	@Override
	public void dispose() {
		if ( canClose()) return;
		buttonBar.dispose();
		// Removes the listener from the current model only.
		templateList.getModel().removeListDataListener(modelListener);
		templateStore.release();
		super.dispose();
	}

	@Override
	public Font getFont() {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		if (font != null) return font;
		return super.getFont();
	}

	private void buildLayout() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		add(createFormPanel(), BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
	}

	private JList createList() {
		JList list = new JList();
		list.addListSelectionListener(this::onSelectionChanged);
		list.getModel().addListDataListener(modelListener);
		return list;
	}

	private void onSelectionChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		TemplateHolder th = (TemplateHolder) templateList.getSelectedValue();
		buttonBar.setButtonEnabled("Rename", th != null);
		buttonBar.setButtonEnabled("Delete", th != null);
	}

	private JPanel createFormPanel() {
		JPanel panel = new TransparentPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraint = new GridBagConstraints();
		String s = Messages.getMessage("General", "id_select_configuration") + ":";
		JLabel label = new JLabel(s);
		JScrollPane spane = new JScrollPane(templateList);
		Font font = getFont();
		// The label is 3 points larger than the list font, capped at 36: size 12 gives 15, size 35
		// gives 36.
		label.setFont(FontFactory.deriveFontBySize(font, Math.min(36, font.getSize() + 3)));
		templateList.setFont(font);
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1;
		panel.add(label, constraint);
		constraint.gridy = 1;
		constraint.fill = GridBagConstraints.BOTH;
		constraint.weighty = 1;
		constraint.insets = new Insets(4, 2, 7, 4);
		panel.add(spane, constraint);
		return panel;
	}

	@Override
	public void actionPerformed(String command) {
		switch (command) {
		case "Rename": renameTemplate(); break;
		case "Delete": deleteTemplate(); break;
		case "Close": hidePopup(); break;
		default: break;
		}
	}

	/**
	 * The index is read before the rename popup opens and reused to replace that row; with no
	 * selection nothing happens.
	 */
	private void renameTemplate() {
		int index = templateList.getSelectedIndex();
		TemplateHolder holder = (TemplateHolder) templateList.getSelectedValue();
		Template template = (holder == null) ? null : holder.getTemplate();
		if (template != null) {
			RenameDialog dialog = new RenameDialog(template.getName());
			dialog.showPopupOnTop(this, true);
			if (dialog.isConfirmed()) {
				template.setName(dialog.getNewName());
				templateStore.saveSettings();
				DefaultListModel model = (DefaultListModel) templateList.getModel();
				// Replacing the row with a new holder makes the model fire a change for that
				// index, so the list repaints it.
				model.setElementAt(new TemplateHolder(template), index);
			}
			dialog.dispose();
		}
	}

	/**
	 * With no selection nothing happens; after confirmation the template leaves the store, the
	 * settings are saved and the template is released before its row is removed.
	 */
	private void deleteTemplate() {
		TemplateHolder holder = (TemplateHolder) templateList.getSelectedValue();
		Template template = (holder == null) ? null : holder.getTemplate();
		if (template != null) {
			DeleteConfirmDialog dialog = new DeleteConfirmDialog(template.getName());
			dialog.showPopupOnTop(this, true);
			if (dialog.isConfirmed()) {
				templateStore.removeTemplate(template);
				templateStore.saveSettings();
				template.release();
				@SuppressWarnings("unchecked")
				DefaultListModel <TemplateHolder> model = (DefaultListModel <TemplateHolder>) templateList.getModel();
				// removeElement fires intervalRemoved, which EmptyStateListener uses to disable
				// Rename and Delete once the list is empty.
				model.removeElement(holder);
			}
			dialog.dispose();
		}
	}

	private final TemplateStore templateStore = new TemplateStore();
	final MultiButtonPane buttonBar;
	/**
	 * Package-visible so EmptyStateListener can read the model and drive the buttons.
	 */
	final JList templateList;
	private final ListDataListener modelListener;
}
