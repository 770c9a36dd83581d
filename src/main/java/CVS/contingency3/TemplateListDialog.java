/*
 * Manages the stored contingency templates: a single-selection list with a custom renderer,
 * New/Edit/Delete buttons, four reorder buttons and a close bar. Every command goes through
 * onCommand. It acts on the template manager and then reloads the list from the manager's table
 * model, so after each change the list shows the manager's current contents and order. New and
 * Edit open a TemplateDialog, read its result only when it was accepted, and destroy it
 * afterwards. Reorder commands select the index the manager returns, so the moved row stays
 * selected.
 */
package CVS.contingency3;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class TemplateListDialog extends PopupContent
{
    private BevelButton dbTopButton;
    private BevelButton topButton;
    private BevelButton dbBottomButton;
    private BevelButton bottomButton;
    private JList templateList;
    private OkPane closeBar;
    private BevelButton newButton;
    private Font listFont;
    private FontMetrics listMetrics;
    /**
     * Turns a left-button double click on the list into the Edit command.
     */
    private TemplateListMouseAdapter listMouseHandler = new TemplateListMouseAdapter(this);
    private BevelButton editButton;
    private BevelButton deleteButton;

    public TemplateListDialog()
    {
        buildUi();
        reloadList(true);
        // Button states depend on the number of templates, so they are set after the first load.
        updateButtonStates();
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // The mouse listener is removed so the list no longer sends Edit commands to this dialog.
        templateList.removeMouseListener(listMouseHandler);

        closeBar.destroy();
        super.destroy();
    }

    private void buildUi()
    {
        listFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        listMetrics = FallbackFont.getMetrics(listFont);
        templateList = new JList();
        templateList.setFont(listFont);
        // The fixed cell height is the line height plus 6; the renderer still makes every cell at
        // least 30 pixels tall.
        templateList.setFixedCellHeight(listMetrics.getHeight() + 6);
        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templateList.setCellRenderer(new TemplateCellRenderer(this));
        templateList.addMouseListener(listMouseHandler);

        JScrollPane listScroll = new JScrollPane(templateList);
        // The scroll pane is pinned at 400×300 by setting its minimum, maximum and preferred sizes
        // to the same value.
        Dimension scrollSize =  new Dimension(400, 300);

        listScroll.setMinimumSize(scrollSize);
        listScroll.setMaximumSize(scrollSize);
        listScroll.setPreferredSize(scrollSize);

        // Uses the same size rule as the reorder buttons in createButton: six 'W' widths plus 30
        // wide, and the line height plus 10 tall.
        int iWidth = listMetrics.charWidth('W') * 6 + 30;
        int iHeight = listMetrics.getHeight() + 10;

        newButton = new BevelButton("New");
        newButton.setText("New");
        newButton.setButtonSize(iWidth, iHeight);
        newButton.setActionListener(getActionListener());
        editButton = new BevelButton("Edit");
        editButton.setText("Edit");
        editButton.setButtonSize(iWidth, iHeight);
        editButton.setActionListener(getActionListener());
        deleteButton = new BevelButton("Delete");
        deleteButton.setText("Delete");
        deleteButton.setButtonSize(iWidth, iHeight);
        deleteButton.setActionListener(getActionListener());
        dbTopButton = createButton("db top", IconLoader.loadIcon("m"));
        topButton = createButton("top", IconLoader.loadIcon("^"));
        bottomButton = createButton("bottom", IconLoader.loadIcon("v"));
        dbBottomButton = createButton("db bottom", IconLoader.loadIcon("w"));

        ComponentPanel arrowsPanel = new ComponentPanel();

        arrowsPanel.setLayout(new BoxLayout(arrowsPanel, BoxLayout.Y_AXIS));

        ComponentPanel arrowPanel = new ComponentPanel();

        arrowPanel.setLayout(new BoxLayout(arrowPanel, BoxLayout.Y_AXIS));
        arrowPanel.add(dbTopButton);
        arrowPanel.add(Box.createVerticalStrut(5));
        arrowPanel.add(topButton);
        arrowPanel.add(Box.createVerticalStrut(5));
        arrowPanel.add(bottomButton);
        arrowPanel.add(Box.createVerticalStrut(5));
        arrowPanel.add(dbBottomButton);
        arrowPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        ComponentPanel manPanel = new ComponentPanel();

        manPanel.setLayout(new BoxLayout(manPanel, BoxLayout.Y_AXIS));
        manPanel.add(newButton);
        manPanel.add(Box.createVerticalStrut(5));
        manPanel.add(editButton);
        manPanel.add(Box.createVerticalStrut(5));
        manPanel.add(deleteButton);
        manPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                              BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Vertical glue above and below centres the two button groups in the column.
        arrowsPanel.add(Box.createVerticalGlue());
        arrowsPanel.add(arrowPanel, BorderLayout.CENTER);
        arrowsPanel.add(Box.createVerticalStrut(5));
        arrowsPanel.add(manPanel, BorderLayout.SOUTH);
        arrowsPanel.add(Box.createVerticalGlue());
        arrowsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ComponentPanel content = new ComponentPanel();

        content.setLayout(new BorderLayout());
        content.add(listScroll, BorderLayout.CENTER);
        content.add(arrowsPanel, BorderLayout.EAST);
        // The bar's button is addressed by the id "Ok", which onCommand handles by hiding the
        // popup.
        closeBar = new OkPane(BoxLayout.X_AXIS, 10, "Close");
        closeBar.setButtonIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
        closeBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        closeBar.setActionListener(getActionListener());
        closeBar.setButtonSize("Ok", iWidth, iHeight);
        closeBar.onAction();
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        add(closeBar, BorderLayout.SOUTH);
    }

    private BevelButton createButton(String id, ImageIcon icon)
    {
        BevelButton button = new BevelButton(id);

        button.setActionListener(getActionListener());
        // The id is also the action command that onCommand matches, for example "db top".
        button.setActionCommand(id);
        button.setIcon(icon);
        button.setButtonSize(listMetrics.charWidth('W') * 6 + 30,
                             listMetrics.getHeight() + 10);
        return button;
    }

    private Vector loadTemplates()
    {
        ContingencyTemplateManager manager = ContingencyTemplateManager.getInstance();
        Vector templatesList = new Vector();

        // Each element of the manager's table model is added in order, and a new Vector is built
        // on every call.
        for (ContingencyTemplate2 template : (Iterable<ContingencyTemplate2>) manager.getTableModel())
            templatesList.addElement(template);

        return templatesList;
    }

    private void reloadList(boolean retainSelection)
    {
        // The selection is read before setListData, because replacing the list model clears the
        // selection.
        Object selection = templateList.getSelectedValue();
        Vector templates = loadTemplates();

        templateList.setListData(templates);

        // setSelectedValue looks the item up by equals in the new data and scrolls to it. If the
        // item is gone, nothing is selected.
        if (retainSelection && selection != null)
            templateList.setSelectedValue(selection, true);
    }

    @Override
    protected void onCommand(String action)
    {
        if (action.equals("New"))
        {
            // Passing null opens the dialog for a new template, with the type still editable.
            TemplateDialog dialog = new TemplateDialog(null);

            dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "New Template", true);

            if (dialog.isAccepted())
            {
                ContingencyTemplate2 newTemplate = dialog.buildTemplate();

                ContingencyTemplateManager.getInstance().addTemplate(newTemplate);
                reloadList(false);
                updateButtonStates();
                templateList.setSelectedValue(newTemplate, true);
            }

            // The dialog is destroyed whether it was accepted or cancelled.
            dialog.destroy();
        }
        else if (action.equals("Edit"))
        {
            if (isSelectionMissing())
            {
                showSelectFirstWarning();
                return;
            }

            ContingencyTemplate2 editedTemplate = (ContingencyTemplate2) templateList.getSelectedValue();

            // With an empty list, isSelectionMissing returns false, so a null selection is caught
            // here and the command does nothing.
            if (editedTemplate == null)
                return;

            TemplateDialog dialog = new TemplateDialog(editedTemplate);

            dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Edit Template", true);

            if (dialog.isAccepted())
            {
                ContingencyTemplateManager manager = ContingencyTemplateManager.getInstance();

                // The changes are copied into the existing template object, so the list entry
                // keeps the same instance. manager.onUpdate is called afterwards.
                editedTemplate.copyFrom(dialog.buildTemplate());
                manager.onUpdate();
                reloadList(true);
                updateButtonStates();
            }

            dialog.destroy();
        }
        else if (action.equals("Delete"))
        {
            if (isSelectionMissing())
            {
                showSelectFirstWarning();
                return;
            }

            ContingencyTemplate2 template = (ContingencyTemplate2) templateList.getSelectedValue();

            if (template == null)
                return;

            ConfirmationDialog confirm =
                new ConfirmationDialog("Are you sure you want to delete this template?", true,
                                       "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));

            confirm.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Delete Template", true);

            // The template is removed only on Yes. The selection is not kept, since the item is
            // gone.
            if (confirm.wasConfirmed())
            {
                ContingencyTemplateManager.getInstance().removeTemplate(template);
                reloadList(false);
                updateButtonStates();
            }
        }
        else if (action.equals("db top"))
        {
            if (isSelectionMissing())
            {
                showSelectFirstWarning();
                return;
            }

            // The manager moves the selected row and returns its new index. That index is selected
            // after the reload, because setListData has cleared the selection.
            int index = ContingencyTemplateManager.getInstance().moveToTop(templateList.getSelectedIndex());
            Vector templates = loadTemplates();

            templateList.setListData(templates);
            templateList.setSelectedIndex(index);
            templateList.revalidate();
        }
        else if (action.equals("db bottom"))
        {
            if (isSelectionMissing())
            {
                showSelectFirstWarning();
                return;
            }

            int index = ContingencyTemplateManager.getInstance().moveToBottom(templateList.getSelectedIndex());
            Vector templates = loadTemplates();

            templateList.setListData(templates);
            templateList.setSelectedIndex(index);
            templateList.revalidate();
        }
        else if (action.equals("top"))
        {
            if (isSelectionMissing())
            {
                showSelectFirstWarning();
                return;
            }

            // "top" moves the row one step up through moveUp, while "db top" moves it all the way
            // to the top.
            int index = ContingencyTemplateManager.getInstance().moveUp(templateList.getSelectedIndex());
            Vector templates = loadTemplates();

            templateList.setListData(templates);
            templateList.setSelectedIndex(index);
            templateList.revalidate();
        }
        else if (action.equals("bottom"))
        {
            if (isSelectionMissing())
            {
                showSelectFirstWarning();
                return;
            }

            // "bottom" moves the row one step down through moveDown, while "db bottom" moves it to
            // the end.
            int index = ContingencyTemplateManager.getInstance().moveDown(templateList.getSelectedIndex());
            Vector templates = loadTemplates();

            templateList.setListData(templates);
            templateList.setSelectedIndex(index);
            templateList.revalidate();
        }
        else if (action.equals("Ok"))
        {
            // "Ok" is the id of the close bar's button.
            hidePopup();
        }
        else
            super.onCommand(action);
    }

    /**
     * Reports a missing selection only when templates exist. With 3 templates and no selection it
     * returns true; with 0 templates it returns false, and callers then rely on their own null
     * checks.
     */
    private boolean isSelectionMissing()
    {
        Vector templates = loadTemplates();

        if (templateList.getSelectedValue() == null && templates.size() != 0)
            return true;

        return false;
    }

    private void showSelectFirstWarning()
    {
        new MessageWindow("Please select a template first.", MessageWindow.infoLevel).showPopupTitled(this, Messages.getMessage("General", "Info"), true);
    }

    private void updateButtonStates()
    {
        ContingencyTemplateManager manager = ContingencyTemplateManager.getInstance();

        newButton.setEnabled(manager.getTableModel().size() < Integer.MAX_VALUE);

        // Edit and Delete need at least one template, and the four reorder buttons need at least
        // two. With a single template, Edit and Delete are enabled but no reorder button is.
        int size = loadTemplates().size();

        deleteButton.setEnabled(size > 0);
        editButton.setEnabled(size > 0);
        dbBottomButton.setEnabled(size > 1);
        dbTopButton.setEnabled(size > 1);
        bottomButton.setEnabled(size > 1);
        topButton.setEnabled(size > 1);
    }
}
