/*
 * Popup that lists the templates of a TemplateRegistry in a single-selection list, with Load,
 * Remove and Cancel buttons whose commands are Yes, No and Cancel. Load sets the confirmed flag
 * and requests closing; the caller then checks isConfirmed and takes getSelectedTemplate, which
 * returns selected.copy(). Remove asks for confirmation, then deletes the template from the
 * registry and from the list and moves the selection. updateButtons keeps Load and Remove disabled
 * while the list is empty. Components are built in the constructor, and dispose releases the
 * button pane and drops every reference.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog for loading and removing templates.
 */
class TemplateLoadDialog extends PopupContent {
    
    /**
     * Confirmation flag.
     */
    private boolean confirmed;
    
    /**
     * Control panel.
     */
    private YesNoCancelPane controlPanel;

    /**
     * Template registry.
     */
    private TemplateRegistry templates;

    /**
     * Template list.
     */
    DefaultListModel listModel;
    
    /**
     * Template list.
     */
    private JList templateList;
    
    /**
     * Scroll pane.
     */
    private JScrollPane listScrollPane;

    /**
     * Create dialog.
     * 
     * @param templates template registry
     */
    public TemplateLoadDialog(final TemplateRegistry templates) {
        // The registry must be set before initComponents, because createList reads the templates
        // from it.
        this.templates = templates;
        
        // layoutDialog adds the list scroll pane and the button pane, so both must already exist.
        initComponents();
        layoutDialog();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
        confirmed = false;
        
        if (controlPanel != null) {
            controlPanel.removeListener(getActionListener());
            controlPanel.dispose();
            controlPanel = null;
        }
        
        templates = null;
        
        listModel = null;
        templateList = null;
        listScrollPane = null;
        
        removeAll();
    }

    /**
     * Initialize dialog components.
     */
    public void initComponents() {
        // The font is set first because the buttons and the list copy getFont().
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Buttons are created before the list because createList calls updateButtons, which uses
        // controlPanel.
        createButtons();
        createList();
    }

    /**
     * Initialize template list.
     */
    private void createList() {
        try {
            listModel = new DefaultListModel();
            // Templates are added in the registry's model order.
            for (PieChart template : (Iterable<PieChart>) templates.getTemplateModel()) {
                listModel.addElement(template);
            }
            
            // With an empty registry, Load and Remove start out disabled.
            updateButtons();
            
            templateList = new JList(listModel);
            templateList.setFont(getFont());
            templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first row is preselected, so Load works without a click; on an empty list JList
            // ignores an index of 0.
            templateList.setSelectedIndex(0);
            
            listScrollPane = new JScrollPane(templateList);
            listScrollPane.setFont(getFont());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Load Template Dialog - Init list");
        }
    }

    /**
     * Create buttons.
     */
    private void createButtons() {
        try {
            // The buttons show the labels Load, Remove and Cancel, but they are addressed, and
            // send commands, as Yes, No and Cancel.
            controlPanel = new YesNoCancelPane(BoxLayout.X_AXIS, 5, "Load",
                    "Remove", "Cancel");
            controlPanel.setControlIcon("Yes", 
                    IconLoader.loadIcon("ok"));
            controlPanel.setControlIcon("No", 
                    IconLoader.loadIcon("Remove Large"));
            controlPanel.setControlIcon("Cancel", 
                    IconLoader.loadIcon("cancel"));
            controlPanel.addListener(getActionListener());
            controlPanel.setFont(getFont());
            controlPanel.updateFont(getFont());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Load Template Dialog - Create control panel");
        }
    }

    /**
     * Build dialog.
     */
    private void layoutDialog() {
        try {
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(listScrollPane);
            add(Box.createVerticalStrut(10));
            add(controlPanel);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Load Template Dialog - Build dialog");
        }
    }
    
    /**
     * Returns confirmation flag.
     * 
     * @return true if loading was confirmed
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCommand(final String command) {
        try {
            // A null command throws here, and the exception is caught and reported below.
            if (command.equals("Yes")) {
                confirmed = true;
                requestClose();
                return;
            }
            
            if (command.equals("No")) {
                
                // Remove with nothing selected does nothing.
                PieChart selected = (PieChart)templateList.getSelectedValue();
                if (selected == null) {
                    return;
                }
                
                if (confirmRemove(selected.getTitle())) {
                    // The template is removed from the registry first and then from the list, and
                    // only when the user confirms.
                    templates.removeTemplate(selected);
                    removeSelected();
                }
                return;
            }
            
            if (command.equals("Cancel")) {
                confirmed = false;
                requestClose();
                return;
            }
            
            super.onCommand(command);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Account Summary - Load Template Dialog - Window action performed");
        }
    }
    
    /**
     * Shows confirmation dialog.
     * 
     * @param templateName name of the template to remove
     * @return true if template should be removed
     */
    private boolean confirmRemove(final String templateName) {
        // Fills the message placeholders template_name and new_line.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("template_name", templateName);
        params.put("new_line", "\n");
        String message = Messages.getMessage("General", "id_remove_template_confirmation", params);
        
        ConfirmationDialog dialog = new ConfirmationDialog(message,
                "YES", "NO",
                IconLoader.loadIcon("ok"),
                IconLoader.loadIcon("Close Modern Large"));
        
        // The answer is read from the dialog right after showPopupTitled returns.
        dialog.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true);
        return dialog.wasConfirmed();
    }
    
    /**
     * Removes selected template from list.
     */
    private void removeSelected() {
        if (templateList == null) {
            return;
        }
        
        int selectedIndex = templateList.getSelectedIndex();
        if (selectedIndex < 0) {
            return;
        }
        
        // After the row is removed, the same index selects the next item. If the removed row was
        // the last one, the index equals the new size and steps back. For example, removing index
        // 2 of 3 leaves size 2, so index 1 is selected.
        listModel.removeElementAt(selectedIndex);
        if (selectedIndex == listModel.size()) {
            selectedIndex--;
        }
        templateList.setSelectedIndex(selectedIndex);
        updateButtons();
    }

    /**
     * Updates control button states.
     */
    private void updateButtons() {
        // listModel is null after dispose, so this must run only while the dialog is alive.
        boolean listEmpty = listModel.isEmpty();
        
        if (listEmpty) {
            controlPanel.disableControl("Yes");
            controlPanel.disableControl("No");
        } else {
            controlPanel.enableControl("Yes");
            controlPanel.enableControl("No");
        }
    }

    /**
     * @return a copy of the selected template
     */
    public PieChart getSelectedTemplate() {
        if (templateList == null) {
            return null;
        }
        
        PieChart selected = (PieChart)templateList.getSelectedValue();
        if (selected == null) {
            return null;
        }
        
        // Returns selected.copy() rather than the list entry itself; a null result means there is
        // no list or no selection.
        return selected.copy();
    }
}
