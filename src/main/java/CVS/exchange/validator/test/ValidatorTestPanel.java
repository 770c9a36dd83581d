/*
 * Builds a popup for trying the access rights validator. Fixed labels show the server, port,
 * sender and firm, a table lists user, password and result, and a button pane offers Test and
 * Close. The Ok command hands a TestLauncher to ThreadSupport.invokeLater instead of running it
 * inside the handler. runTests runs a list of RightsSession objects together through one
 * LoaderTask, Cancel asks the popup to close, and destroy disposes of the table and the button
 * pane.
 */
package CVS.exchange.validator.test;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

/**
 * The GUI for testing the external access rights validator
 */
public class ValidatorTestPanel extends PopupContent
{
  /**
   * Gets the popup's action listener in the constructor, and destroy unregisters it before
   * destroying the pane.
   */
  OkCancelPane closeButtons;
  /**
   * Display-only labels holding preset connection values.
   */
  AutoSizeLabel serverField;
  AutoSizeLabel portField;
  AutoSizeLabel senderField;
  AutoSizeLabel firmField;
  private SortableTable resultTable;
  BaseTableModel tableModel;

  public ValidatorTestPanel()
  {
    setTitle("Test EXT Validator");
    setWindowType(WindowConstants.DISPOSE_ON_CLOSE);

    closeButtons = new OkCancelPane("Test", "Close");
    closeButtons.updateFont(getActionListener());

    serverField = new AutoSizeLabel("qstfix.cqgtrader.com");
    portField = new AutoSizeLabel("6912");
    senderField = new AutoSizeLabel("QST");
    firmField = new AutoSizeLabel("CQG_Gateway");

    Vector columnTitles = new Vector(3);
    columnTitles.add("User");
    columnTitles.add("Password");
    columnTitles.add("Result");
    tableModel = new BaseTableModel(columnTitles, 5);
    resultTable = new SortableTable(tableModel);

    // Every column starts at a preferred width of 100 pixels, and the last one, Result, is widened
    // to 200, giving 100, 100 and 200.
    TableColumnModel columnModel = resultTable.getColumnModel();
    for(int i=0; i<columnModel.getColumnCount(); i++)
      columnModel.getColumn(i).setPreferredWidth(100);

    columnModel.getColumn(columnModel.getColumnCount() - 1).setPreferredWidth(200);

    buildLayout();
  }

  @Override
  public void destroy()
  {
    if(canClose())
      return;

    // The listener is unregistered before the buttons are destroyed, so no command arrives during
    // teardown.
    resultTable.dispose();
    closeButtons.unregisterListener(getActionListener());
    closeButtons.destroy();
    super.destroy();
  }

  private void buildLayout()
  {
    // The top area is a two-row grid: the server row above a one-by-two grid holding the sender
    // and firm rows, all with 10 pixel gaps.
    ComponentPanel northRow = createServerRow();
    ComponentPanel westRow = createSenderRow();
    ComponentPanel eastRow = createFirmRow();
    ComponentPanel centralRow = new ComponentPanel();
    centralRow.setLayout(new GridLayout(1, 2, 10, 10));
    centralRow.add(westRow);
    centralRow.add(eastRow);

    ComponentPanel centerPanel = new ComponentPanel();
    centerPanel.setLayout(new GridLayout(2, 1, 10, 10));
    centerPanel.add(northRow);
    centerPanel.add(centralRow);

    // In the centre of the BorderLayout, the scrolled table takes the space left between the top
    // area and the buttons.
    JScrollPane resultTableScroll = new JScrollPane(resultTable);

    setLayout(new BorderLayout(10, 10));

    add(centerPanel, BorderLayout.NORTH);
    add(resultTableScroll, BorderLayout.CENTER);
    add(closeButtons, BorderLayout.SOUTH);

    // The popup is 500 by 400, with a 10 pixel empty margin on each side.
    setPopupSize(500, 400);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  /**
   * Glue after the caption pushes the server field, the colon and the port field to the right end
   * of the row; the fields keep fixed sizes of 300x20 and 100x20.
   */
  private ComponentPanel createServerRow()
  {
    serverField.setFixedSize(300, 20);
    serverField.setBorder(BorderFactory.createEtchedBorder());

    portField.setFixedSize(100, 20);
    portField.setBorder(BorderFactory.createEtchedBorder());

    ComponentPanel serverPanel = new ComponentPanel();
    serverPanel.setLayout(new BoxLayout(serverPanel, BoxLayout.X_AXIS));
    serverPanel.add(new AutoSizeLabel("Server"));
    serverPanel.add(Box.createHorizontalGlue());
    serverPanel.add(serverField);
    serverPanel.add(new AutoSizeLabel(":"));
    serverPanel.add(portField);

    return serverPanel;
  }

  /**
   * Glue on both sides of the sender field centres it in the space after its caption.
   */
  private ComponentPanel createSenderRow()
  {
    senderField.setFixedSize(100, 20);
    senderField.setBorder(BorderFactory.createEtchedBorder());

    ComponentPanel senderPanel = new ComponentPanel();
    senderPanel.setLayout(new BoxLayout(senderPanel, BoxLayout.X_AXIS));
    senderPanel.add(new AutoSizeLabel("Sender"));
    senderPanel.add(Box.createHorizontalGlue());
    senderPanel.add(senderField);
    senderPanel.add(Box.createHorizontalGlue());

    return senderPanel;
  }

  /**
   * Glue before the caption and before the field spreads them across the row, leaving the field at
   * the right end.
   */
  private ComponentPanel createFirmRow()
  {
    firmField.setFixedSize(100, 20);
    firmField.setBorder(BorderFactory.createEtchedBorder());

    ComponentPanel firmPanel = new ComponentPanel();
    firmPanel.setLayout(new BoxLayout(firmPanel, BoxLayout.X_AXIS));
    firmPanel.add(Box.createHorizontalGlue());
    firmPanel.add(new AutoSizeLabel("Firm Id"));
    firmPanel.add(Box.createHorizontalGlue());
    firmPanel.add(firmField);

    return firmPanel;
  }

  /** Perform the test */
  final void runTests(ObjectListView sessions)
  {
    try
    {
      // Each session becomes one task of a single LoaderTask, and runAll executes them; the task
      // is released after runAll returns. Any exception is reported and not rethrown.
      LoaderTask task = new LoaderTask("TST-EXT");
      // The view is cast to Iterable of RightsSession, so it must hold only RightsSession objects.
      for(RightsSession session : (Iterable<RightsSession>)sessions)
        task.addTask(session);
      task.runAll();
      task.release();
    }
    catch(Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "TST - perform test");
    }
  }

  @Override
  protected void onCommand(String command)
  {
    // Commands other than Ok and Cancel go to PopupContent.
    if(command.equals("Ok"))
      ThreadSupport.invokeLater(new TestLauncher(this));
    else if(command.equals("Cancel"))
      requestClose();
    else
      super.onCommand(command);
  }

}
