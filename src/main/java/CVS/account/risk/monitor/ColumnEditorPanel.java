/*
 * Lets the user choose which report columns are shown, in what order, and manage the custom
 * formula columns among them. The panel keeps clones of the given table settings and formula
 * config; callers read the results back through buildColumnSet and getColumnConfig. The
 * constructor sorts the hidden columns and takes the "Account" and "Account Name" entries out of
 * both lists, so the dual list never offers them. It then builds the two-list panel with an add,
 * remove and edit button row for each list. Button commands reach actionPerformed, which opens
 * editor or confirmation dialogs and changes both the lists and columnConfig; list notifications
 * re-evaluate which buttons are enabled.
 */
package CVS.account.risk.monitor;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.ComponentsV2.ItemEventListener;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.model.NamedValue;
import CVS.ComponentsV2.model.TableSettings;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

/**
 * Panel that manages the custom column set.
 */
class ColumnEditorPanel extends ComponentPanel
                                   implements ItemEventListener,
                                              StringActionListener
{


   // fields
   private DualListPanel table;
   /**
    * Holds the clone of the settings passed in; buildColumnSet clears and refills its columns and
    * returns this same object.
    */
   private TableSettings columnSet;
   /**
    * Holds the custom formula columns; a selected item counts as editable or removable only when
    * its name is found here.
    */
   private FormulaColumns columnConfig;
   private AccountColumnModel reportDefinition;
   /**
    * Holds the hidden columns after sortColumns has reordered them, without the account entries;
    * it is handed to the dual list as its second list.
    */
   private Vector orderedColumns;
   private Vector columns;
   /**
    * Is set by separateAccountColumns and stays out of both lists; buildColumnSet dereferences it
    * and uses its height as the index where it is reinserted.
    */
   private NamedValue accountColumn;
   private NamedValue accountNameColumn;
   private BevelButton addVisibleButton;
   private BevelButton removeVisibleButton;
   private BevelButton editVisibleButton;
   private BevelButton addDisplayButton;
   private BevelButton removeDisplayButton;
   private BevelButton editDisplayButton;
   /**
    * Is true from construction until setInitializing(false) or destroy; while it is true,
    * buildColumnSet leaves out the Account Name column.
    */
   private boolean initializing;


   // constructor, destructor
   /**
    * Initializes a new instance of ColumnEditorPanel.
    */
   public ColumnEditorPanel(AccountColumnModel reportDefinition,
                            TableSettings settings,
                            FormulaColumns config,
                            int width,
                            int height)
   {

      // inherited
      super();

      // fields
      this.initializing = true;

      // set fields
      this.columnSet = (TableSettings) settings.clone();
      this.columnConfig = (FormulaColumns) config.clone();
      this.reportDefinition = reportDefinition;

      // load columns
      this.orderedColumns = sortColumns(this.reportDefinition.getHiddenColumns());
      this.columns = this.reportDefinition.getColumnSettings();
      // Takes the account entries out of both vectors before they are handed to the dual list, so
      // the user cannot move or hide them.
      this.separateAccountColumns(this.columns, this.orderedColumns);
      // Subtracts 25 from the height to leave room for the button row, whose height of 25 is
      // passed to buildLayout.
      this.table =
         new DualListPanel(this.columns, this.orderedColumns, width, height - 25, true);
      // Each button name is the command string that actionPerformed compares: the AV_ buttons act
      // on the available list and the DP_ buttons on the displayed list.
      this.addVisibleButton = this.createButton("AV_ADD", IconLoader.loadIcon("Add"));
      this.removeVisibleButton = this.createButton("AV_REM", IconLoader.loadIcon("Remove"));
      this.editVisibleButton = this.createButton("AV_EDT", IconLoader.loadIcon("Edit icon small"));
      this.addDisplayButton = this.createButton("DP_ADD", IconLoader.loadIcon("Add"));
      this.removeDisplayButton = this.createButton("DP_REM", IconLoader.loadIcon("Remove"));
      this.editDisplayButton = this.createButton("DP_EDT", IconLoader.loadIcon("Edit icon small"));
      this.buildLayout(width, 25);

      // initialize
      this.updateButtonStates();
      this.table.addSelectionListener(this);

   } // constructor


   // methods
   /**
    * Finalizes this object for removal by the garbage collector.
    */
   @Override
   public void destroy()
   {

      // inherited
      if(this.canClose()) return;

      // remove listener
      this.table.removeSelectionListener(this);
      // Detaches this panel as listener from each button and disposes it, mirroring createButton.
      this.configureButton(this.addVisibleButton);
      this.configureButton(this.removeVisibleButton);
      this.configureButton(this.editVisibleButton);
      this.configureButton(this.addDisplayButton);
      this.configureButton(this.removeDisplayButton);
      this.configureButton(this.editDisplayButton);
      this.table.destroy();

      // lose fields
      this.columns.clear();
      this.orderedColumns.clear();
      this.columnSet.release();
      this.reportDefinition = null;
      this.accountColumn = null;
      this.accountNameColumn = null;
      this.initializing = false;

      // inherited
      super.destroy();

   } // destroy()


   /**
    * Creates the layout for this component.
    */
   private void buildLayout(int width, int height)
   {

      ComponentPanel leftPanel;
      ComponentPanel rightPanel;
      ComponentPanel buttonPanel;
      ComponentPanel tablePanel;
      ComponentPanel bottomPanel;

      // left panel
      leftPanel = new ComponentPanel();
      leftPanel.moveBy(width, height);
      leftPanel.setLayout(new GridLayout(1, 3, 2, 0));
      leftPanel.add(this.addVisibleButton);
      leftPanel.add(this.removeVisibleButton);
      leftPanel.add(this.editVisibleButton);

      // right panel
      rightPanel = new ComponentPanel();
      rightPanel.moveBy(width, height);
      rightPanel.setLayout(new GridLayout(1, 3, 2, 0));
      rightPanel.add(this.addDisplayButton);
      rightPanel.add(this.removeDisplayButton);
      rightPanel.add(this.editDisplayButton);

      // middle panel
      buttonPanel = new ComponentPanel();
      buttonPanel.moveBy(2 * width + 140, height);
      // Pads each three-button group with 5-pixel struts; the glue and 60-pixel struts after each
      // group take up leftover width, which keeps the two groups apart.
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(leftPanel);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createHorizontalStrut(60));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(rightPanel);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createHorizontalStrut(60));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createHorizontalGlue());

      // table panel
      tablePanel = new ComponentPanel();
      tablePanel.add(this.table);

      // bottom panel
      bottomPanel = new ComponentPanel();
      bottomPanel.add(buttonPanel);

      // this
      this.setLayout(new BorderLayout());
      this.add(tablePanel, BorderLayout.CENTER);
      this.add(bottomPanel, BorderLayout.SOUTH);

   } // buildLayout(int, int)


   /**
    * Instantiates a new extended button instance (Listener interface).
    */
   private BevelButton createButton(String name, ImageIcon icon)
   {

      BevelButton button;

      // initialization
      button = new BevelButton(name);
      button.setIcon(icon);
      button.addListener(this);

      // finished
      return button;

   } // createButton(String, ImageIcon)


   /**
    * Finalizes the specified button instance.
    */
   private void configureButton(BevelButton button)
   {
      button.removeListener(this);
      button.dispose();
   } // configureButton(BevelButton)


   /**
    * Update the state of the buttons.
    */
   private void updateButtonStates()
   {

      Object column;
      NamedValue namedValue;

      // available items
      column = this.table.getSelectedAvailable();
      if(column != null)
      {
         namedValue = (NamedValue) column;
         if(this.columnConfig.contains(namedValue.getName()))
         {
            this.removeVisibleButton.setEnabled(true);
            this.editVisibleButton.setEnabled(true);
         }
         else
         {
            this.removeVisibleButton.setEnabled(false);
            this.editVisibleButton.setEnabled(false);
         }
      }
      else
      {
         this.removeVisibleButton.setEnabled(false);
         this.editVisibleButton.setEnabled(false);
      }

      // displayed items
      column = this.table.getSelectedDisplayed();
      if(column != null)
      {
         namedValue = (NamedValue) column;
         if(this.columnConfig.contains(namedValue.getName()))
         {
            this.removeDisplayButton.setEnabled(true);
            this.editDisplayButton.setEnabled(true);
         }
         else
         {
            this.removeDisplayButton.setEnabled(false);
            this.editDisplayButton.setEnabled(false);
         }
      }
      else
      {
         this.removeDisplayButton.setEnabled(false);
         this.editDisplayButton.setEnabled(false);
      }

   } // updateButtonStates()


   /**
    * Sets the visible columns.
    */
   public TableSettings buildColumnSet()
   {

      // initialization
      try
      {

         NamedValue namedValue;
         Vector visible;
         int offset;

         // columns
         this.columnSet.getColumns().clear();
         visible = this.table.getDisplayedItems();

         // account number
         offset = this.accountColumn.getHeight();
         if(offset > visible.size()) offset = visible.size();
         // Runs one step more than the list size, because one step emits the account column. With
         // offset 1 and items a, b, c, the order is a, Account, b, c: from i = 2 on, visible index
         // i - 1 is used.
         for(int i = 0; i < visible.size() + 1; i++)
         {
            if(i == offset)
            {
               this.columnSet.addColumnEntry(this.accountColumn.getName(),
                                             this.accountColumn.getWidth());
               // Account Name follows Account directly, with a width of at least 200, but only
               // when it exists and the panel is no longer initializing.
               if(this.accountNameColumn != null
                  && this.initializing == false)
                  this.columnSet.addColumnEntry(this.accountNameColumn.getName(),
                                                Math.max(200, this.accountNameColumn.getWidth()));
            }
            else
            {
               namedValue = (NamedValue) visible.get(i < offset ? i : i - 1);
               // Every branch here adds the entry under its own name and width.
               if(this.reportDefinition.isDeviationColumn(namedValue.getName()))
                  this.columnSet.addColumnEntry(namedValue.getName(),
                                                namedValue.getWidth());
               else
               {
                  if(namedValue.getName().equals("WorstLoss"))
                     this.columnSet.addColumnEntry("WorstLoss",
                                                   namedValue.getWidth());
                  else this.columnSet.addColumnEntry(namedValue.getName(),
                                                   namedValue.getWidth());
               }
            }

         }

      }
      catch(Throwable e)
      {
         // On any failure the error is reported and columnSet is still returned, holding only the
         // entries added before the failure.
         ErrorReporter.report(e, this.getClass(), "failed to set columns visible");
      }

      // finished
      return this.columnSet;

   } // buildColumnSet()


   /**
    * Gets the column config for all the columns.
    */
   public FormulaColumns getColumnConfig()
   {
      return this.columnConfig;
   } // getColumnConfig()


   /**
    * Implements the ActionListener interface.
    */
   @Override
   public void actionPerformed(java.lang.String command)
   {
      // Dispatches the six button commands; AV_ commands use the selected available item and DP_
      // commands the selected displayed item, and any other command does nothing.
      try
      {

         // dispatch
         if(command == "AV_ADD") this.showNewColumnDialog(false);
         else if(command == "DP_ADD") this.showNewColumnDialog(true);
         else if(command == "AV_EDT") this.showEditColumnDialog((NamedValue) this.table.getSelectedAvailable(), false);
         else if(command == "DP_EDT") this.showEditColumnDialog((NamedValue) this.table.getSelectedDisplayed(), true);
         else if(command == "AV_REM") this.confirmRemoveColumn((NamedValue) this.table.getSelectedAvailable());
         else if(command == "DP_REM") this.confirmRemoveColumn((NamedValue) this.table.getSelectedDisplayed());

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Action performed");
      }

   } // actionPerformed(String)


   /**
    * Opens an edit dialog for a new column.
    */
   private void showNewColumnDialog(boolean displayed)
   {

      FormulaEditorPanel formulaPanel;
      CustomColumn formulaDefinition;
      String name;
      String description;
      NamedValue value;

      // initialization
      try
      {

         // dialog
         formulaPanel = new FormulaEditorPanel(this.reportDefinition,
                                               this.columnConfig);
         // Only a confirmed dialog changes anything; on cancel the panel is just destroyed.
         formulaPanel.showDialog(this, true);
         if(formulaPanel.isConfirmed())
         {

            // update config
            formulaDefinition = formulaPanel.getFormulaDefinition();
            // Adds the definition to columnConfig before the item reaches the table, so the
            // following updateButtonStates sees the new selection as custom and enables its remove
            // and edit buttons.
            this.columnConfig.addColumn(formulaDefinition);
            name = formulaDefinition.getName();
            description = formulaDefinition.getDescription();

            // add to table
            value = new NamedValue(name, 150, this.table.getAvailableItems().size());
            value.setTooltip(description);
            if(displayed)
            {
               this.table.addDisplayed(value);
               this.table.selectDisplayed(value);
            }
            else
            {
               this.table.addAvailable(value);
               this.table.selectAvailable(value);
            }
            this.updateButtonStates();

         }
         // Destroys the editor whether or not the dialog was confirmed; an exception earlier skips
         // this.
         formulaPanel.destroy();

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Show new custom column dialog");
      }

   } // showNewColumnDialog(boolean)


   /**
    * Opens an edit dialog for existing column.
    */
   private void showEditColumnDialog(NamedValue value, boolean displayed)
   {

      FormulaEditorPanel formulaPanel;
      CustomColumn formulaDefinition;
      String name;
      String description;
      NamedValue newValue;

      // initialization
      if(value == null) return;
      try
      {

         // dialog
         name = value.getName();
         formulaPanel = new FormulaEditorPanel(this.reportDefinition,
                                               this.columnConfig);
         // Preloads the editor with the stored definition looked up by the selected item's name.
         formulaPanel.setFormulaDefinition(this.columnConfig.getColumn(name));
         formulaPanel.showDialog(this, true);
         if(formulaPanel.isConfirmed())
         {

            // update config
            formulaDefinition = formulaPanel.getFormulaDefinition();
            this.columnConfig.updateColumn(formulaDefinition);
            description = formulaDefinition.getDescription();

            // add to table
            newValue = new NamedValue(name, value.getWidth(), value.getHeight());
            newValue.setTooltip(description);
            if(displayed)
            {
               // Swaps the entry in the same list it came from and reselects it, so the selection
               // follows the edited column.
               this.table.replaceDisplayed(value, newValue);
               this.table.selectDisplayed(newValue);
            }
            else
            {
               this.table.replaceAvailable(value, newValue);
               this.table.selectAvailable(newValue);
            }
            this.updateButtonStates();

         }
         formulaPanel.destroy();

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Show edit dialog for custom column");
      }

   } // showEditColumnDialog(NamedValue, boolean)


   /**
    * Formats and returns the correct remove confirmation text.
    */
   private String getRemoveConfirmationText(String item, HashSet dependencies)
   {

      String text;
      HashMap parameter;
      String header;

      try
      {

         // With no dependents, one message shows the column's display name through the columnName
         // parameter. Otherwise the text is a header line, then one display name per line, then
         // the delete prompt. For dependents A and B it reads "header: \nA\nB\n" followed by the
         // prompt; item is reused as the loop variable.
         if(dependencies.size() == 0)
         {
            text = this.columnConfig.getColumnName(item);
            parameter = new HashMap(1);
            parameter.put("columnName", text);
            return Messages.getMessage("OrderEntry", "id_remove_confirmation", parameter);
         }
         else
         {
            header = Messages.getMessage("OrderEntry", "id_column_reference") + ": \n";
            text = header;
            for(Iterator i = dependencies.iterator(); i.hasNext();)
            {
               item = (String) i.next();
               text = text + this.columnConfig.getColumnName(item) + "\n";
            }
            return text + Messages.getMessage("OrderEntry", "id_delete_column_confirmation");
         }

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Remove column confirmation");
         // If the text cannot be built, the plain remove message is returned without parameters.
         return Messages.getMessage("OrderEntry", "id_remove_confirmation", null);
      }

   } // getRemoveConfirmationText(String, HashSet)


   /**
    * Opens a confirmation dialog to remove a custom column.
    */
   private void confirmRemoveColumn(NamedValue value)
   {

      ConfirmationDialog dialog;
      String title;
      HashSet dependencies;
      String message;
      String name;

      // initialization
      if(value == null) return;
      try
      {

         // confirm
         name = value.getName();
         title = Messages.getMessage("OrderEntry", "Confirmation");
         // Looks up dependents once, so the same set drives both the message text and the removal.
         dependencies = this.columnConfig.findDependents(name);
         message = this.getRemoveConfirmationText(name, dependencies);
         dialog = new ConfirmationDialog(message);
         dialog.show(this, title, true);
         // Removes the column only when the user confirmed; the dialog is destroyed in both cases.
         if(dialog.wasConfirmed()) this.removeColumns(value, dependencies);
         dialog.destroy();

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Show remove column confirmation");
      }

   } // confirmRemoveColumn(NamedValue)


   /**
    * Removes the selected column.
    */
   private void removeColumns(NamedValue value, HashSet dependencies)
   {

      NamedValue dependent;
      String name;

      // remove
      if(value == null) return;
      try
      {
         // Tries the displayed list first and falls back to the available list only when
         // removeDisplayed returns false.
         if(this.table.removeDisplayed(value) == false) this.table.removeAvailable(value);
         this.columnConfig.removeColumn(value.getName());
         // Each dependent is taken out of whichever list holds it and is always removed from
         // columnConfig, even when neither list contains it.
         if(dependencies != null && dependencies.size() > 0)
            for(Iterator i = dependencies.iterator(); i.hasNext();)
            {
               name = (String) i.next();
               dependent = this.findVisibleColumn(name);
               if(dependent != null) this.table.removeDisplayed(dependent);
               else
               {
                  dependent = this.findAvailableColumn(name);
                  if(dependent != null)
                     this.table.removeAvailable(dependent);
               }
               this.columnConfig.removeColumn(name);
            }
         // Re-evaluates the buttons because the selected item may just have been removed.
         this.updateButtonStates();
      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Remove columns");
      }

   } // removeColumns(NamedValue, HashSet)


   /**
    * Gets a displayed column by name.
    */
   private NamedValue findVisibleColumn(String name)
   {

      // initialization
      if(name == null) return null;
      try
      {

         // find
         for(Iterator i = this.table.getDisplayedItems().iterator(); i.hasNext();)
         {
            NamedValue candidate = (NamedValue) i.next();
            if(candidate.getName().equals(name)) return candidate;
         }
         return null;

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass());
         return null;
      }

   } // findVisibleColumn(String)


   /**
    * Gets an available column by name.
    */
   private NamedValue findAvailableColumn(String name)
   {

      // initialization
      if(name == null) return null;
      try
      {

         // find
         for(Iterator i = this.table.getAvailableItems().iterator(); i.hasNext();)
         {
            NamedValue candidate = (NamedValue) i.next();
            if(candidate.getName().equals(name)) return candidate;
         }
         return null;

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass());
         return null;
      }

   } // findAvailableColumn(String)


   // EqtOutrightsItem interface
   /**
    * Receives notification of an item that has been added to the table.
    */
   @Override
   public void onAdded(Object value)
   {
      // The add, remove, clear, reset, enable and disable notifications re-evaluate the buttons;
      // the select, deselect, update and move notifications do nothing here.
      this.updateButtonStates();
   } // onAdded(Object)


   /**
    * Receives notification of an item that has been selected.
    */
   @Override
   public void onSelected(Object value)
   {
   } // onSelected(Object)


   /**
    * Receives notification of an item that has been removed from the table.
    */
   @Override
   public void onRemoved(Object value)
   {
      this.updateButtonStates();
   } // onRemoved(Object)


   /**
    * Receives notification of an item that has been updated in the table.
    */
   @Override
   public void onUpdated(Object value)
   {
   } // onUpdated(Object)


   /**
    * Receives notification of all items removed from the table.
    */
   @Override
   public void onClear()
   {
      this.updateButtonStates();
   } // onClear()


   /**
    * Receives notification of all items removed from the selected table.
    */
   @Override
   public void onReset()
   {
      this.updateButtonStates();
   } // onReset()


   /**
    * Receives notification of an item that has been move in the table.
    */
   @Override
   public void onMoved(Object value)
   {
   } // onMoved(Object)


   /**
    * Receives notification of an item that has been enabled.
    */
   @Override
   public void onEnabled(Object value)
   {
      this.updateButtonStates();
   } // onEnabled(Object)


   /**
    * Receives notification of the specified item that has been deselected.
    */
   @Override
   public void onDeselected(Object value)
   {
   } // onDeselected(Object)


   /**
    * Receives notification of the specified item that has been disabled.
    */
   @Override
   public void onDisabled(Object value)
   {
      this.updateButtonStates();
   } // onDisabled(Object)


   /**
    * Separates the Account column and sets a reference to it.
    */
   private void separateAccountColumns(Vector columns,
                                       Vector orderedColumns)
   {

      NamedValue column;

      // find account column
      for(int i = 0; i < columns.size(); i++)
      {
         column = (NamedValue) columns.elementAt(i);
         if(column.getName().equals("Account"))
         {
            this.accountColumn = column;
            columns.remove(i);
            i--;
         }
         if(column.getName().equals("Account Name"))
         {
            this.accountNameColumn = column;
            columns.remove(i);
            i--;
         }
      }
      // Repeats the same extraction on the hidden list, so an account column found there replaces
      // one found in the first list.
      for(int i = 0; i < orderedColumns.size(); i++)
      {
         column = (NamedValue) orderedColumns.elementAt(i);
         if(column.getName().equals("Account"))
         {
            this.accountColumn = column;
            orderedColumns.remove(i);
            i--;
         }
         if(column.getName().equals("Account Name"))
         {
            this.accountNameColumn = column;
            orderedColumns.remove(i);
            i--;
         }
      }

   } // separateAccountColumns()


   /**
    * Sorts deviation columns by their deviation value and moves the
    * worst loss column to the end.
    */
   private Vector sortColumns(Vector columnSet)
   {

      // initialization
      NamedValue worstLossColumn = null;

      // loop through columns
      for(int i = 0; i < columnSet.size(); i++)
      {

         // fields
         NamedValue column = (NamedValue) columnSet.elementAt(i);
         int value;
         // Both markers are reset for each column: lastCommon holds the first deviation entry
         // whose value is at least this column's, and lastDeviation the last deviation entry
         // scanned.
         int lastCommon = -1;
         int lastDeviation = -1;

         // format worst loss
         if(column.getName().equals("WorstLoss"))
         {
            worstLossColumn = column;
            columnSet.remove(column);
            i--;
         }

         // skip non deviation columns
         if(this.reportDefinition.isDeviationColumn(column.getName()) == false)
            continue;

         // deviation value
         value = this.reportDefinition.getDeviationType(column.getName()).getValue();
         // Scans from the start for the first deviation entry whose value is at least this
         // column's and moves the column before it, an insertion sort by deviation value. For
         // values [3, 1], the 1 is moved in front of the 3, giving [1, 3]; a column that is its
         // own first match stays where it is.
         int index = 0;
         while(index < columnSet.size())
         {

            // fields
            NamedValue sibling = (NamedValue) columnSet.elementAt(index);

            // skip non deviation columns
            if(this.reportDefinition.isDeviationColumn(sibling.getName()) == false)
            {
               index++;
               continue;
            }

            // keep track of the border between the standard columns and the
            // deviation columns
            lastDeviation = index;

            // compare column
            int siblingValue =
               this.reportDefinition.getDeviationType(sibling.getName()).getValue();
            if(siblingValue < value)
            {
               index++;
               continue;
            }
            else
            {
               lastCommon = index;
               break;
            }
         }

         // move column
         if(lastCommon >= 0)
         {
            columnSet.remove(column);
            columnSet.insertElementAt(column, lastCommon);
         }
         else
            if(lastDeviation >= 0)
         {
            // Is reached only when the scan found no deviation entry with a value at least this
            // column's, and inserts one place before the last deviation entry seen.
            columnSet.remove(column);
            columnSet.insertElementAt(column, lastDeviation - 1);
         }

      }

      // worst loss
      if(worstLossColumn != null) columnSet.addElement(worstLossColumn);

      // finished
      return columnSet;

   } // sortColumns()


   /**
    * Removes deviation columns beyond the given deviation range from the
    * available and displayed lists, then adds the deviation columns within
    * the range that are not yet listed. They are added to the displayed list
    * when it already holds deviation columns, else to the available list.
    */
   void updateColumnsForWidth(int deviationRange)
   {

      // Fields
      Vector columnSet;
      Vector visible;
      int firstAvailable = 0;
      NamedValue namedValue;
      boolean removed = false;
      ColumnDefinition[] columnDefinitions;
      int deviation;

      // Both loops run from the end, so if a removal shrinks the scanned vector, the entries not
      // yet visited keep their indices.
      columnSet = this.table.getAvailableItems();
      visible = this.table.getDisplayedItems();
      for(int i = columnSet.size() - 1; i >= 0; i--)
      {
         namedValue = (NamedValue) columnSet.elementAt(i);
         String name = namedValue.getName();
         if(this.reportDefinition.isDeviationColumn(name) == false)
            continue;
         deviation = Math.abs(this.reportDefinition.getDeviationType(name).getValue());
         // firstAvailable becomes the largest absolute deviation listed in either list, including
         // entries removed in this pass; only deviations beyond it are added later.
         firstAvailable = Math.max(firstAvailable, deviation);
         if(deviation > deviationRange)
            this.table.removeAvailable(namedValue);
      }
      for(int i = visible.size() - 1; i >= 0; i--)
      {
         namedValue = (NamedValue) visible.elementAt(i);
         String name = namedValue.getName();
         if(this.reportDefinition.isDeviationColumn(name) == false)
            continue;
         // Despite its name, the flag records that the displayed list holds at least one deviation
         // column, which sends new columns there.
         removed = true;
         deviation = Math.abs(this.reportDefinition.getDeviationType(name).getValue());
         firstAvailable = Math.max(firstAvailable, deviation);
         if(deviation > deviationRange)
            this.table.removeDisplayed(namedValue);
      }

      // add any deviations that are in range
      columnDefinitions = this.reportDefinition.columnDefs;
      for(int i = 0; i < columnDefinitions.length; i++)
      {
         ColumnDefinition columnDefinition = columnDefinitions[i];
         deviation = Math.abs(columnDefinition.getDeviation().getValue());
         if(deviation > firstAvailable
            && deviation <= deviationRange)
            if(removed == true)
            {
               // New entries get a width of 150 and a height equal to the target list's current
               // size.
               namedValue = new NamedValue(columnDefinition.getColumnId(),
                                           150,
                                           this.table.getDisplayedItems().size());
               namedValue.setTooltip(columnDefinition.getTitle());
               this.table.addDisplayed(namedValue);
            }
            else
            {
               namedValue = new NamedValue(columnDefinition.getColumnId(),
                                           150,
                                           this.table.getAvailableItems().size());
               namedValue.setTooltip(columnDefinition.getTitle());
               this.table.addAvailable(namedValue);
            }
      }

   } // updateColumnsForWidth(int)


   /**
    * Sets the initializing flag.
    */
   public void setInitializing(boolean value)
   {
      // Lets callers end the initializing phase, after which buildColumnSet includes the Account
      // Name column.
      this.initializing = value;

   } // setInitializing(boolean)

} // class ColumnEditorPanel
