package CVS.exchange.validator.test;

import CVS.collections.ObjectList;
import CVS.exchange.validator.ConnectionSettings;
import CVS.exchange.validator.ValidationResult;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs one validation session per table row that has a user, with the connection fields of the
 * panel, and writes each result into the Result column of its row.
 */
class TestLauncher extends RunnableTask
{
  final ValidatorTestPanel panel;

  TestLauncher(ValidatorTestPanel panel)
  {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  protected void execute()
  {
    String host = panel.serverField.getText();
    int port = Integer.parseInt(panel.portField.getText().trim());
    String sender = panel.senderField.getText();
    String firmId = panel.firmField.getText();

    ObjectList sessions = new ObjectList();
    for(int row=0; row<panel.tableModel.getRowCount(); row++)
    {
      Object user = panel.tableModel.getValueAt(row, 0);
      // Rows without a user are left out of the test.
      if(user == null || user.toString().trim().length() == 0)
        continue;
      Object password = panel.tableModel.getValueAt(row, 1);
      ConnectionSettings settings = new ConnectionSettings(host, port, user.toString().trim(),
          password == null ? "" : password.toString(), sender, firmId);
      sessions.add(new RightsSession(Integer.valueOf(row), settings));
    }

    panel.runTests(sessions.getView());

    for(RightsSession session : (Iterable<RightsSession>)sessions.getView())
    {
      ValidationResult result = session.getResult();
      panel.tableModel.setValueAt(result == null ? "" : result.toString(), session.getId().intValue(), 2);
      session.release();
    }
    sessions.release();
  }
}
