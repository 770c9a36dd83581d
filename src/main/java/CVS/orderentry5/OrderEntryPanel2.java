/*
 * Template manager panel: a table of saved templates with Save and Delete buttons. Button commands
 * and table mouse events go to one TemplateButtonListener, and selection changes go to a
 * TemplateSelectionListener. Store changes arrive through TemplateUpdateListener. Both buttons
 * start disabled; setButtonStates is what enables them. dispose unhooks every listener once, after
 * which refreshTemplates does nothing because the store is null.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Part of the order entry display, it provides a panel for managing templates.
 */
class OrderEntryPanel2 extends ComponentPanel {
  private boolean disposed = false;
  private TemplateManager store;
  private BevelButton saveButton;
  private BevelButton deleteButton;
  private StyledTextPanel deleteList;
  private FontScaleManager toolbar;
  private TemplateButtonListener buttonListener;
  private TemplateSelectionListener selectionListener;
  /**
   * Created at field init so the constructor can register it with the store before anything else.
   */
  private TemplateUpdateListener storeListener = new TemplateUpdateListener(this);
  private TemplateTable templateTable;

  public OrderEntryPanel2(TemplateManager managed, FontScaleManager scale) {
    managed.addListener(storeListener);
    this.store = managed;
    toolbar = scale;
    saveButton = new BevelButton("Save");
    deleteButton = new BevelButton("Delete");
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    saveButton.setFont(font);
    deleteButton.setFont(font);
    templateTable = new TemplateTable(this);
    buttonListener = new TemplateButtonListener(this);
    saveButton.addStringActionListener(buttonListener);
    deleteButton.addStringActionListener(buttonListener);
    templateTable.addMouseListener(buttonListener);
    selectionListener = new TemplateSelectionListener(this);
    templateTable.getSelectionModel().addListSelectionListener(selectionListener);
    // The layout must exist before refreshTemplates fills the table.
    buildLayout();
    refreshTemplates();
  }

  @Override
  public void dispose() {
    // Guards against a second dispose; canClose reports the same flag.
    if (disposed) {
      return;
    }
    disposed = true;
    store.removeListener(storeListener);
    storeListener = null;
    templateTable.removeMouseListener(buttonListener);
    saveButton.removeStringActionListener(buttonListener);
    deleteButton.removeStringActionListener(buttonListener);
    templateTable.getSelectionModel().removeListSelectionListener(selectionListener);
    buttonListener = null;
    saveButton.dispose();
    deleteButton.dispose();
    store = null;
    templateTable.dispose();
  }

  @Override
  public boolean canClose() {
    return disposed;
  }

  private void buildLayout() {
    StyledScrollPane scrollPane = new StyledScrollPane(templateTable);
    // Table and buttons are registered with the font scale manager so they follow font scaling.
    toolbar.addComponent(templateTable);
    ComponentPanel buttonPanel = new ComponentPanel();
    saveButton.setText(Messages.getMessage("OrderEntry", "Save"));
    saveButton.setMargins(10, 3, 3, 3, 3);
    saveButton.setEnabled(false);
    toolbar.addComponent(saveButton);
    deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
    deleteButton.setEnabled(false);
    deleteButton.setMargins(10, 3, 3, 3, 3);
    toolbar.addComponent(deleteButton);
    buttonPanel.setLayout(new GridLayout(1, 2));
    buttonPanel.add(saveButton);
    buttonPanel.add(deleteButton);
    setLayout(new BorderLayout());
    add(scrollPane, "Center");
    add(buttonPanel, "South");
    moveBy(200, 200);
  }

  /**
   * Copies the store's templates into a Vector for the table; an element that is not a
   * LabelledText throws ClassCastException. After dispose the null store makes this a no-op.
   */
  final void refreshTemplates() {
    TemplateManager store = this.store;
    TemplateTable templateTable = this.templateTable;
    if (store != null && templateTable != null) {
      Vector vector = new Vector();
      Enumeration details = store.elements();
      while (details.hasMoreElements()) {
        vector.addElement((LabelledText) details.nextElement());
      }
      templateTable.setTemplates(vector);
      return;
    }
  }

  /**
   * Handles the commands Save, Delete, Load and Place; any other string is ignored.
   */
  void handleAction(String command) {
    if (command.equals("Save")) {
      // The input box is prefilled with the selected template's name, or left empty when nothing
      // is selected.
      String currentName = getSelectedTemplateName();
      if (currentName == null) {
        currentName = "";
      }
      InputWindow inputWindow = new InputWindow(Messages.getMessage("OrderEntry", "Save Template"), 
          Messages.getMessage("OrderEntry", "Template Name") + ":", currentName);
      inputWindow.showPopupOnTop(this, true);
      if (inputWindow.isAccepted()) {
        String name = inputWindow.getInputText();
        // A null or empty name saves nothing. After a save the list is reloaded and the new name
        // selected.
        if (name != null && name.length() > 0) {
          store.saveTemplate(name);
          refreshTemplates();
          templateTable.selectByName(name);
        }
      }
    } else if (command.equals("Delete")) {
      // Builds one text block per selected row as "name - detail" for the confirmation list.
      deleteList = new StyledTextPanel();
      int[] selectedRows = templateTable.getSelectedRows();
      for (int i = 0; i < selectedRows.length; i++) {
        LabelledText templateRow = templateTable.getTemplate(selectedRows[i]);
        String name = templateRow.getText();
        String description = templateRow.getDetail();
        deleteList.startBlock((byte) 1);
        deleteList.appendText(" " + name + "  -  " + description);
      }
      DeleteTemplateDialog dialog = new DeleteTemplateDialog(this, deleteList);
      dialog.showPopupOnTop(this, true);
      if (dialog.isConfirmed()) {
        // The selection is read again after the popup closes, and only names the store still has
        // are deleted.
        int[] selected = templateTable.getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
          String templateName = templateTable.getTemplate(selected[i]).getText();
          if (templateName != null && store.hasTemplate(templateName)) {
            store.deleteTemplate(templateName);
          }
        }
        refreshTemplates();
      }
      // Runs after every Delete, confirmed or not.
      store.applyTemplate((String) null);
    } else if (command.equals("Load")) {
      String name = getSelectedTemplateName();
      // With no selection, Load passes a null name to the store.
      store.applyTemplate(name);
    } else if (command.equals("Place")) {
      String name = getSelectedTemplateName();
      if (name != null) {
        store.revertTemplate(name);
      }
    }
  }

  /**
   * Any failure, such as no selected template, returns null.
   */
  private String getSelectedTemplateName() {
    try {
      return templateTable.getSelectedTemplate().getText();
    }
    catch (Throwable ignored) {}
    return null;
  }

  public void refocus() {
    refreshTemplates();
    // Focus moves off the table if it held it.
    if (templateTable.hasFocus()) {
      templateTable.transferFocus();
    }
  }

  protected int getSelectedRowCount() {
    return templateTable.getSelectedRowCount();
  }

  protected void setButtonStates(boolean saveEnabled, boolean deleteEnabled) {
    saveButton.setEnabled(saveEnabled);
    deleteButton.setEnabled(deleteEnabled);
  }

  /**
   * Returns the selected rows' templates in table selection order.
   */
  protected Vector getSelectedTemplates() {
    Vector vector = new Vector();
    int[] selectedRow = templateTable.getSelectedRows();
    for (int i = 0; i < selectedRow.length; i++) {
      vector.add(templateTable.getTemplate(selectedRow[i]));
    }
    return vector;
  }
}
