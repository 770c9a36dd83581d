/*
 * Builds a pop-up that finds English texts shared by more than one message key and shows them in a
 * master table and a detail table. Pressing Check reaches onCommand with "id_run", which hands a
 * DuplicatesWorker to SwingUtils.runLargeOperation; the worker rebuilds the DuplicateIndex, fills
 * the left table with the duplicated English texts and writes the totals. Selecting a row on the
 * left fires SelectionHandler, which calls refreshInstances to fill the right table with that
 * text's category and ID pairs. The index, models, tables and count labels are package fields
 * because the worker and helper classes use them directly.
 */
package CVS.i18n;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.SortableTable;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class DuplicatesPanel extends PopupContent
{
  /**
   * Rebuilt by the worker and read by refreshInstances. It is keyed by English text, and each
   * group maps category to ID, so a category holding the same text under two IDs contributes only
   * one entry.
   */
  DuplicateIndex index;
  DuplicatesTableModel duplicatesModel;
  InstancesTableModel instancesModel;
  private SelectionHandler selectionListener;

  private ComponentButton runButton;
  SortableTable duplicatesTable;
  SortableTable instancesTable;
  AutoSizeLabel duplicatesCountLabel;
  AutoSizeLabel instancesCountLabel;


  public DuplicatesPanel()
  {
    setTitle(Messages.getMessage("General", "Find Duplicates in Resources"));
    setResizable(true);

    index = new DuplicateIndex(this);

    runButton = new ComponentButton("id_run");
    runButton.setText("Check");
    runButton.setFixedSize(200, 100);
    // The button's name "id_run" is the command that onCommand matches, so the two strings must
    // stay the same.
    runButton.addFireListener(getActionListener());

    // Titles for the tables
    AutoSizeLabel duplicatesTitle;
    AutoSizeLabel instancesTitle;

    duplicatesTitle = new AutoSizeLabel("Duplicates");
    duplicatesTitle.setHorizontalAlignment(SwingConstants.CENTER);
    duplicatesTitle.setOpaque(true);
    duplicatesTitle.setBackground(Color.BLACK);
    duplicatesTitle.setForeground(Color.WHITE);
    duplicatesTitle.setFixedHeight(20);

    instancesTitle = new AutoSizeLabel("Instances");
    instancesTitle.setHorizontalAlignment(SwingConstants.CENTER);
    instancesTitle.setOpaque(true);
    instancesTitle.setBackground(Color.BLACK);
    instancesTitle.setForeground(Color.WHITE);
    instancesTitle.setFixedHeight(20);


    // Grids and their models
    duplicatesModel = new DuplicatesTableModel(this);
    duplicatesTable = new SortableTable(duplicatesModel);
    duplicatesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Sorting is off in both tables; each model sorts its own rows with Sorter when loaded.
    duplicatesTable.setSortEnabled(false);

    instancesModel = new InstancesTableModel(this);
    instancesTable = new SortableTable(instancesModel);
    instancesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    instancesTable.setSortEnabled(false);

    // Monitoring for a change in the selection of master grid
    selectionListener = new SelectionHandler(this);
    // Only the master table is watched; the detail table is filled solely through
    // refreshInstances, so selecting there changes nothing else.
    duplicatesTable.getSelectionModel().addListSelectionListener(selectionListener);

    // Labels for the totals
    duplicatesCountLabel = new AutoSizeLabel("0");
    duplicatesCountLabel.setBackground(Color.BLACK);
    duplicatesCountLabel.setForeground(Color.WHITE);
    duplicatesCountLabel.setOpaque(true);
    duplicatesCountLabel.setHorizontalAlignment(SwingConstants.CENTER);

    instancesCountLabel = new AutoSizeLabel("0");
    instancesCountLabel.setBackground(Color.BLACK);
    instancesCountLabel.setForeground(Color.WHITE);
    instancesCountLabel.setOpaque(true);
    instancesCountLabel.setHorizontalAlignment(SwingConstants.CENTER);


    //------------------------------------------------------------------------------
    // Totals panel
    //------------------------------------------------------------------------------
    ComponentPanel totalsPanel = new ComponentPanel();
    totalsPanel.setBorder(BorderFactory.createCompoundBorder(
       BorderFactory.createTitledBorder("Totals"), BorderFactory.createEmptyBorder(0, 10, 10, 10)));
    // Two rows by two columns: each caption sits left of the label the worker updates,
    // "Duplicates:" beside the group count and "Instances:" beside the sum of all group sizes.
    totalsPanel.setLayout(new GridLayout(2,2, 10, 10));
    totalsPanel.add(new AutoSizeLabel("Duplicates:"));
    totalsPanel.add(duplicatesCountLabel);
    totalsPanel.add(new AutoSizeLabel("Instances:"));
    totalsPanel.add(instancesCountLabel);

    //------------------------------------------------------------------------------
    // Toolbar
    //------------------------------------------------------------------------------
    ComponentPanel toolbar = new ComponentPanel();
    toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
    toolbar.add(Box.createHorizontalGlue());
    toolbar.add(runButton);
    toolbar.add(Box.createHorizontalGlue());
    toolbar.add(Box.createHorizontalStrut(10));
    toolbar.add(Box.createHorizontalGlue());
    toolbar.add(totalsPanel);
    toolbar.add(Box.createHorizontalGlue());

    //------------------------------------------------------------------------------
    // Left side panel
    //------------------------------------------------------------------------------
    ComponentPanel leftPane = new ComponentPanel();
    leftPane.setLayout(new BorderLayout());
    leftPane.add(duplicatesTitle, BorderLayout.NORTH);
    leftPane.add(new JScrollPane(duplicatesTable), BorderLayout.CENTER);
    leftPane.setBackground(Color.YELLOW);
    
    //------------------------------------------------------------------------------
    // Right side panel
    //------------------------------------------------------------------------------
    ComponentPanel rightPane = new ComponentPanel();
    rightPane.setLayout(new BorderLayout());
    rightPane.add(instancesTitle, BorderLayout.NORTH);
    rightPane.add(new JScrollPane(instancesTable), BorderLayout.CENTER);
    rightPane.setBackground(Color.CYAN);
    
    //------------------------------------------------------------------------------
    // Content area
    //------------------------------------------------------------------------------
    ComponentPanel content = new ComponentPanel();
    // GridLayout(1, 2) sizes both cells the same, so each table gets half the width.
    content.setLayout(new GridLayout(1, 2, 10, 10));
    content.add(leftPane);
    content.add(rightPane);
    content.moveBy(500, 300);

    //------------------------------------------------------------------------------
    // Main layout
    //------------------------------------------------------------------------------
    setLayout(new BorderLayout(10, 10));
    add(toolbar, BorderLayout.NORTH);
    add(content, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }


  @Override
  public void destroy()
  {
    if (canClose() == true) return;

    // Remove the selection listener
    duplicatesTable.getSelectionModel().removeListSelectionListener(selectionListener);
    // With the listener detached first, disposing and clearing the tables below does not call
    // refreshInstances during teardown.
    selectionListener = null;

    // Release the tables and their models
    duplicatesTable.dispose();
    duplicatesModel.clear();
    instancesTable.dispose();
    instancesModel.clear();

    // Release the controls
    runButton.removeFireListener(getActionListener());
    runButton.dispose();

    // Release the business logic object
    index.release();

    super.destroy();
  }


  @Override
  protected void onCommand(String command)
  {
    // "id_run" comes from the Check button; any other command goes to the base class unchanged.
    if (command.equals("id_run") == true)
    {
      // The worker clears and disables the tables, rebuilds the index and then re-enables them;
      // the panel does no indexing itself.
      SwingUtils.runLargeOperation(new DuplicatesWorker(this));
    }
    else
    {
      super.onCommand(command);
    }
  }


  /**
   * @see SelectionHandler
   */
  protected void refreshInstances()
  {
    // Runs on each selection change of the master table through SelectionHandler.
    Iterator instances;
    int row = duplicatesTable.getSelectedRow();
    // Column 0 of the master model holds the English text itself, which is also the key of its
    // group in the index.
    Object value = duplicatesTable.getValueAt(row, 0);
    // A null value, or a text with no group, leaves instances null and the detail model loads
    // empty.
    if (value == null)
    {
      instances = null;
    }
    else
    {
      // Example: if "Save" is the English text of General/id_save and Menu/save, this yields two
      // entries, General to id_save and Menu to save, which the detail model shows sorted by
      // category.
      instances = index.instancesOf(value.toString());
    }

    // Display the instances
    instancesModel.load(instances);
  }


}
