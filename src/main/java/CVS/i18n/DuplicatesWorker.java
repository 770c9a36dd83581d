/*
 * Runs a duplicate search for a DuplicatesPanel in three steps: prepare empties and disables both
 * tables, doWork rebuilds the index and loads its keys into the master table, and complete writes
 * the totals and re-enables the tables.
 */
package CVS.i18n;

import CVS.util.LargeOperation;

import java.util.Objects;

class DuplicatesWorker extends LargeOperation
{
  final DuplicatesPanel panel;

  DuplicatesWorker(DuplicatesPanel panel)
  {
    super();

    Objects.requireNonNull(panel);

    this.panel = panel;
  }


  @Override
  public void prepare()
  {
    // Disable the instances table
    panel.instancesTable.clearSelection();
    panel.instancesTable.setEnabled(false);
    panel.instancesModel.load(null);

    // Disable the duplicates table
    panel.duplicatesTable.clearSelection();
    panel.duplicatesTable.setEnabled(false);
    panel.duplicatesModel.load(null);
  }


  @Override
  public void doWork()
  {
    // Build the index of duplicates
    panel.index.reset();
    panel.index.build();

    // Display the keys of duplicates found
    panel.duplicatesModel.load(panel.index.duplicateKeys());
  }


  @Override
  public void complete()
  {
    // Example: two English texts shared by 2 and 3 keys give a group count of 2 and an instance
    // count of 5.
    panel.duplicatesCountLabel.setText(String.valueOf(panel.index.getGroupCount()));
    panel.instancesCountLabel.setText(String.valueOf(panel.index.getInstanceCount()));

    panel.instancesTable.setEnabled(true);
    panel.duplicatesTable.setEnabled(true);
  }
}
