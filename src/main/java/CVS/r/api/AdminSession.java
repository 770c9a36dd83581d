/*
 * Shares one AdminClient and counts its users. The first acquire logs in with the stored host and
 * admin port, using a token's credentials when one is present. The release that brings the count
 * back to zero logs out. Both methods synchronize on the class.
 */
package CVS.r.api;

import CVS.quotes.ServerAPI;
import CVS.auth2.JwtToken;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.AccountSettings;

public class AdminSession
{
  private static AdminClient instance = new AdminClient();

  public static AdminClient getInstance()
  {
    return instance;
  }


  private static int refCount = 0;

  // Logs in on the first acquire; later calls only count references.
  public synchronized static void acquire()
  {
    if (refCount == 0)
    {
      AccountSettings settings = OrderEntryUtilities.buildConnectionParams();
      ServerAPI serverApi = ServerAPI.getInstance();
      String user = serverApi.getUserName();
      String password = serverApi.getPassword();
      String firm = serverApi.getFirmId();

      JwtToken token = settings.getKcProvider();
      if (token != null)
      {
        user = "KC";
        password = token.getAccessToken();
        firm = token.getFirmId();
      }

       instance.login(
          settings.getString(AccountSettings.hostKey),
          settings.getInt(AccountSettings.adminPortKey),
          firm,
          user,
          password);
    }

    // The count rises even when login fails, so each acquire still needs a matching release.
    refCount++;
  }

  public synchronized static void release()
  {
    refCount--;
    if (refCount == 0)
      instance.logout();
  }
}
