/*
 * Worker thread that logs one MdpConnection in. On failure it shows a login-failed message naming
 * the session, unless the manager has already marked that name failed.
 */
package CVS.quotes;

import java.util.HashMap;
import java.util.Objects;

class LoginOperation extends OperationThread
{
  final MdpConfigManager manager;


  LoginOperation(MdpConfigManager manager, MdpConnection entry, String label)
  {
    super(manager, entry, label);
    Objects.requireNonNull(manager);
    this.manager = manager;
  }


  /**
   * Runs on the thread that OperationThread's constructor starts.
   */
  @Override
  public void doWork()
  {
    MdpConnection entry = this.getEntry();
    MdpResult result = entry.login();

    if (!result.isSuccess())
    {
      String name = entry.getSession().getName();

      if (!this.manager.isFailed(name))
      {
        HashMap params = new HashMap(1);
        params.put("src", name);
        MdpMessages.showMessage(new MdpMessage("id_err_login_failed", params, true));
      }
    }

  }
}
