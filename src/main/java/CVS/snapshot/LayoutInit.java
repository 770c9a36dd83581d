/*
 * Assembles the snapshot panel's layout once buildContent has queued it. The left column stacks
 * the header row above the contract-field row, and the quote table, wrapped in a new scroll pane,
 * sits to its right, separated by 5-pixel struts. It reads the field, refresh button, table and
 * mouse handler made earlier during construction, and it is where the panel's scrollPane is
 * assigned.
 */
package CVS.snapshot;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTable;

class LayoutInit extends RunnableTask
{
   LayoutInit(SnapshotPanel2 owner, ComponentPanel contk, ComponentPanel hold, ComponentPanel main)
   {
      super();
      this.contk = contk;
      this.hold = hold;
      this.main = main;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute()
   {
      owner.tablePanel.setLayout(new BoxLayout(owner.tablePanel, BoxLayout.Y_AXIS));
      owner.tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      owner.tablePanel.add(contk);
      owner.tablePanel.add(hold);

      // The left column is as wide as the two controls side by side plus 20 of slack; for example,
      // a 120-wide field and the 20-wide button give 160.
      int width = owner.contractField.getPreferredSize().width + owner.refreshButton.getPreferredSize().width + 20;
      owner.tablePanel.setWidth2(width);
      owner.table.getTableHeader().addMouseListener(owner.owner.getMouseListener());
      owner.table.addMouseListener(owner.mouseHandler);
      // Columns are not rebuilt from the model, and they keep their widths instead of being
      // squeezed to fit.
      owner.table.setAutoCreateColumnsFromModel(false);
      owner.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      owner.table.setRowSelectionAllowed(false);
      owner.scrollPane = new StyledScrollPane(owner.table);
      owner.scrollPane.addMouseListener(owner.owner.getMouseListener());
      main.setLayout  (new BoxLayout(main, BoxLayout.X_AXIS));
      main.add        (Box.createHorizontalStrut(5));
      main.add        (owner.tablePanel);
      main.add        (Box.createHorizontalStrut(5));
      main.add        (owner.scrollPane);
      main.add        (Box.createHorizontalStrut(5));
   }

   private final ComponentPanel contk;
   private final ComponentPanel hold;
   private final ComponentPanel main;
   private final SnapshotPanel2 owner;
}
