package CVS.account.risk.monitor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.tabs.KeyRadioButton;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.table.TableColumn;

/**
 * Panel for choosing the columns shown in the alert e-mail body.
 */
@SuppressWarnings("serial")
public class EmailColumnsDialog extends PopupContent implements ActionListener {
	
	private DualListPanel table;
	private AccountColumnModel report;
	/**
	 * Both lists are replaced from the table only when Ok is pressed.
	 */
	private Vector availableColumns = new Vector();
	private Vector selectedColumns = new Vector();
	private Font font;
	private FontMetrics fontMetrics;
	private boolean confirmed;
	private OkCancelPane spacer;
	private KeyRadioButton defaultEmailButton;
	private KeyRadioButton customEmailButton;
	private AlertsSettings settings;
	
	/**
	 * Constructor of the dialogue.
	 * 
	 * @param report
	 *            the model where columns are searched for.
	 * @param settings
	 *            the settings holding the e-mail body columns.
	 */
	public EmailColumnsDialog(AccountColumnModel report, AlertsSettings settings) {
		this.report = report;

		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(font);
		
		this.settings = settings;
		
		// Sizes from the width of 'W'. With 8 px per char the width is 150 and the height 190, and
		// the table gets 190 - 25 = 165.
		int listWidth = (fontMetrics.charWidth('W') * 15) + 30;
		int listHeight = (fontMetrics.charWidth('W') * 20) + 30;

		new Vector();
		Vector remaining = new Vector();
		// This local shadows the field, so getSelectedColumns() returns the field's empty Vector
		// until Ok is pressed.
		Vector selectedColumns = new Vector();
		new ObjectList();
				
		Vector all = buildColumns(report.getStore());
		
		if (settings.getEmailBodyColumns() != null) {
			// Saved columns, when present, start on the selected side.
			selectedColumns = settings.getEmailBodyColumns();
		}
		
		// Saved columns take the title the report currently gives for their key.
		for (EmailBodyColumn b : (Vector<EmailBodyColumn>)selectedColumns) {
			b.setColumnName(report.getHeaderByIdentifier(b.getColumnId()));
		}

		// Available side is every eligible column not already selected. contains() relies on
		// EmailBodyColumn.equals to match saved items against the ones built here.
		for (EmailBodyColumn item : (Vector<EmailBodyColumn>)all) {
			if (selectedColumns.contains(item) == false) {
				remaining.add(item);
			}
		}

		table = new DualListPanel(selectedColumns, remaining, listWidth, listHeight - 25, true);
		table.setDisplayedTitle(Messages.getMessage("Properties", "id_selected"));
		
		setTitle(Messages.getMessage("Properties", "id_customize_email_body"));
		
		// Runs last because the layout adds the table and createEmailSourcePanel sets its enabled
		// flag.
		buildLayout();
	}
	
	private void buildLayout() {
		ComponentPanel useless = new ComponentPanel();
		useless.setLayout(new BoxLayout(useless, BoxLayout.X_AXIS));

		useless.add(table);
		useless.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));

		spacer = new OkCancelPane(BoxLayout.X_AXIS, 10);
		spacer.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Ok and Cancel arrive through this listener and end in onCommand.
		spacer.addListener(this.getActionListener());
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(10));
		add(createEmailBodyPanel());
		add(Box.createVerticalStrut(5));
		add(createEmailSourcePanel());
		add(useless);
		add(spacer);
	}
	
	private ComponentPanel createEmailBodyPanel() {
		AutoSizeLabel label;
		ComponentPanel panel;

		// panel containing label
		label = new AutoSizeLabel("email", Messages.getMessage("Properties", "id_email_body_data"));
		label.setFont(font);
		
		panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(label);
		panel.add(Box.createHorizontalGlue());
		
		return panel;
	}
	
	private ComponentPanel createEmailSourcePanel() {
		String title;
		ButtonGroup buttons;
		ComponentPanel panel;
		
		title = Messages.getMessage("Properties", "id_default_email_data");
		defaultEmailButton = new KeyRadioButton(title);
		defaultEmailButton.setActionCommand("default email");
		defaultEmailButton.addActionListener(this);
		defaultEmailButton.setFont(font);
		
		title = Messages.getMessage("Properties", "id_custom_email_data");
		customEmailButton = new KeyRadioButton(title);
		customEmailButton.setActionCommand("custom email");
		customEmailButton.addActionListener(this);
		customEmailButton.setFont(font);
		
		buttons = new ButtonGroup();
		buttons.add(defaultEmailButton);
		buttons.add(customEmailButton);
		
		// set up buttons' selections and table's enable flag
		if (settings.isDefaultEmailBody()) {
			// The default body keeps the column table disabled; only the custom choice enables it.
			defaultEmailButton.setSelected(settings.isDefaultEmailBody());
			table.setEnabled(false);
		} else {
			customEmailButton.setSelected(true);
			table.setEnabled(true);
		}
		
		panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(defaultEmailButton);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(customEmailButton);
		panel.add(Box.createHorizontalGlue());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
		
		return panel;
	}
	
	/**
	 * Builds the list of report columns that have a title, skipping the
	 * deviation columns and the worst loss column.
	 * 
	 * @param columns
	 *            the set of available columns.
	 * @return the list of columns that can be shown in the e-mail body
	 */
	private Vector buildColumns(ObjectList columns) {
		Vector all = new Vector();
		for (TableColumn column : (Iterable<TableColumn>) columns) {
			String key = column.getIdentifier().toString();
				
			String title = report.getHeaderByIdentifier(key);
			
			// Columns without a title, deviation columns and "WorstLoss" are never offered.
			if (title == null || report.isDeviationColumn(key) || key.equals("WorstLoss")) {
				continue;
			}
			
			all.add(new EmailBodyColumn(key, title));
		}
		return all;
	}
	
	/**
	 * Checks if the user confirmed or not his configuration of the columns.
	 * 
	 * @return <code>true</code> if the user confirms his configuration;
	 *         <code>false<code> if the user cancels his configuration.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}
	
	@Override
	protected void onCommand(String cmd) {
		// Ok takes both lists from the table. Cancel leaves the earlier values, and other commands
		// go to the superclass.
		if (cmd.equals("Ok")) {
			confirmed = true;
			selectedColumns = table.getDisplayedItems();
			availableColumns = table.getAvailableItems();
			hidePopup();
		} else if (cmd.equals("Cancel")) {
			confirmed = false;
			hidePopup();
		} else
			super.onCommand(cmd);
	}
	
	/**
	 * Gets the configured columns, as taken when <code>onCommand(String cmd)</code>
	 * is called with the Ok command.
	 * 
	 * @return the list of configured columns, or an empty list if the dialog
	 *         was never confirmed.
	 */
	public Vector getSelectedColumns() {
		return selectedColumns;
	}

	@Override
	public void actionPerformed(ActionEvent action) {
		String command = action.getActionCommand();
		
		// Both radio buttons recompute the table state from the current selection.
		if (command.equals("default email") || command.equals("custom email")) {
			// reset email data source to either default or custom
			updateTableEnabled();
		}
	}
	
	private void updateTableEnabled() {
		// The table is editable only while the custom body is selected.
		if (isDefaultEmailSelected()) {
			table.setEnabled(false);
		} else {
			table.setEnabled(true);
		}
	}
	
	public boolean isDefaultEmailSelected() {
		// Reports false while the buttons are not built yet.
		if (defaultEmailButton == null)
			return false;
		return defaultEmailButton.isSelected();
	}
}
