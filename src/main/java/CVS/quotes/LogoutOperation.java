/*
 * Worker thread that logs one MdpConnection out; logoutAll starts one per entry and waits for all
 * of them.
 */
package CVS.quotes;

import java.util.Objects;

class LogoutOperation extends OperationThread
{
  LogoutOperation(MdpConfigManager manager, MdpConnection entry, String label)
  {
    super(manager, entry, label);
    Objects.requireNonNull(manager);
  }


  @Override
  public void doWork()
  {
    this.getEntry().logout();
  }
}
