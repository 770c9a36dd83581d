/*
 * Resource editor window: a table of one category's localized strings for one language, with a
 * search field, a category panel for loading, saving, import and export, an entry panel for
 * adding, editing and deleting strings, and a close button. Every widget reports commands as
 * strings through getActionListener, and onCommand dispatches them to the private handlers. The
 * modified flag is the shared state: edits and the model listener set it, saving or discarding
 * clears it, and updateButtonStates reads it to enable saving. Loading a category swaps in a new
 * table model, so the old one is released first and the renderers, sorter and widths are applied
 * again afterwards.
 */
package CVS.i18n;

import CVS.ProductConfig;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.YesNoCancelWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.Language;
import CVS.translation.dialogs.ExportLauncher;
import CVS.translation.dialogs.ImportLauncher;
import CVS.translation.dialogs.LanguageSelectDialog;
import CVS.category.ui.CategoryPanel;
import CVS.category.ui.ConfirmDialog;
import CVS.category.ui.EntryCellRenderer;
import CVS.category.ui.EntryPanel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.TextUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class AdvancedPanel extends PopupContent {
	private TableMouseAdapter2 tableMouseListener;
	private final EntryCellRenderer cellRenderer = new EntryCellRenderer(this);
	/**
	 * Listener attached to every table model this panel creates; a model change event marks the
	 * panel as modified.
	 */
	private SourceContingency sourceListener;
	private final CategoryPanel categoryPanel;
	private final EntryPanel entryPanel;
	private final DocumentListener searchListener;
	/**
	 * Package-visible so the helper listeners and filters of this package can reach the field.
	 */
	final JTextField searchField;
	private final MouseListener headerListener;
	/**
	 * Stays null until a category is loaded; loadCategory builds a new sorter for each new model.
	 */
	private TableRowSorter rowSorter;
	private final BevelButton closeButton;
	private final KeyboardManager keyboardManager;
	private final PopupMenu popupMenu;
	/**
	 * Package-visible so ChartMode, the header listener and the mouse adapter can look up columns
	 * and rows.
	 */
	final JTable table;
	/**
	 * Extension that ensureExtension appends to a save path; reset to xlsx with each save chooser
	 * and updated when the user picks another filter.
	 */
	private String fileExtension;
	private ResourceEditorTableModel tableModel;
	/**
	 * Package-visible so SourceContingency can set it; set by edits and model events, cleared once
	 * changes are saved or discarded.
	 */
	boolean modified;

	public AdvancedPanel() {
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		modified = false;

		categoryPanel = new CategoryPanel();
		entryPanel = new EntryPanel();
		categoryPanel.addListener(getActionListener());
		entryPanel.addListener(getActionListener());

		// The model listener has to exist before createTableModel, which registers this field on
		// the new model.
		sourceListener = new SourceContingency(this);
		tableModel = createTableModel(true);

		table = new JTable(tableModel); // Panel center
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		table.getTableHeader().setFont(font);
		setColumnRenderers();
		tableMouseListener = new TableMouseAdapter2(this);
		table.addMouseListener(tableMouseListener);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		FontMetrics fm = getFontMetrics(font);
		// Row height is the font height plus 30 percent in integer arithmetic: a 16-pixel font
		// gives 16 + 480/100 = 20 pixels.
		int height = fm.getHeight() + ((fm.getHeight() * 30) / 100); // to adjust the minimum row height
		table.setRowHeight(height);
		// Hook the copy action on Ctrl-C
		keyboardManager = new KeyboardManager(table);
		KeyActionDescriptor copyDescriptor = new KeyActionDescriptor("Copy", KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);

		// WHEN_IN_FOCUSED_WINDOW makes Ctrl-C fire while any component of the window has focus,
		// not only the table; the action reaches onCommand as "Copy", as does the popup menu item.
		keyboardManager.registerAction(copyDescriptor, JComponent.WHEN_IN_FOCUSED_WINDOW);
		keyboardManager.addActionListener(getActionListener());
		popupMenu= new PopupMenu();
		popupMenu.addLabelItem("Copy");
		popupMenu.addActionListener(getActionListener());
		table.setComponentPopupMenu(popupMenu);
		searchField = new JTextField();
		// Stays disabled until loadCategory enables it for a loaded resource.
		searchField.setEnabled(false);
		searchField.setFont(font);
		searchListener = new ComponentsContingency(this);
		searchField.getDocument().addDocumentListener(searchListener);
		// The constructor string matches the "Close Category" command that onCommand maps to
		// requestClose; setText only changes what is shown.
		closeButton = new BevelButton("Close Category");
		closeButton.setText(Messages.getMessage("General", "Close"));
		closeButton.setToolTipText("Close the resource editor");
		closeButton.addFireListener(getActionListener());
		int fontSize = font.getSize();
		int width = (int) SwingUtils2.linearScale(90d, 240d, fontSize);
		height = (int) SwingUtils2.linearScale(30d, 50d, fontSize);
		closeButton.setFixedSize(width, height);
		// Set the column width
		setColumnWidths();	
		// Compose
		layoutComponents();
		setResizable(true);
		updateTitle();
		updateButtonStates();
		// Set the focus
		SwingUtils.invokeLater(() -> entryPanel.requestControlFocus("Search"));
		// Header event listener
		headerListener = new PreviousOrdersContingency(this);

		table.getTableHeader().addMouseListener(headerListener);
	}

	/**
	 * Releases all the allocated resources.
	 */
	@Override
	public void release() {
		if (canClose()) { return; }
		table.removeMouseListener(tableMouseListener);
		table.getTableHeader().removeMouseListener(headerListener);
		tableMouseListener = null;
		// Releasing the model also detaches sourceListener, so a late model event can no longer
		// mark this panel modified.
		releaseTableModel(tableModel);
		sourceListener = null;
		categoryPanel.removeListener(getActionListener());
		entryPanel.removeListener(getActionListener());
		categoryPanel.destroy();
		entryPanel.destroy();
		// Listeners
		searchField.getDocument().removeDocumentListener(searchListener);
		closeButton.removeFireListener(getActionListener());
		keyboardManager.removeActionListener(getActionListener());
		keyboardManager.release();
		popupMenu.removeActionListener(getActionListener());
		popupMenu.dispose();
		// The superclass release runs last, after this panel's listeners and child panels have
		// been removed and destroyed.
		super.release();
	}

	private void updateTitle() {
		// The title is the localized "Resource Editor" text, followed by " - name - language code"
		// when a resource is loaded.
		String title = Messages.getMessage("General", "Resource Editor");
		LocalizedResources resource = tableModel.getResource();

		if (resource != null) {
			title += " - " + resource.getName();
			title += " - " + resource.getLanguageCode();
		}
		setTitle(title);
	}

	/**
	 * Enables controls from the loaded resource: with none, entry editing and saving are off;
	 * English allows adding, deleting and renaming entries but not export, other languages the
	 * reverse; both allow editing and sorting. Export is left as it is when nothing is loaded.
	 */
	final void updateButtonStates() {
		boolean hasResources = tableModel.getResource() != null;

		if (!hasResources) {
			entryPanel.disableControl("New String");
			entryPanel.disableControl("Delete String");
			entryPanel.disableControl("Edit ID String");
			entryPanel.disableControl("Edit String");
			entryPanel.disableControl("Sort Entries");
			categoryPanel.disableControl("Save Category");
		} else {
			if (tableModel.getResource().getLanguage().equals(Language.LANGUAGE_EN)) {
				entryPanel.enableControl("New String");
				entryPanel.enableControl("Delete String");
				entryPanel.enableControl("Edit ID String");
				categoryPanel.disableControl("export to Excel");
			} else {
				entryPanel.disableControl("New String");
				entryPanel.disableControl("Edit ID String");
				entryPanel.disableControl("Delete String");
				categoryPanel.enableControl("export to Excel");
			}
			entryPanel.enableControl("Edit String");
			entryPanel.enableControl("Sort Entries");
			categoryPanel.enableControl("Save Category");
		}
		// This final check overrides the Save choice made above, so Save is enabled only while
		// modified is true; a freshly loaded English category gets New, Delete and Edit ID enabled
		// but Save disabled.
		if (modified) {
			categoryPanel.enableControl("Save Category");
		} else {
			categoryPanel.disableControl("Save Category");
		}
	}

	private void layoutComponents() {
		table.setColumnSelectionAllowed(false);

		// Grid: column 0 stacks the search field, the table scroller that takes the spare space,
		// and the category panel; column 1 puts the entry panel beside the table and the close
		// button beside the category panel.
		JScrollPane scroller = new JScrollPane(table);
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		add(searchField, constraints);
		constraints.gridy = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		add(scroller, constraints);
		constraints.gridy = 2;
		constraints.weighty = 0;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 5, 5, 5);
		add(categoryPanel, constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.weightx = 0;
		constraints.weighty = 1;
		constraints.insets = new Insets(5, 0, 5, 5);
		add(entryPanel, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridy = 2;
		constraints.weighty = 0;
		add(closeButton, constraints);
		scroller.setPreferredSize(new Dimension(800, 500));
	}

	@Override
	protected void onCommand(String command) {
		// Any Throwable from a handler is reported through ErrorReporter instead of escaping the
		// listener that delivered the command; unknown commands go to the superclass.
		try {
			switch (command) {
				case "New Category":
					newCategory();
					break;
				case "Load Category":
					loadCategory();
					break;
				case "Save Category":
					saveCategory();
					break;
				case "Close Category":
					requestClose();
					break;
				case "New String":
					newEntry();
					break;
				case "Edit ID String":
					editEntryId();
					break;
				case "Edit String":
					editEntry();
					break;
				case "Delete String":
					deleteEntry();
					break;
				case "Sort Entries":
					// Toggles the sort on model column 0 through rowSorter, which loadCategory
					// creates.
					rowSorter.toggleSortOrder(0);
					break;
				case "Search":
					search();
					break;
				case "Copy":
					copyCell();
					break;
				case "import from Excel":
					importFromExcel();
					break;
				case "export to Excel":
					exportToExcel();
					break;
				default:
					super.onCommand(command);
					break;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	private void exportToExcel() {
		final Language language;
		final List categories;
		LanguageSelectDialog dialog;
		JFileChooser fileChooser;
		String fileName, extension;

		// Get export info
		dialog = new LanguageSelectDialog();
		dialog.showPopupOnTop(this, true);
		// A dismissed dialog ends the export; the selections are read before destroy releases the
		// dialog.
		if (!dialog.isAccepted()) { return; }

		categories = dialog.getSelectedCategories();
		language = dialog.getSelectedLanguage();
		dialog.destroy();
		// Check the user choice
		if (categories.isEmpty()) { return; }
		if (language == null) { return; }
		// Get destination file
		extension = String.valueOf(Instant.now().toEpochMilli());
		fileChooser = createFileChooser("Resources_" + language.toString() + "_" + extension);
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) { return; }

		// The chosen path gets the extension of the selected filter when it lacks one.
		fileName = ensureExtension(fileChooser.getSelectedFile().getAbsolutePath());

		ExportLauncher.launchExport(fileName, language, categories, this);
	}

	private JFileChooser createFileChooser(String fileName) {
		JFileChooser fileChooser;

		fileChooser = new JFileChooser();
		fileChooser.setSelectedFile(new File(fileName));
		addFileFilters(fileChooser);
		// Matches the xlsx filter that addFileFilters preselects; the listener below updates it
		// when the user switches filter.
		fileExtension = "xlsx";
		fileChooser.addPropertyChangeListener(this::onFileFilterChanged);
		return fileChooser;
	}

	private void addFileFilters(JFileChooser fileChooser) {
		FileNameExtensionFilter excel97Filter, exceXFilter, jsonFilter;

		excel97Filter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
		exceXFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
		jsonFilter = new FileNameExtensionFilter("JSON (*.json)", "json");
		fileChooser.addChoosableFileFilter(exceXFilter);
		fileChooser.addChoosableFileFilter(excel97Filter);
		fileChooser.addChoosableFileFilter(jsonFilter);
		fileChooser.setFileFilter(exceXFilter);
	}

	private void onFileFilterChanged(PropertyChangeEvent event) {
		// "fileFilterChanged" is the property JFileChooser fires on a filter switch; filters that
		// aren't a FileNameExtensionFilter, such as the accept-all one, leave the extension
		// unchanged, and a filter with several extensions contributes its first.
		if (event.getPropertyName().equals("fileFilterChanged")
				&& (event.getNewValue() instanceof FileNameExtensionFilter)) {
			fileExtension = Arrays.asList(
					((FileNameExtensionFilter) event.getNewValue()).getExtensions()).get(0);
		}
	}

	private String ensureExtension(String fileName) {
		boolean hasExtension;

		// Only .xlsx and .xls count as present: "report" with the xls filter becomes "report.xls",
		// while "report.xlsx" stays as it is.
		hasExtension = fileName.endsWith(".xlsx") || fileName.endsWith(".xls");
		if (!hasExtension) {
			fileName += '.' + fileExtension;
		}
		return fileName;
	}

	private void importFromExcel() {
		JFileChooser fileChooser;

		// Import uses a fresh chooser with the same filters but no extension tracking; the
		// absolute path goes straight to ImportLauncher together with this panel.
		fileChooser = new JFileChooser();
		addFileFilters(fileChooser);
		// Get source file
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) { return; }
		ImportLauncher.launch(fileChooser.getSelectedFile().getAbsolutePath(), this);
	}

	private void search() {
		SearchEntryDialog dialog = new SearchEntryDialog();

		dialog.showPopupTitled(this, Messages.getMessage("General", "Search for entry"), true);
		// Once the search dialog returns, the current resource is replaced by a fresh load of the
		// same name and language.
		LocalizedResources resource = tableModel.getResource();
		if (resource != null) {
			// reload the resources
			LocalizedResources reloadResource = LocalizedResources.load(resource.getName(), resource.getLanguage());
			tableModel.setResource(reloadResource);
		}
	}

	private void deleteEntry() {
		int selection;
		LocalizedResources resource;

		// The selected view row is mapped to its model row because sorting and filtering reorder
		// the view: with a descending sort, view row 0 can be the last model row.
		if (table.getSelectedRow() < 0) { return; }
		selection = table.convertRowIndexToModel(table.getSelectedRow());
		if (selection < 0) { return; }
		resource = tableModel.getResource();
		if (resource == null) { return; }
		resource.removeEntry(selection);
		// Refreshing, setting modified and updating the buttons together make Save available after
		// the removal.
		tableModel.refresh();
		modified = true;
		updateButtonStates();
	}

	private void editEntry() {
		int selection;
		LocalizedResources resource;
		EditEntryDialog dialog;
		String key2;

		if (table.getSelectedRow() < 0) { return; }
		selection = table.convertRowIndexToModel(table.getSelectedRow());
		if (selection < 0) { return; }
		resource = tableModel.getResource();
		if (resource == null) { return; }
		dialog = new EditEntryDialog(resource.getKey(selection), resource.getValue(selection),
				resource.getTranslation(selection), resource.getComment(selection), resource.getLanguage(), false);
		// key2 holds the id from before editing, so keeping the same id passes the collision check
		// even though containsKey finds it.
		key2 = dialog.getId();
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed()) {
			// Check for Key Collisions
			if (resource.containsKey(dialog.getId()) && !dialog.getId().equals(key2)) {
				new MessageWindow("The id already exists!").showWithTitle("Warning");
			} else {
				// updateEntry writes the id, English text, translation and details back at the
				// model row.
				resource.updateEntry(selection, dialog.getId(), dialog.getEng(), dialog.getLng(),
						dialog.getDetails());
				tableModel.refresh();
				modified = true;
				updateButtonStates();
			}
		}
		dialog.destroy();
	}

	private void editEntryId() {
		int selection;
		LocalizedResources resource;
		EditEntryDialog dialog;
		String key2;

		if (table.getSelectedRow() < 0) { return; }
		selection = table.convertRowIndexToModel(table.getSelectedRow());
		if (selection < 0) { return; }
		resource = tableModel.getResource();
		if (resource == null) { return; }
		dialog = new EditEntryDialog(resource.getKey(selection), resource.getValue(selection),
				resource.getTranslation(selection), resource.getComment(selection), resource.getLanguage(), true);
		key2 = dialog.getId();
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed()) {
			// Renaming an id is refused unless ResourceFiles reports the category's resource set
			// as complete.
			if (ResourceFiles.isResourceSetComplete(resource.getName())) {
				// Check for Key Collisions
				if (resource.containsKey(dialog.getId()) && !dialog.getId().equals(key2)) {
					new MessageWindow("The id already exists!").showWithTitle("Warning");
				} else {
					LocalizedResources.setTranslation(resource,
							dialog.getId(),
							selection);
					tableModel.refresh();
					updateButtonStates();
				}
			} else {
				new MessageWindow("Cannot change the ID! Some Language resource files are read only!").showWithTitle("Warning");
			}
		}
		dialog.destroy();
	}

	private void newEntry() {
		// shows a dialog to create a new entry
		LocalizedResources resource = tableModel.getResource();
		Entitlements dialog;

		dialog = new Entitlements(resource.getLanguage());
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed()) {
			// Check for Key Collisions
			if (resource.containsKey(dialog.getId())) {
				new MessageWindow("The Entry already exists!!").showWithTitle("Warning");
			} else {
				// Writability is checked against the default file for English ("EN") and against
				// the language file otherwise; once writable, both branches add the entry the same
				// way.
				if (resource.getLanguageCode().equals("EN")) {
					if (!resource.isDefaultWritable()) {
						new MessageWindow(Messages.getMessage("General", "id_language_file_is_read_only")).showWithTitle(Messages.getMessage("General", "Warning"));
					} else {
						resource.addEntry(dialog.getId(), dialog.getEng(), dialog.getLng(), dialog.getDetails());
						tableModel.refresh();
						modified = true;
						updateButtonStates();
					}
				} else {
					if (!resource.isLanguageWritable()) {
						new MessageWindow(Messages.getMessage("General", "id_language_file_is_read_only")).showWithTitle(Messages.getMessage("General", "Warning"));
					} else {
						resource.addEntry(dialog.getId(), dialog.getEng(), dialog.getLng(), dialog.getDetails());
						tableModel.refresh();
						modified = true;
						updateButtonStates();
					}
				}
			}
		}
		dialog.destroy();
	}

	private void saveCategory() {
		LocalizedResources resource;
		ConfirmDialog dialog;

		// Only acts when modified: confirming saves, declining reloads the stored resource in
		// place of the in-memory one, and cancelling leaves both the resource and the flag
		// untouched.
		if (modified) {
			dialog = new ConfirmDialog(Messages.getMessage("General", "Do you want to save all the changes ?"), true);
			dialog.showPopupOnTop(this, true);
			resource = tableModel.getResource();
			if (!dialog.isCancelled()) {
				if (dialog.isConfirmed()) {
					LocalizedResources.save(resource);
				} else {
					// reload the resources
					LocalizedResources reloadResource = LocalizedResources.load(resource.getName(), ProductConfig.parseLanguage(resource.getLanguageCode()));
					tableModel.setResource(reloadResource);
				}
				modified = false;
				updateTitle();
				updateButtonStates();
				// Messages.clearCache follows either outcome, since the stored strings may have
				// changed.
				Messages.clearCache();
			}
		}
	}

	private void loadCategory() {
		String categoryName, languageCode;
		LocalizedResources resource;
		LoadCategoryDialog dialog;
		boolean isEnglish;

		// promptSave returns true only when the user cancels, which abandons the load.
		if (promptSave()) { return; }
		// The dialog is prefilled with the current category and language, or with nulls when none
		// is loaded.
		categoryName = languageCode = null;
		if (tableModel.getResource() != null) {
			categoryName = tableModel.getResource().getName();
			languageCode = tableModel.getResource().getLanguageCode();
		}
		dialog = new LoadCategoryDialog(categoryName, languageCode);
		dialog.showPopupOnTop(this, true);
		if (dialog.isAccepted()) {
			if (ResourceFiles.hasResourceFor(dialog.getCategory(), dialog.getLanguage())) {
				resource = LocalizedResources.load(dialog.getCategory(), ProductConfig.parseLanguage(dialog.getLanguage()));
				// English resources are judged by the default file's writability, others by the
				// language file's; a read-only file disables the table after the warning.
				if (dialog.getLanguage().equals(Language.LANGUAGE_EN.toString())) {
					if (!resource.isDefaultWritable()) {
						new MessageWindow(Messages.getMessage("General", "id_english_file_read_only")).showWithTitle(
								Messages.getMessage("General", "Warning"));
						table.setEnabled(false);
					} else {
						table.setEnabled(true);
					}
				} else if (!resource.isLanguageWritable()) {
					new MessageWindow(Messages.getMessage("General", "id_language_file_is_read_only")).showWithTitle(Messages.getMessage("General", "Warning"));
					table.setEnabled(false);
				} else {
					table.setEnabled(true);
				}
			} else {
				// With no file for that language yet, the English resource is loaded, saved under
				// the requested language and loaded again, so the new language starts as a copy of
				// English.
				resource = LocalizedResources.load(dialog.getCategory(), Language.LANGUAGE_EN);
				LocalizedResources.saveAs(resource, dialog.getLanguage());
				resource = LocalizedResources.load(dialog.getCategory(), ProductConfig.parseLanguage(dialog.getLanguage()));
			}
			isEnglish = resource.getLanguage().equals(Language.LANGUAGE_EN);
			// Build the new model
			releaseTableModel(tableModel);
			tableModel = createTableModel(isEnglish);
			tableModel.setResource(resource);
			table.setModel(tableModel);
			// setModel rebuilds the table's columns from the new model, so the renderers, the
			// sorter and the column widths below are applied again.
			setColumnRenderers();
			updateTitle();
			updateButtonStates();
			rowSorter = new TableRowSorter<>(tableModel);
			table.setRowSorter(rowSorter);
			searchField.setEnabled(true);
			searchField.setText("");
			setColumnWidths();
		}
		dialog.destroy();
	}

	private void newCategory() {
		AlgoLoadResult dialog;
		LocalizedResources resource;

		if (promptSave()) { return; }
		dialog = new AlgoLoadResult();
		dialog.showPopupOnTop(this, true);
		if (ResourceFiles.hasResourceFor(dialog.getCategory(), Language.LANGUAGE_EN.toString())) {
			new MessageWindow("Resource for category already exists", false, MessageWindow.errorLevel).show();
		} else if (dialog.isAccepted()) {
			// A new category starts as a writable English resource in the existing model and
			// counts as modified, so Save is enabled at once.
			resource = new LocalizedResources(dialog.getCategory(), Language.LANGUAGE_EN);
			resource.setDefaultWritable(true);
			tableModel.setResource(resource);
			modified = true;
			updateTitle();
			updateButtonStates();
		}
		dialog.destroy();
	}

	private void copyCell() {
		Object selection;
		StringSelection stringSelection;
		int c, r;

		if (table == null) { return; }
		c = table.getSelectedColumn();
		r = table.getSelectedRow();
		if ((r < 0) || (c < 0)) { return; }
		// Both indices are mapped from view to model, so moved columns or sorted rows still copy
		// the cell that is shown; only String values reach the clipboard.
		c = table.convertColumnIndexToModel(c);
		r = table.convertRowIndexToModel(r);
		if ((c < 0) || (r < 0)) { return; }
		selection = table.getModel().getValueAt(r, c);
		if (selection instanceof String) {
			stringSelection = new StringSelection((String) selection);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
		}
	}

	/**
	 * Returns true only when the user cancels, so callers abort; Yes saves, No reloads from
	 * storage, and either one clears modified. Returns false at once when nothing is modified.
	 */
	private boolean promptSave() {
		LocalizedResources resource;
		YesNoCancelWindow window;

		if (modified) {
			window = new YesNoCancelWindow(Messages.getMessage("General", "Do you want to save all the changes ?"),
					true);
			window.setTitle(Messages.getMessage("General", "Save changes"));
			window.showPopupOnTop(this, true);
			resource = tableModel.getResource();
			if (window.isCancelled()) { return true; }
			if (window.isYes()) {
				LocalizedResources.save(resource);
			} else {
				// reload the resources
				LocalizedResources reloadResource = LocalizedResources.load(resource.getName(), ProductConfig.parseLanguage(resource.getLanguageCode()));
				tableModel.setResource(reloadResource);
			}
			modified = false;
			updateTitle();
			updateButtonStates();
			Messages.clearCache();
		}
		return false;
	}

	@Override
	public void handleClose() {
		LocalizedResources resource;
		ConfirmDialog dialog;

		// An unmodified panel closes at once; otherwise it closes only after a save or a discard,
		// and cancelling keeps it open with its edits.
		if (modified) {
			dialog = new ConfirmDialog(Messages.getMessage("General", "Do you want to save all the changes ?"), true);
			dialog.showPopupOnTop(this, true);
			resource = tableModel.getResource();
			if (!dialog.isCancelled()) {
				if (dialog.isConfirmed()) {
					LocalizedResources.save(resource);
				} else {
					// reload the resources
					LocalizedResources reloadResource = LocalizedResources.load(resource.getName(), ProductConfig.parseLanguage(resource.getLanguageCode()));
					tableModel.setResource(reloadResource);
				}
				modified = false;
				updateTitle();
				updateButtonStates();
				Messages.clearCache();
				super.handleClose();
			}
		} else {
			super.handleClose();
		}
	}

	private ResourceEditorTableModel createTableModel(boolean english) {
		ResourceEditorTableModel result;

		// Every model created here carries sourceListener, which releaseTableModel removes again
		// before disposing it.
		result = new ResourceEditorTableModel(english);

		result.addListener(sourceListener);
		return result;
	}

	private void releaseTableModel(ResourceEditorTableModel what) {

		what.removeListener(sourceListener);
		what.dispose();
	}

	private void setColumnRenderers() {
		int count;

		count = table.getColumnModel().getColumnCount();
		for (int i = 0; i < count; i++) {
			// One shared renderer, built with this panel, serves every column.
			table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}
	}

	final void editCell(int r, int c) {
		// opens the custom select a string dialog to select the translation for the string;

		TranslationDialog dialog;
		int translationColumn;
		Font translationFont;

		LocalizedResources resource = tableModel.getResource();
		// Non-English resources only allow column 2 to be edited; for English any column proceeds.
		if (!(resource.getLanguage().equals(Language.LANGUAGE_EN)) && (c != 2)) { return; }
		table.getCellEditor(r, c).stopCellEditing();
		// Column 2 of a four-column table uses a 12-point Arial font for the resource's language;
		// every other case uses the English one.
		if (table.getColumnCount() == 4 && c == 2) {
			translationFont = FontFactory.getFontByLanguage(resource.getLanguage(), FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN);
		} else {
			translationFont = FontFactory.getFontByLanguage(Language.LANGUAGE_EN, FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN);
		}
		// Locates the English column by its header label so the dialog can show the English text
		// beside the cell's text.
		translationColumn = table.getTableHeader().getColumnModel().getColumnIndex(
				ResourceColumn.COLUMN_ENG.getLabel());
		// With other than three columns the cell is edited in a TranslationDialog and written back
		// on accept; a three-column table instead routes column 0 to "Edit ID String" and any
		// other column to "Edit String".
		if (table.getTableHeader().getColumnModel().getColumnCount() != 3) {
			dialog = new TranslationDialog(
					table.getValueAt(r, c).toString(),
					table.getValueAt(r, translationColumn).toString(),
					table.getTableHeader().getColumnModel().getColumn(c).getHeaderValue().toString(),
					translationFont);
			dialog.showPopupOnTop(this, true);
			if (dialog.isAccepted()) {
				tableModel.setValueAt(dialog.getText(), r, c);
				tableModel.fireTableCellUpdated(r, c);
			}
			dialog.destroy();
		} else {
			switch (c) {
				case 0:
					onCommand("Edit ID String");
					break;
				default:
					onCommand("Edit String");
					break;
			}
		}
	}

	void applyFilter(String filter) {
		// filter the table so only the rows containing a certain string are displayed

		try {
			// A blank filter removes the row filter so all rows show; any other text installs a
			// ChartMode filter. Failures are reported together with the filter text.
			if (TextUtils.isBlank(filter)) {
				rowSorter.setRowFilter(null);
			} else {
				rowSorter.setRowFilter(new ChartMode(this, filter));
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "CVSResourceEditor.filter() - " + filter);
		}
	}

	private void setColumnWidths() {
		TableColumn idColumn, engColumn;

		// Columns are found by header label; both get a preferred width of 300, which is applied
		// again after each model change because setModel rebuilds the columns.
		idColumn = table.getColumn(ResourceColumn.COLUMN_ID.getLabel());
		engColumn = table.getColumn(ResourceColumn.COLUMN_ENG.getLabel());
		idColumn.setPreferredWidth(300);
		engColumn.setPreferredWidth(300);
	}

	public ResourceEditorTableModel getTableModel() {
		return tableModel;
	}

}
