/*
 * Lists the filter names held in the owner's attribute metadata, with buttons to add, edit, delete
 * and reorder them and an Apply/Cancel bar. Every button and keyboard shortcut sends a command
 * string into actionPerformed. Deletions are only staged in deletedFilters and hidden from the
 * list; they are removed from the metadata when Apply runs and dropped on Cancel. Add and edit
 * open a filter builder popup and store its result name in pendingSelection, which the rebuilt
 * list uses to choose its selection. hasSelection is shared with SelectionUpdateListener to decide
 * when Edit, Delete and Apply change state.
 */
package CVS.G.condition.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.condition.FilterManager;
import CVS.G.f.a.filtereditor.FilterEditorPanel;
import CVS.G.filter.manager.FilterException;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The panel is its own StringActionListener for the side buttons and the button bar, and onCommand
 * routes popup commands into the same dispatcher.
 */
public class FilterManagerPanel extends PopupContent implements StringActionListener {

    /**
     *  Text box where the value will be written out of when changing the selection
     */
    JTextField valueField;

    /**
     * The list of Filters to appear in the Manager panel.
     */
    JList filterList;

    /**
     * Opens the filter builder to add a new filter.
     */
    private BevelButton addButton;

    /**
     * Deletes the selected filter.
     */
    BevelButton deleteButton;

    /**
     * Opens the selected filter for editing in the filter builder.
     */
    BevelButton editButton;

    /**
     * Brings the selected filter up one in the ListView
     */
    IconButton moveUpButton;

    /**
     * Sets  the selected filter down one in the ListView
     */
    IconButton moveDownButton;

    /**
     * Action buttons.
     */
    ControlPane buttonBar;

    /**
     * The scroll panel to host the list of filter
     */
    private JScrollPane listScroll = new JScrollPane();

    /**
     * the active filterManager
     */
    FilterManager owner;

    /**
     * identifies which Filter was selected when the dialog is closed
     */
    private String selectedFilter = "";

    /**
     * To identify which filter to initially select after the panel is redrawn
     */
    private String pendingSelection = "";

    /**
     * Whether the apply action was chosen.
     */
    private boolean applied;

    /**
     * The label of the selected value.
     */
    private JLabel valueLabel;

    /**
     * Identifies whether the filterList has a selected entry in it.
     */
    boolean hasSelection;

    /**
     * Names of the filters deleted but not yet applied.
     */
    ArrayList deletedFilters = new ArrayList();

    /**
     * buildUi creates every component, including the first list load, before the shortcuts are
     * registered.
     */
    public FilterManagerPanel(FilterManager filterManager) {
        owner = filterManager;
        applied = false;

        buildUi();

        KeyboardManager keyboard = getShortcuts();
        // Enter sends the same apply command as the Apply button, so it passes through the enabled
        // check in actionPerformed.
        keyboard.registerAction(new KeyActionDescriptor("apply_action", KeyEvent.VK_ENTER),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Escape sends the close command, which discards staged deletions exactly as Cancel does.
        keyboard.registerAction(new KeyActionDescriptor("close action", KeyEvent.VK_ESCAPE),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * Compares the command against each known string in turn; any unrecognised command just closes
     * the popup, leaving applied, selectedFilter and the staged deletions as they are.
     */
    public void actionPerformed(String command) {
        if (command.equals("add action")) {
            // The builder is given no name and no expression, so it starts empty for a new filter.
            PopupContent popup = new PopupContent();
            popup.setTitle(Messages.getMessage("OrderEntry", "id_filter_builder"));
            popup.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            FilterEditorPanel filterPanel = new FilterEditorPanel(owner, popup, null, null);
            filterPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            popup.setLayout(new BorderLayout());
            popup.add(filterPanel, "Center");
            popup.setResizable(true);
            popup.onAction();
            popup.showPopupOnTop(this, true);

            // The builder's result name is read after the popup has been shown and becomes
            // pendingSelection, so the refreshed list selects that filter.
            pendingSelection = filterPanel.getResultName();

            popup.disposePopup();
            
            refreshList();
        } else if (command.equals("delete action")) {
            try {
                // A negative index means nothing is selected, so a warning is shown and nothing is
                // staged.
                if (filterList.getSelectedIndex() < 0) { //A MUST, do the checking of the list item selection
                    MessageWindow warning = new MessageWindow(Messages.getMessage("OrderEntry", 
                        "Please select a filter from the list."));
                    warning.showPopupOnTop(this, true);
                } else {
                    // Deletion is only staged: after confirmation, rebuildListExcluding adds the
                    // name to deletedFilters and drops it from the list, while the metadata keeps
                    // it until Apply.
                    final String filterName = filterList.getSelectedValue().toString();

                    // The map supplies the value for the message's "filter" placeholder in the
                    // confirmation text.
                    HashMap contentMap = new HashMap(1);
                    contentMap.put("filter", filterName);
                    String message = Messages.getMessage("OrderEntry", "id_delete_filter_confirm", contentMap);
                    ConfirmationDialog dialog = new ConfirmationDialog(message,
                        Messages.getMessage("OrderEntry", "Yes"), Messages.getMessage("OrderEntry", "No"));
                    dialog.showPopupTitled(this, Messages.getMessage("General", "id_question"), true);
                    if (dialog.wasConfirmed()) {
                        rebuildListExcluding(filterName);
                    }
                }
            } catch (Exception ex) {
                // Any exception is printed and swallowed, so the panel stays open.
                ex.printStackTrace();
            }
        } else if (command.equals("edit action")) {
            try {
                if (filterList.getSelectedIndex() < 0) { //A MUST, do the checking of the list item selection
                    MessageWindow warning = new MessageWindow(Messages.getMessage("OrderEntry", "Please select a filter from the list."));
                    warning.showPopupOnTop(this, true);
                } else {
                    // Edit passes the existing name and its stored expression from the metadata,
                    // so the builder opens with that filter filled in.
                    String filter = filterList.getSelectedValue().toString();
                    String expression = owner.getAttributeMetadata().getValue(filter);

                    PopupContent popup = new PopupContent();
                    popup.setTitle(Messages.getMessage("OrderEntry", "id_filter_builder"));
                    popup.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

                    FilterEditorPanel filterPanel = new FilterEditorPanel(owner, popup, filter, expression);
                    filterPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

                    popup.setLayout(new BorderLayout());
                    popup.add(filterPanel, "Center");
                    popup.setResizable(true);
                    popup.onAction();
                    popup.showPopupOnTop(this, true);

                    // Whatever name the builder reports becomes the selection after the refresh.
                    pendingSelection = filterPanel.getResultName();

                    popup.disposePopup();

                    refreshList();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (command.equals("close action")) {
            // Cancel discards staged deletions, so the metadata keeps every name, and it resets
            // selectedFilter to empty for callers of getSelectedFilter.
            clearDeletedFilters();
            applied = false;
            selectedFilter = "";

            requestClose();
        } else if (command.equals("apply_action")) {
            // The Enter shortcut reaches this point even when the Apply button is disabled, so
            // this check makes the shortcut follow the same rule as the button.
            if (!buttonBar.isControlEnabled("apply_action")) {
				return;
			}

            // Both branches commit the staged deletions to the metadata. Only a selected entry is
            // recorded as selectedFilter; otherwise it keeps its prior value.
            if (filterList.getSelectedIndex() >= 0) {
                String filterName = filterList.getSelectedValue().toString();
                owner.getAttributeMetadata().removeAll(deletedFilters);
                selectedFilter = filterName;

                // If the filter currently in effect, matched by its display text, is one of those
                // just deleted, the manager applies "none". For example, deleting "Big" while
                // "Big" is active switches the active filter to "none".
                if (deletedFilters.contains(owner.getFilters().getDisplayText())) {
                    try {
                        owner.applyExpression("none");
                    } catch (FilterException e) {
                        e.printStackTrace();
                    }
                }
                // The staged list is emptied only after the "none" check, because that check reads
                // it.
                clearDeletedFilters();
            } else {
                owner.getAttributeMetadata().removeAll(deletedFilters);
                if (deletedFilters.contains(owner.getFilters().getDisplayText())) {
                    try {
                        owner.applyExpression("none");
                    } catch (FilterException e) {
                        e.printStackTrace();
                    }
                }
                clearDeletedFilters();
            }
            // Reached from either branch, so Apply counts as applied even with no selection.
            applied = true;

            requestClose();
        } else if (command.equals("move down action")) {
            // Unlike deletion, reordering changes the metadata at once. The moved key becomes
            // pendingSelection so the selection follows the item to its new row.
            if (filterList.getSelectedIndex() >= 0) {
                String key = (String)filterList.getSelectedValue();
                owner.getAttributeMetadata().moveDown(key);

                pendingSelection = key;
                refreshList();
            }
        } else if (command.equals("move up action")) {
            if (filterList.getSelectedIndex() >= 0) {
                String key = (String)filterList.getSelectedValue();
                owner.getAttributeMetadata().moveUp(key);

                pendingSelection = key;
                refreshList();
            }
        } else {
            requestClose();
        }
    }


    /**
     * Popup commands go through the same dispatcher as button clicks and shortcuts.
     */
    @Override
    protected void onCommand(String command) {
        actionPerformed(command);

    }

    /**
     * Empty unless Apply ran with a list entry selected; close resets it to empty.
     */
    public String getSelectedFilter() {
        return selectedFilter;
    }

    private void clearDeletedFilters() {
        deletedFilters.clear();
    }


    /**
     * Rebuilds the filter list omitting the indicated filter name.
     */
    private void rebuildListExcluding(String filter) {
        // Walks the metadata names, adds the excluded name to deletedFilters, and lists each other
        // name not already staged. selectedIndex is a row in the new model, not in the metadata.
        // For example, with names A, B, C, B excluded and pendingSelection "c", the model is A, C
        // and selectedIndex is 1.
        int selectedIndex = -1;
        String first = pendingSelection;
        // The value field is cleared because the selection it describes is about to be replaced.
        valueField.setText("");

        DefaultListModel listModel = new DefaultListModel();

        // i counts the rows added, so it ends at size minus one; -1 means the model is empty.
        int i = -1;
        for (String filterName : (Iterable<String>) owner.getAttributeMetadata().getNames()) {
            if (filterName.equals(filter)) {
                //line below to keep track of what is deleted...
                deletedFilters.add(filter);
            } else {
                if (deletedFilters == null) {
                    listModel.addElement(filterName);
                    i ++;

                    if (filterName.equalsIgnoreCase(first))
                        selectedIndex = i;
                } else {
                    if (!deletedFilters.contains(filterName)) {
                        listModel.addElement(filterName);
                        i ++;

                        if (filterName.equalsIgnoreCase(first))
                            selectedIndex = i;
                    }
                }
            }
        }
        filterList.setModel(listModel);

        // A selection is set only when the model has rows. selectedIndex stays -1 if no row
        // matched pendingSelection.
        if (i >= 0)
            filterList.setSelectedIndex(selectedIndex);
    }

    /**
     * Reloads the filter list and selects the pending selection.
     */
    private void refreshList() {
        // Lists every name from the metadata not pending deletion and selects pendingSelection,
        // ignoring case.
        int selectedIndex = -1;
        String first = pendingSelection;
        valueField.setText("");

        DefaultListModel listModel = new DefaultListModel();

        // Same counting as in rebuildListExcluding: i ends at the last row index, or -1 when every
        // name is staged for deletion or there are none.
        int i = -1;
        for (String filterName : (Iterable<String>) owner.getAttributeMetadata().getNames()) {
            if (deletedFilters.contains(filterName))
                continue;
            listModel.addElement(filterName);
            i ++;

            if (filterName.equalsIgnoreCase(first))
                selectedIndex = i;
        }
        filterList.setModel(listModel);

        // Skipped for an empty model. A name that is not found leaves selectedIndex at -1.
        if (i >= 0)
            filterList.setSelectedIndex(selectedIndex);
    }

    /**
     * valueField is created before the first refreshList because refreshList writes to it. The
     * selection and mouse listeners are attached only after that first load.
     */
    private void buildUi() {
        listScroll = new JScrollPane();
        filterList = new JList();

        deleteButton = new BevelButton("delete action");
        editButton = new BevelButton("edit action");
        addButton = new BevelButton("add action");

        valueLabel = new JLabel();
        valueField = new JTextField();

        buttonBar = new ControlPane(BoxLayout.X_AXIS, 10);

        // The list is filled before the selection listener is attached, so the initial selection
        // does not run SelectionUpdateListener.
        refreshList();

        filterList.addListSelectionListener(new SelectionUpdateListener(this));
        filterList.addMouseListener(new ListMouseListener(this));

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metrics = FallbackFont.getMetrics(font);

        String delBtnCaption = Messages.getMessage("OrderEntry", "Delete");
        String addBtnCaption = Messages.getMessage("OrderEntry", "Add");
        String editBtnCaption = Messages.getMessage("OrderEntry", "Edit");

        // The height is the font's line height plus 5, but at least 20. The width is the widest of
        // the three captions plus two "W" widths. For example, captions of 40, 28 and 30 pixels
        // with a 12-pixel "W" and a 14-pixel line height give a 64 by 20 button.
        int bottomButtonHeight = MathUtil.maxOf(new int[] { metrics.getHeight() + 5, 20 });
        int bottomButtonWidth = MathUtil.maxOf(new int[] { metrics.stringWidth(delBtnCaption),
                metrics.stringWidth(addBtnCaption), metrics.stringWidth(editBtnCaption) }) + metrics.stringWidth("W") * 2;

        Dimension buttonSize = new Dimension(bottomButtonWidth, bottomButtonHeight);

        deleteButton.updateBounds(buttonSize);
        deleteButton.setText(delBtnCaption);
        deleteButton.addListener(this);

        addButton.updateBounds(buttonSize);
        addButton.setText(addBtnCaption);
        addButton.addListener(this);

        editButton.updateBounds(buttonSize);
        editButton.setText(editBtnCaption);
        editButton.addListener(this);

        // The arrows are square, as tall as the side buttons, and start disabled;
        // SelectionUpdateListener enables them from the selected item's position in the metadata.
        moveUpButton = new IconButton("move up action", IconLoader.loadIcon("^"));
        moveDownButton = new IconButton("move down action", IconLoader.loadIcon("v"));
        moveUpButton.setButtonSize(bottomButtonHeight, bottomButtonHeight);
        moveUpButton.setActionListener(getActionListener());
        moveUpButton.setEnabled(false);
        moveUpButton.addListener(this);
        moveDownButton.setButtonSize(bottomButtonHeight, bottomButtonHeight);
        moveDownButton.setActionListener(getActionListener());
        moveDownButton.setEnabled(false);
        moveDownButton.addListener(this);

        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createVerticalStrut(5));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(moveUpButton);
        buttonPanel.add(moveDownButton);
        buttonPanel.add(Box.createVerticalGlue());

        // These command strings match the ones actionPerformed tests and the keyboard shortcuts
        // send.
        buttonBar.addLabeledIconButton("apply_action", Messages.getMessage("OrderEntry", "Apply"), IconLoader.loadIcon("ok"));
        buttonBar.addLabeledIconButton("close action", Messages.getMessage("OrderEntry", "Cancel"), IconLoader.loadIcon("cancel"));
        buttonBar.addListener(this);
        buttonBar.onAction();
        buttonBar.setControlUI("apply_action", StyledButtonUI.createConfirmation());
        buttonBar.setControlUI("close action", StyledButtonUI.createRegular());

        // The list's preferred size is ten text lines tall and 25 "W" widths wide, so it scales
        // with the font.
        int maxHeight = metrics.getHeight() * 10;
        int maxWidth = metrics.stringWidth("W") * 25;
        Dimension listSize = new Dimension(maxWidth, maxHeight);

        filterList.setFont(font);
        listScroll.setFont(font);
        listScroll.setPreferredSize(listSize);
        listScroll.setViewportView(filterList);

        valueLabel.setText(Messages.getMessage("OrderEntry", "Value:"));
        valueLabel.setFont(font);

        valueField.setEditable(false);
        valueField.setFont(font);

        ComponentPanel valuePanel = new ComponentPanel();
        valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
        valuePanel.add(valueLabel);
        valuePanel.add(Box.createHorizontalStrut(5));
        valuePanel.add(valueField);

        ComponentPanel mainPanel = new ComponentPanel();
        mainPanel.setLayout(new BorderLayout(5, 5));
        mainPanel.add(listScroll, BorderLayout.CENTER);
        mainPanel.add(valuePanel, BorderLayout.SOUTH);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout(5, 5));
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.EAST);
        add(buttonBar, BorderLayout.SOUTH);

        // hasSelection records whether the first load selected a row. SelectionUpdateListener
        // re-enables Edit, Delete and Apply only while it is false.
        hasSelection = true;

        if (filterList.getSelectedIndex() < 0) {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);

            // At build time nothing has been staged, so Apply starts disabled whenever no row is
            // selected.
            if (deletedFilters.isEmpty())
                buttonBar.disableControl("apply_action");    //disables the button

            hasSelection = false;
        }
    }
}
