/*
 * Tracks whether a price server for one fixed exchange and provider pair is online. The
 * constructor registers the monitor as a settings filter and release() removes it. getStatus asks
 * the server once and keeps the answer. After that only pushed "PriceServer" messages passed to
 * accept change the status, and listeners are told only when the value actually changes.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class PriceServerMonitor extends LifecycleObject implements SettingsFilter {
  private PriceServerStatus status;
  private ObjectList listeners = new ObjectList(1); /** @link aggregation*/

  public PriceServerMonitor() {
    ServerAPI.getInstance().addFilter(this);
  }

  public void release() {
    if (isReleased2()) return;

    ServerAPI.getInstance().removeFilter(this);

    listeners.release();

    super.release();
  }

  public PriceServerStatus getStatus() {
    // The status is fetched only while it is still null; later calls return the stored value.
    if (status == null) {
      try {
        // assume always online if no response from backend
        status = PriceServerStatus.ONLINE;

        ServerAPI api = ServerAPI.getInstance();

        XmlNode request = new XmlNode("PriceServer");
        request.setAttribute("exchange", "ICE");
        request.setAttribute("provider", "OAK");

        XmlNode response = api.formatQuote(api.sendMessage(api.parseQuote(request)));
        if (response != null) {
          String value = response.getAttribute("status");
          if (value != null) {
            // Only "ON" means online; any other value, such as "OFF", counts as OFFLINE.
            status = value.equals("ON") ? PriceServerStatus.ONLINE : PriceServerStatus.OFFLINE;
          }
        }
      } catch (Throwable ex) {
        ErrorReporter.report(ex, getClass(), "OAK: load price server status");
      }
    }

    return status;
  }

  public void addListener(PriceServerListener2 listener) {
    listeners.add(listener);
  }

  public void removeListener(PriceServerListener2 listener) {
    listeners.removeIdentity(listener);
  }

  private void notifyListeners() {
    for (int i=0; i < listeners.size(); i++) {
      ((PriceServerListener2)listeners.get(i)).onStatusChanged(status);
    }
  }

  /**
   * Returns true when the message is this server's status message, even if it has no status
   * attribute, which marks it as handled. It returns false for other messages or on error.
   */
  @Override
  public boolean accept(XmlNode node) {
    try {
      if (!node.getCode().equals("PriceServer")) return false;

      String exchange = node.getAttribute("exchange");
      if (exchange == null) return false;

      if (!exchange.equals("ICE")) return false;

      String provider = node.getAttribute("provider");
      if (provider == null) return false;

      if (!provider.equals("OAK")) return false;

      String value = node.getAttribute("status");
      if (value != null) {
        PriceServerStatus newStatus = value.equals("ON") ? PriceServerStatus.ONLINE : PriceServerStatus.OFFLINE;
        // Repeated messages with the same status do not notify listeners.
        if (status != newStatus) {
          status = newStatus;
          notifyListeners();
        }
      }

      return true;
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "OAK: process update");
    }

    return false;
  }
}
