/*
 * Shows the algorithm table in a scroll pane and receives the table's button actions. The
 * ActionButtonsDispatcher is created with the panel and is handed the panel before the table is
 * built, so the AlgorithmTable receives a dispatcher that already points back here. ColumnConfig
 * feeds the AlgorithmTableModel, and that model's columns feed the FilterModel behind the
 * HiddenButtonColumns header installed on the table.
 */
package CVS.algo.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.settings.dialog.AlgoSettings;
import CVS.algo.table.ActionButtonsDispatcher;
import CVS.algo.table.AlgorithmTable;
import CVS.algo.table.AlgorithmTableModel;
import CVS.algo.table.ColumnConfig;
import CVS.algo.table.FilterModel;
import CVS.algo.table.HiddenButtonColumns;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class AlgoPanel extends ComponentPanel {
  private AlgorithmTableModel header;
  private ColumnConfig model;
  private HiddenButtonColumns tableHeader;
  private AlgorithmTable table;
  private ActionButtonsDispatcher resource = new ActionButtonsDispatcher();

  public AlgoPanel() {
    resource.setActions(this);
    buildComponents();
    layoutComponents();
  }

  @Override
  public void destroy(){
    if(canClose())
      return;

    super.destroy();

    table.dispose();
    header.reset();
    model.initialize();
    tableHeader.clear();
    resource.release();
  }

  private void buildComponents(){
    // The build order follows the constructor arguments: the model needs the column config, the
    // table needs the model, and the header needs both the table and the model's columns.
    model = new ColumnConfig();
    header = new AlgorithmTableModel(model);
    table = new AlgorithmTable(resource, header);
    tableHeader = new HiddenButtonColumns(table, new FilterModel(header.getColumns()));
    table.setTableHeader(tableHeader);
  }

  private void layoutComponents(){
    setLayout(new BorderLayout());
    add(new JScrollPane(table));
  }

	/////////////////////////////////////////////////////////////
	// Public API
	/////////////////////////////////////////////////////////////
	public void onAlgoChanged(AlgoSettings algo){
	}

  //////////////////////////////////////////////////////////////
  // Methods from the ActionButtonsDispatcher
  //////////////////////////////////////////////////////////////

  public void fireStartPressed() {
    System.out.println("Fire Start Button Pressed");


  }

  public void fireStopPressed() {
    System.out.println("Fire Stop Button Pressed");

  }

  public void fireEditPressed() {
    System.out.println("Fire Edit Button Pressed");
  }

  /**
   * Removes the model row at index; refreshTable, in turn, appends a new row to the same model.
   */
  public void setSelectedRow(int index) {
    header.removeRow(index);
  }

  public void refreshTable() {
    header.addRow();
  }
}
