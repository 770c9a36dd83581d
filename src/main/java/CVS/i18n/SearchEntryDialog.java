/*
 * Lets the user find localized strings in every resource file named in I18N.xml and edit them. The
 * constructor builds the search field, the search button, the result table and the Close bar,
 * loads the file list, and then lays the parts out. Typing or pressing Search calls onAction.
 * onAction scans each .res file line by line, keeps entries whose key or value contains the query,
 * and hands them to the table model. A double-click in the table reaches editRow through
 * TableMouseAdapter, which opens an EditEntryDialog, writes the change back and re-runs the
 * search. Ctrl+C or the popup Copy item puts the selected cell on the clipboard.
 */
package CVS.i18n;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.Language;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.panes.OkPane;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class SearchEntryDialog extends PopupContent {
    /**
     * Static, so the working folder is read once when the class loads; the file has one child
     * element per resource, each with a name attribute.
     */
    private static final String I18N_FILE_PATH = CVSApplication.getWorkingFolder() + File.separator +
            "resources" + File.separator + "I18N.xml";
    private MouseListener tableMouseListener;
    private KeyListener searchKeyListener;
    JTextPane searchPane;
    ComponentButton searchButton;
    JTable table;
    private SearchResultTableModel tableModel;
    private OkPane buttonBar;
    private ResourceFileList resourceFiles;
    /**
     * Set to true only when the Close button (action id "Ok") is pressed; canClose reports it.
     */
    private boolean confirmed;
    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Set by a search action; editRow re-runs the search after an edit only when this is
     * non-empty.
     */
    private String lastQuery;
    /**
     * Shared by the search button and the Close bar; dispose detaches it from both before dropping
     * the reference.
     */
    private ActionRelay actionRelay;

    private KeyboardManager tableActions;
    private PopupMenu popupMenu;

    /**
     * The components must exist before layout, because layoutComponents adds the table and
     * buttonBar fields directly.
     */
    public SearchEntryDialog() {
        initComponents();
        layoutComponents();
        setResizable(true);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        // The listeners are removed before the references are dropped, so the button and the bar
        // no longer call back into this dialog.
        searchButton.removeFireListener(actionRelay);
        buttonBar.removeListener(actionRelay);
        actionRelay = null;
        searchPane.removeKeyListener(searchKeyListener);
        buttonBar.dispose();

        // remove popup menu
        popupMenu.removeActionListener(getActionListener());
        popupMenu.dispose();
        tableModel = null;
        table = null;

        super.dispose();

    }

    @Override
    public boolean canClose() {
        return confirmed;
    }

    private void initComponents() {
        // search string editor
        searchPane = new JTextPane();
        // Pins the field at 600 by 40 pixels; the vertical scrollbar added in createSearchPanel
        // handles longer text.
        setFixedSize(searchPane, new Dimension(600, 40));
        // Every key release triggers a search, so the results follow the text as it is typed.
        searchKeyListener = new SearchKeyListener(this);
        searchPane.addKeyListener(searchKeyListener);
        searchPane.setFont(font);

        // search button
        searchButton = new ComponentButton("Search");
        searchButton.setFont(font);
        // The button's action id stays "Search" while its visible text is translated, so onAction
        // matches on the id and not on the label.
        searchButton.setText(Messages.getMessage("News", "Search"));

        // table setup
        tableModel = new SearchResultTableModel();
        table = new JTable(tableModel);

        JTableHeader header = table.getTableHeader();
        header.setFont(font);

        TableColumnModel columnModel = header.getColumnModel();
        // Once the table is sorted, view row order differs from model order, which is why editRow
        // and copySelection convert indices before reading the model.
        TableRowSorter<SearchResultTableModel> sorter = new TableRowSorter<>(tableModel);
        table.setRowSorter(sorter);

        tableMouseListener = new TableMouseAdapter(this);
        table.addMouseListener(tableMouseListener);

        table.setFont(font);
        FontMetrics metrics = this.getFontMetrics(font);
        // Row height is the font height plus 30 percent, in integer math: a 16 pixel font gives 16
        // + 480/100 = 20.
        int rowHeight = metrics.getHeight() + metrics.getHeight() * 30 / 100;
        table.setRowHeight(rowHeight);

        // resource file column
        TableColumn col = columnModel.getColumn(0);
        // Only the first column, the resource file, is bounded: 70 to 170 pixels, starting at 120;
        // the other columns share the remaining width.
        col.setMinWidth(70);
        col.setMaxWidth(170);
        col.setPreferredWidth(120);
        col.setWidth(120);

        // button bar
        buttonBar = new OkPane(BoxLayout.X_AXIS, 5, "Close");
        // The Close button's control id is "Ok", which onAction treats as confirmation.
        buttonBar.setControlIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
        buttonBar.onAction();
        buttonBar.setControlUI("Ok", StyledButtonUI.createRegular());

        // action listener
        actionRelay = new ActionRelay(this);
        searchButton.addFireListener(actionRelay);
        buttonBar.addListener(actionRelay);

        // resource files list
        loadResourceFiles();

        // set confirmed to FALSE by default
        confirmed = false;

        // create key actions for the table
        tableActions = new KeyboardManager(table);

        // copy
        KeyActionDescriptor copySelection = new KeyActionDescriptor("Copy", KeyEvent.VK_C,
                InputEvent.CTRL_DOWN_MASK);
        // WHEN_IN_FOCUSED_WINDOW lets Ctrl+C fire while focus is anywhere in the window, including
        // the search field.
        tableActions.registerAction(copySelection, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The key action and the popup item both report "Copy", and onCommand routes that command
        // to copySelection.
        tableActions.addActionListener(getActionListener());

        // create the popup menu
        popupMenu = new PopupMenu();
        popupMenu.addLabelItem("Copy");
        popupMenu.addActionListener(getActionListener());

        // register with table
        table.setComponentPopupMenu(popupMenu);
    }

    /**
     * Rebuilds the file list from I18N.xml; if the file fails to load, the list stays empty and
     * every search returns no rows.
     */
    private void loadResourceFiles() {
        resourceFiles = new ResourceFileList(this);

        XmlFile i18nFile = new XmlFile(I18N_FILE_PATH);
        XmlNode ftcdData = i18nFile.load();

        if (ftcdData == null)
            return;

        // Each child is cast to XmlNode; null entries are skipped, and each remaining name
        // attribute is added as it is.
        Vector entries = ftcdData.getChildren();
        for (int i = 0; i < entries.size(); i++) {
            XmlNode entry = (XmlNode) entries.elementAt(i);
            if (entry == null)
                continue;

            String resourceName = entry.getAttribute("name");
            resourceFiles.addFile(resourceName);
        }
    }

    /**
     * Stacks the search bar, the result table and the button bar vertically, with 5 pixel gaps and
     * a 5 pixel margin around the whole popup.
     */
    private void layoutComponents() {
        // layout panel
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // border around the entire popup
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // search pane
        JPanel searchPanel = createSearchPanel();
        add(searchPanel);

        // vertical spacing
        add(Box.createVerticalStrut(5));

        // scroll pane directly in the layout
        JScrollPane spTools = new JScrollPane(table);
        add(spTools);

        // vertical spacing
        add(Box.createVerticalStrut(5));

        // buttons
        add(buttonBar);
    }

    /**
     * The label and the button span two grid rows and keep their natural size, while the search
     * scroll pane takes all extra width and height through its weights of 1.0.
     */
    private JPanel createSearchPanel() {
        // search bar
        JPanel searchBar = new JPanel(new GridBagLayout());
        JLabel lblSearchItem = new JLabel(Messages.getMessage("General", "Search Item:"));
        lblSearchItem.setFont(font);

        // scroll panel for the list panel
        JScrollPane sp = new JScrollPane(searchPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // append the search label
        GridBagConstraints gbcEntryLabel = new GridBagConstraints();
        gbcEntryLabel.gridheight = 2;
        gbcEntryLabel.insets = new Insets(0, 0, 0, 5);
        searchBar.add(lblSearchItem, gbcEntryLabel);

        // append the search pane
        searchBar.add(sp, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 2, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        // append the search button
        GridBagConstraints gbcSearchButton = new GridBagConstraints();
        gbcSearchButton.gridheight = 2;
        gbcSearchButton.insets = new Insets(0, 0, 0, 5);
        gbcSearchButton.fill = GridBagConstraints.NONE;
        searchBar.add(searchButton, gbcSearchButton);
        return searchBar;
    }

    /**
     * Handles "Search" and "Ok"; other ids do nothing. A search with empty text leaves the
     * previous results in the table.
     */
    public void onAction(String actionId) {
        if (actionId.equals("Search")) {
            lastQuery = actionId;

            String query = searchPane.getText();
            if (query == null || query.equals(""))
                return;

            // The model gets a new list and is told the data changed; updateUI then refreshes the
            // table.
            ObjectList results = search(query);
            tableModel.setResults(results);
            tableModel.fireTableDataChanged();

            table.updateUI();

        } else if (actionId.equals("Ok")) {
            confirmed = true;
            hidePopup();
        }
    }

    /**
     * Scans each listed file that exists under the resources folder and collects a SearchResult
     * for every matching entry. A failure on one file prints its stack trace, and the scan moves
     * on to the next file.
     */
    private ObjectList search(String query) {
        // create a new empty result set
        ObjectList results = new ObjectList();

        // search all resource files for the query
        for (String resourceFileName : (Iterable<String>) resourceFiles.getFiles()) {
            String path = CVSApplication.getWorkingFolder() + "resources" + File.separator + resourceFileName + ".res";
            File file = new File(path);

            if (!file.exists())
                continue;

            // The charset comes from the encoding LocalizedResources picks for the file's base
            // name, so translated files decode correctly.
            TextEncoding encoding = LocalizedResources.encodingFor(LocalizedResources.baseName(file));

            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, Charset.forName(encoding.getLabel()));
                BufferedReader reader = new BufferedReader(isr);
                String line = null;

                while ((line = reader.readLine()) != null) {
                    // Each line is split on the "[<->]" marker. The key is the text before the
                    // first marker, and the value runs to the next marker or to the line end. For
                    // example, "Ok[<->]Okay[<->]note" gives key "Ok" and value "Okay". Lines
                    // without a marker are skipped.
                    int idxTrans1 = line.indexOf("[<->]");
                    int idxTrans2 = line.indexOf("[<->]", idxTrans1 + "[<->]".length() + 1);
                    if (idxTrans2 < 0)
                        idxTrans2 = line.length();

                    if (idxTrans1 < 0)
                        continue;

                    String key = line.substring(0, idxTrans1);
                    String value = line.substring(idxTrans1 + "[<->]".length(), idxTrans2);

                    // find all resources who contain the search string
                    if (matchesSearch(query, key, value))
                        results.add(new SearchResult(resourceFileName, key, value));
                }

                reader.close();
                isr.close();
                fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Setting the size, minimum, maximum and preferred size together stops layout managers from
     * resizing the component.
     */
    private void setFixedSize(JComponent componenet, Dimension size) {
        componenet.setSize(size);
        componenet.setMinimumSize(size);
        componenet.setMaximumSize(size);
        componenet.setPreferredSize(size);
    }

    /**
     * A case-insensitive substring test on trimmed text. The query " save " matches the key
     * "FileSave" or the value "Save As". A query that is empty after trimming matches every line.
     */
    private boolean matchesSearch(String query, String key, String value) {
        query = query.trim().toLowerCase();
        String sSearchItem = value.trim().toLowerCase();
        String sKeyItem = key.trim().toLowerCase();

        if (!sSearchItem.contains(query) && !sKeyItem.contains(query))
            return false;

        return true;
    }

    /**
     * Opens an editor for a result row when the Item Id or Item column is double-clicked. A row of
     * -1, which means the click was outside the rows, or a click on the Resource File column does
     * nothing. Column 1 means the id itself is edited; otherwise the whole entry is edited.
     */
    public void editRow(int row, int col) {
        if (row < 0)
            return;

        String sEditColumn = tableModel.getColumnName(col);
        if (sEditColumn == null)
            return;

        boolean isEditIdColumn = sEditColumn.equals(SearchColumn.Id.toString());
        boolean isEditValueColumn = sEditColumn.equals(SearchColumn.Item.toString());
        if (!isEditIdColumn && !isEditValueColumn)
            return;

        boolean editOption = (col == 1);

        // The clicked row is a view index; converting it picks the right result when the table is
        // sorted.
        row = table.convertRowIndexToModel(row);
        String resourceFileName = (String) tableModel.getValueAt(row, 0);
        String key = (String) tableModel.getValueAt(row, 1);

        // load resource file that is to be edited
        LocalizedResources resources = LocalizedResources.load(resourceFileName, Language.LANGUAGE_EN);

        // get resource entry element
        int idx = resources.indexOfKey(key);
        // The key's index in the freshly loaded English file drives every read here and the later
        // update.
        String sId = resources.getKey(idx);
        String eng = resources.getValue(idx);
        String lng = resources.getTranslation(idx);
        String details = resources.getComment(idx);
        Language language = resources.getLanguage();

        // open editor
        EditEntryDialog editDlg;
        editDlg = new EditEntryDialog(sId, eng, lng, details, language, editOption);
        editDlg.showPopupOnTop(this, true);

        // update information when user pressed Ok
        if (editDlg.isConfirmed()) {
            // getId holds the edited id in both modes; in id mode it is the only value applied.
            String newValue = editDlg.getId();

            if (editOption) {
                // only apply if the id has changed
                if (!newValue.equals(key)) {
                    // check that the new ID isn't already in use
                    if (resources.containsKey(newValue)) {
                        (new MessageWindow("The id already exists!")).showPopupTitled(this, "Warning", false);
                    }
                    // apply the new id
                    else {
                        // Only a new, unused id reaches this point; a duplicate id shows a warning
                        // and changes nothing.
                        LocalizedResources.setTranslation(resources, newValue, idx);

                        // Re-running the search refreshes the table so it shows the changed entry.
                        if ((lastQuery != null) && (!lastQuery.equals("")))
                            onAction("Search");
                    }
                }
            } else {
                // update entry
                resources.updateEntry(idx, newValue, editDlg.getEng(), editDlg.getLng(), editDlg.getDetails());

                // save the resource file
                LocalizedResources.save(resources);

                if ((lastQuery != null) && (!lastQuery.equals("")))
                    onAction("Search");
            }
        }

        // close the popup
        editDlg.dispose();
    }

    /**
     * Commands other than "Copy" go to the PopupContent handling.
     */
    @Override
    protected void onCommand(String command) {
        if (command.equals("Copy"))
            copySelection();
        else
            super.onCommand(command);
    }

    /**
     * Copies the selected cell's text to the system clipboard. Selection indices are view indices,
     * so both are converted to model indices first. Nothing is copied when no cell is selected or
     * when the value is not a String.
     */
    private void copySelection() {
        // guard
        if (table == null)
            return;

        int col = table.getSelectedColumn();
        int row = table.getSelectedRow();
        if (row < 0 || col < 0)
            return;

        col = table.convertColumnIndexToModel(col);
        row = table.convertRowIndexToModel(row);

        if (col < 0 || row < 0)
            return;

        if (table.getModel().getValueAt(row, col) instanceof String value)
        {
            StringSelection stringToCopy = new StringSelection(value);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringToCopy, null);
        }
    }
}
