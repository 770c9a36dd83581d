/*
 * Popup panel for keeping an ordered list of filter names, each mapped to an expression in store's
 * lookup, and for choosing one to apply. Every button and the Escape key send a command string to
 * actionPerformed, which opens the add, edit or delete dialogs, reorders entries, or records the
 * selected name as the applied filter and closes the popup. Each change rebuilds the list through
 * refreshList, which reselects lastSelected; FilterSelectionListener then updates the value field
 * and the arrow buttons.
 */
package CVS.filter;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.b.a.editor.ConditionPanel;
import CVS.G.b.a.editor.FilterWizardPanel;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FilterPanel
		extends PopupContent
		implements StringActionListener {

	/**
	 * Package-visible, like valueField, filterList and store, so FilterSelectionListener can use
	 * them.
	 */
	IconButton moveUpButton;

	IconButton moveDownButton;

	private BevelButton addButton;

	private BevelButton deleteButton;

	private BevelButton editButton;

	private BevelButton applyButton;

	JTextField valueField;

	JList filterList;

	private JLabel valueLabel;

	private JScrollPane listScroll = new JScrollPane();

	FilterModel2 store;

	/**
	 * Name chosen when the popup last applied; empty if nothing was selected then.
	 */
	private String appliedFilter = "";

	/**
	 * Name refreshList tries to reselect after rebuilding the list, matched without regard to
	 * case.
	 */
	private String lastSelected = "";

	private boolean applied;

	public FilterPanel(FilterModel2 store) {

		this.store = store;
		applied = false;

		// Must follow the store assignment, since buildLayout fills the list from store's lookup.
		buildLayout();

		// the escape key (27) triggers the apply action
		KeyboardManager km = getShortcuts();
		km.registerAction(new KeyActionDescriptor(
				"apply action", KeyEvent.VK_ESCAPE),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		km.addActionListener(this);
	}

	public void actionPerformed(String command) {

		// Commands come from the button names given in buildLayout and the Escape registration;
		// anything unrecognised falls through to closing the popup.
		if (command.equals("add action")) {

			FilterWizardPanel panel = new FilterWizardPanel(store);

			panel.showDialog(this, true);

			// On cancel nothing is stored, but the list is still rebuilt below.
			if (panel.isFinished()) {

				lastSelected = panel.getSelectedValue();

				store.getLookup().put(panel.getSelectedValue(),
						panel.getPrefix());
			}

			panel.dispose();

			refreshList();

		} else if (command.equals("delete action")) {

			try {

				// A negative index means no row is selected, so only a message is shown.
				if (filterList.getSelectedIndex() < 0) {

					MessageWindow mw = new MessageWindow(
							Messages.getMessage(
									"OrderEntry", "Please select a filter from the list."));
					mw.buildContent(this, true);

				} else {

					String selection = filterList.getSelectedValue().toString();
					HashMap parameters = new HashMap(1);
					parameters.put("filter", selection);

					String message = Messages.getMessage("OrderEntry",
							"id_delete_filter_confirm", parameters);

					ConfirmationDialog cd = new ConfirmationDialog(message,
							Messages.getMessage("OrderEntry", "Yes"),
							Messages.getMessage("OrderEntry", "No"));

					cd.showDialog(this,
							Messages.getMessage("OrderEntry", "Question"), true);

					if (cd.wasConfirmed()) {

						// lastSelected may still hold the removed name; refreshList then finds no
						// match and selects nothing.
						store.getLookup().remove(selection);

						refreshList();
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		} else if (command.equals("edit action")) {

			try {

				if (filterList.getSelectedIndex() < 0) {

					MessageWindow mw = new MessageWindow(
							Messages.getMessage("OrderEntry",
									"Please select a filter from the list."));
					mw.buildContent(this, true);

				} else {

					String selected = filterList.getSelectedValue().toString();

					ConditionPanel panel = new ConditionPanel(store, selected);

					panel.showDialog(this,
							Messages.getMessage("OrderEntry", "Edit filter:")
									+ " " + selected, true);

					// The name and prefix come back from the dialog and are written into the
					// lookup, with that name selected after the rebuild.
					if (panel.isFinished()) {

						lastSelected = panel.getSelectedValue();

						store.getLookup().put(panel.getSelectedValue(),
								panel.getPrefix());
					}

					panel.dispose();

					refreshList();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		} else if (command.equals("apply action")) {

			// Applies the selected name, or an empty name when nothing is selected; the Close
			// button and Escape both land here, so closing always applies.
			if (filterList.getSelectedIndex() >= 0) {

				appliedFilter = filterList.getSelectedValue().toString();

			} else {

				appliedFilter = "";
			}

			applied = true;

			closePopup();

		} else if (command.equals("move down action")) {

			if (filterList.getSelectedIndex() >= 0) {

				String choice = (String) filterList.getSelectedValue();
				store.getLookup().moveDown(choice);
				// The moved name becomes lastSelected so it stays selected at its new position.
				lastSelected = choice;
				refreshList();
			}

		} else if (command.equals("move up action")) {

			if (filterList.getSelectedIndex() >= 0) {

				String choice = (String) filterList.getSelectedValue();
				store.getLookup().moveUp(choice);
				lastSelected = choice;
				refreshList();
			}

		} else {

			closePopup();
		}
	}

	public String getAppliedFilter() {
		return appliedFilter;
	}

	private void refreshList() {

		String selection = lastSelected;

		// Cleared first so no stale expression remains when nothing ends up selected.
		valueField.setText("");

		DefaultListModel model = new DefaultListModel();
		int matchOffset = -1;
		int pos = -1;

		for (Iterator i = store.getLookup().snapshot().iterator(); i.hasNext();) {

			String t = (String) i.next();
			model.addElement(t);

			pos++;

			// Case-insensitive and the last match wins: for entries Big, small, BIG and
			// lastSelected "big", matchOffset ends at 2.
			if (t.equalsIgnoreCase(selection)) {

				matchOffset = pos;
			}
		}

		filterList.setModel(model);

		// pos is still -1 only for an empty lookup; otherwise matchOffset is selected, or -1 when
		// no name matched.
		if (pos >= 0) {

			filterList.setSelectedIndex(matchOffset);
		}
	}

	private void buildLayout() {

		Font f = FontFactory.getDefaultFontByStyle(
				FontStyle.STYLE_PLAIN);

		FontMetrics fm = FallbackFont.getMetrics(f);

		// Row height is the font height plus 5 with a floor of 20: height 12 gives 20, height 18
		// gives 23.
		int tfHeight = Math.max(fm.getHeight() + 5, 20);
		// Button width is five W widths with a floor of 70: a W of 12 gives 70, a W of 16 gives
		// 80.
		int btnWidth = Math.max(fm.stringWidth("W") * 5, 70);

		listScroll = new JScrollPane();
		filterList = new JList();

		deleteButton = new BevelButton("delete action");
		editButton = new BevelButton("edit action");
		applyButton = new BevelButton("apply action");
		addButton = new BevelButton("add action");

		valueLabel = new JLabel();
		valueLabel.setFont(f);

		valueField = new JTextField();

		// Four buttons plus the three 5-pixel struts between them, so with btnWidth 70 the field
		// is 295 wide, the width of the button row's content.
		int fieldWidth = (4 * btnWidth) + 15;
		// Read-only; FilterSelectionListener writes the selected filter's expression here, and
		// equal minimum, preferred and maximum sizes stop BoxLayout from stretching it.
		valueField.setEditable(false);
		valueField.setMinimumSize(new Dimension(fieldWidth, tfHeight));
		valueField.setPreferredSize(new Dimension(fieldWidth, tfHeight));
		valueField.setMaximumSize(new Dimension(fieldWidth, tfHeight));
		valueField.setFont(f);

		// Runs before the selection listener is attached, since that listener uses the arrow
		// buttons created further down; the initial selection therefore leaves the arrows disabled
		// and the field empty.
		refreshList();

		filterList.addListSelectionListener(new FilterSelectionListener(this));
		filterList.setFont(f);

		int listHeight = 10 * fm.getHeight();
		int listWidth = 20 * fm.stringWidth("W");

		listScroll.setViewportView(filterList);
		listScroll.setPreferredSize(new Dimension(listWidth, listHeight));

		deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
		deleteButton.addCommandListener(this);
		deleteButton.setFixedSize(btnWidth, tfHeight);

		applyButton.setText(Messages.getMessage("OrderEntry", "Close"));
		applyButton.addCommandListener(this);
		applyButton.setFixedSize(btnWidth, tfHeight);

		addButton.setText(Messages.getMessage("OrderEntry", "Add"));
		addButton.addCommandListener(this);
		addButton.setFixedSize(btnWidth, tfHeight);

		editButton.setText(Messages.getMessage("OrderEntry", "Edit"));
		editButton.addCommandListener(this);
		editButton.setFixedSize(btnWidth, tfHeight);

		valueLabel.setText(Messages.getMessage("OrderEntry", "Value:"));

		moveUpButton = new IconButton("move up action",
				IconLoader.loadIcon("^"));
		moveUpButton.setFixedSize(tfHeight, tfHeight);
		moveUpButton.addListener(getActionListener());
		moveUpButton.setEnabled(false);
		moveUpButton.addCommandListener(this);

		moveDownButton = new IconButton("move down action",
				IconLoader.loadIcon("v"));
		moveDownButton.setFixedSize(tfHeight, tfHeight);
		moveDownButton.addListener(getActionListener());
		moveDownButton.setEnabled(false);
		moveDownButton.addCommandListener(this);

		ComponentPanel pp = new ComponentPanel();
		pp.setLayout(new BoxLayout(pp, BoxLayout.X_AXIS));
		pp.add(Box.createHorizontalStrut(5));
		pp.add(valueLabel);
		pp.add(Box.createHorizontalGlue());
		pp.add(valueField);

		ComponentPanel bp = new ComponentPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
		bp.add(Box.createHorizontalGlue());
		bp.add(addButton);
		bp.add(Box.createHorizontalStrut(5));
		bp.add(editButton);
		bp.add(Box.createHorizontalStrut(5));
		bp.add(deleteButton);
		bp.add(Box.createHorizontalStrut(5));
		bp.add(applyButton);

		ComponentPanel p = new ComponentPanel();
		p.setLayout(new BorderLayout(5, 5));
		p.add(listScroll, BorderLayout.NORTH);
		p.add(pp, BorderLayout.CENTER);
		p.add(bp, BorderLayout.SOUTH);

		ComponentPanel bpp = new ComponentPanel();
		bpp.setLayout(new BoxLayout(bpp, BoxLayout.Y_AXIS));
		bpp.add(Box.createVerticalGlue());
		bpp.add(moveUpButton);
		bpp.add(moveDownButton);
		// The 2*tfHeight+20 strut, 62 pixels when tfHeight is 21, roughly matches the value and
		// button rows below the list, so the glue pushes the arrows down beside the list itself.
		bpp.add(Box.createVerticalStrut((2 * tfHeight) + 20));

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout(5, 5));
		add(p, BorderLayout.CENTER);
		add(bpp, BorderLayout.EAST);
	}

}
