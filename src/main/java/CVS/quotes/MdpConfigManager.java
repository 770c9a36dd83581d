/*
 * Keeps configs in a FeedListeners store, with a name-keyed map of MdpConnections beside it. The
 * add and remove methods change both and then tell each ConfigListener. loginAll and logoutAll
 * start one worker thread per connection and poll every 10 ms until all finish. installExtensions
 * installs the network libraries, or disables configs whose library is missing. Names given to
 * markFailed make LoginOperation skip its own failure message.
 */
package CVS.quotes;

import CVS.ExtensionsManagerFacade;
import CVS.LifecycleObject;
import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds every config in the store, and one MdpConnection per enabled config keyed by config name.
 * Listeners are told of adds, removes and updates, and failed names are kept for the life of the
 * manager.
 */
public class MdpConfigManager extends LifecycleObject
{
  /**
   * Holds every config; reads here go through getSnapshot, and writes go through addListener and
   * removeListener.
   */
  private FeedListeners store;
  /**
   * Maps config name to MdpConnection. A second put for the same name displaces the first, so the
   * code that puts must release the old connection, as buildEntries does.
   */
  private HashMap entries;
  private ObjectList listeners;
  /**
   * Stays null until the first markFailed call, so isFailed and release both test for null.
   */
  private ObjectList failedNames;

  protected MdpConfigManager()
  {
    super();
    this.listeners = new ObjectList(1);
    this.store = new FeedListeners();
    this.entries = new HashMap(1);

  }


  /**
   * Connections are released before the configs they were built from, then the store, failed names
   * and listeners; the isReleased2 guard makes a repeat call do nothing.
   */
  protected void release()
  {
    if (this.isReleased2())
      return;

    this.clearEntries();
    ObjectListView configs = this.store.getSnapshot();

    for (int i = 0; i < configs.size(); ++i)
    {
      MdpConfig config = (MdpConfig)configs.get(i);
      config.release();
    }

    this.store.release();

    if (this.failedNames != null)
    {
      this.failedNames.release();
    }

    this.listeners.release();
    super.release();
  }


  /**
   * Creates a fresh connection for each enabled config and releases any connection it displaces
   * under that name. Disabled configs are skipped, and entries whose names have left the store
   * remain.
   */
  private void buildEntries()
  {
    ObjectListView configs = this.store.getSnapshot();

    for (int i = 0; i < configs.size(); ++i)
    {
      MdpConfig config = (MdpConfig)configs.get(i);

      if (config.isEnabled())
      {
        MdpConnection entry = new MdpConnection(config);
        MdpConnection old = (MdpConnection)this.entries.put(config.getName(), entry);

        if (old != null)
        {
          old.release();
        }
      }
    }
  }


  private void clearEntries()
  {
    Iterator it = this.entries.values().iterator();

    while (it.hasNext())
    {
      MdpConnection entry = (MdpConnection)it.next();
      entry.release();
    }

    this.entries.clear();
  }


  /**
   * Each LoginOperation starts its thread in its constructor, so all logins run at once. The
   * message lists only operations not yet finished: with A, B and C where B is done, it carries
   * "A, C". With no entries the listener still gets the message, with an empty list.
   */
  void loginAll(StringListener listener)
  {
    this.buildEntries();
    ObjectList operations = new ObjectList(this.entries.size());
    Iterator it = this.entries.values().iterator();

    while (it.hasNext())
    {
      MdpConnection entry = (MdpConnection)it.next();
      String label = "Login To " + entry.getSession().getName();
      operations.add(new LoginOperation(this, entry, label));
    }

    if (listener != null)
    {
      StringBuffer buf = new StringBuffer();

      for (int i = 0; i < operations.size(); ++i)
      {
        OperationThread operation = (OperationThread)operations.get(i);

        if (!operation.isFinished())
        {
          if (buf.length() > 0)
          {
            buf.append(", ");
          }

          buf.append(operation.getEntry().getSession().getName());
        }
      }

      HashMap params = new HashMap(1);
      params.put("src", buf.toString());
      listener.onMessage(Messages.getMessage("MDP", "id_login_to", params));
    }

    // An exception from sleep, such as an interrupt, ends the wait while threads may still be
    // running.
    if (operations.size() > 0)
    {
      boolean waiting = true;

      while (waiting)
      {
        try
        {
          Thread.sleep(10L);
          waiting = false;
          int i = 0;

          while (i < operations.size())
          {
            OperationThread operation = (OperationThread)operations.get(i);

            if (!operation.isFinished())
            {
              waiting = true;
              break;
            }

            ++i;
          }
        }
        catch (Throwable e)
        {
          waiting = false;
        }
      }
    }

    operations.release();
  }


  /**
   * There is no empty check, so with no entries the loop sleeps once and exits. Afterwards every
   * connection is released and the map emptied, and a later loginAll rebuilds it.
   */
  void logoutAll()
  {
    ObjectList operations = new ObjectList(this.entries.size());
    Iterator it = this.entries.values().iterator();

    while (it.hasNext())
    {
      MdpConnection entry = (MdpConnection)it.next();
      operations.add(new LogoutOperation(this, entry, "Logout From " + entry.getSession().getName()));
    }

    boolean waiting = true;

    while (waiting)
    {
      try
      {
        Thread.sleep(10L);
        waiting = false;
        int i = 0;

        while (i < operations.size())
        {
          OperationThread operation = (OperationThread)operations.get(i);

          if (!operation.isFinished())
          {
            waiting = true;
            break;
          }

          ++i;
        }
      }
      catch (Throwable e)
      {
        waiting = false;
      }
    }

    operations.release();
    this.clearEntries();
  }


  public FeedListeners getStore()
  {
    return this.store;
  }


  public MdpConnection getEntry(String name)
  {
    return (MdpConnection)this.entries.get(name);
  }


  public Iterator keyIterator()
  {
    return this.entries.keySet().iterator();
  }


  public Iterator entryIterator()
  {
    return this.entries.values().iterator();
  }


  public int size()
  {
    return this.entries.size();
  }


  /**
   * A clash means the same Network instance and null-safe equal hosts; every stored config is
   * checked, enabled or not. On success the connection is created but not logged in, and the store
   * is updated before the map and the listeners. A null config yields a failure with an empty
   * parameter map.
   */
  public MdpResult addConfig(MdpConfig config)
  {
    if (config != null && config.isEnabled())
    {
      GatewayRoute endpoint = config.getEndpoint();
      ObjectListView configs = this.store.getSnapshot();
      Iterator it = configs.iterator();

      while (it.hasNext())
      {
        MdpConfig temp = (MdpConfig)it.next();
        GatewayRoute tempEndPoint = temp.getEndpoint();

        if (tempEndPoint.getNetwork() == endpoint.getNetwork() && SwingUtils2.equalsNullSafe(tempEndPoint.getHost(), endpoint.getHost()))
        {
          HashMap params = new HashMap(1);
          params.put("src", temp.getName());
          return new MdpResult(false, Messages.getMessage("MDP", "id_existing_config", params));
        }
      }

      MdpConnection entry = new MdpConnection(config);
      this.store.addListener(config);
      this.afterChange();
      this.entries.put(config.getName(), entry);
      this.notifyAdded(config);
      HashMap params = new HashMap(1);
      params.put("src", config.getName());
      return new MdpResult(true, Messages.getMessage("MDP", "id_added_success", params));
    }
    else
    {
      HashMap params = new HashMap(1);

      if (config != null)
      {
        params.put("src", config.getName());
      }

      return new MdpResult(false, Messages.getMessage("MDP", "id_disabled_config", params));
    }
  }


  /**
   * A clash with an enabled config returns a success result naming it and adds nothing. A clash
   * with a disabled config removes it from the store without notice; only the first clash counts.
   * Login runs on the calling thread, and only success stores, maps and announces the config; on
   * failure the connection is released.
   */
  public MdpResult testAndAddConfig(MdpConfig config)
  {
    MdpResult result;

    if (config != null && config.isEnabled())
    {
      GatewayRoute endpoint = config.getEndpoint();
      ObjectListView configs = this.store.getSnapshot();
      Iterator it = configs.iterator();

      while (it.hasNext())
      {
        MdpConfig temp = (MdpConfig)it.next();
        GatewayRoute tempEndPoint = temp.getEndpoint();

        if (tempEndPoint.getNetwork() == endpoint.getNetwork() && SwingUtils2.equalsNullSafe(tempEndPoint.getHost(), endpoint.getHost()))
        {
          if (temp.isEnabled())
          {
            HashMap params = new HashMap(1);
            params.put("src", temp.getName());
            return new MdpResult(true, Messages.getMessage("MDP", "id_existing_config", params));
          }

          this.store.removeListener(temp);
          break;
        }
      }

      MdpConnection entry = new MdpConnection(config);
      result = entry.login();

      if (result.isSuccess())
      {
        this.store.addListener(config);
        this.afterChange();
        this.entries.put(config.getName(), entry);
        this.notifyAdded(config);
      }
      else
      {
        entry.release();
      }

      return result;
    }
    else
    {
      HashMap params = new HashMap(1);

      if (config != null)
      {
        params.put("src", config.getName());
      }

      return new MdpResult(false, Messages.getMessage("MDP", "id_disabled_config", params));
    }
  }


  /**
   * Logs out on the calling thread before releasing and unmapping the connection. Store removal
   * and the onRemoved notice happen even when no connection was mapped.
   */
  public void removeConfig(MdpConfig config)
  {
    if (config != null)
    {
      MdpConnection entry = (MdpConnection)this.entries.get(config.getName());

      if (entry != null)
      {
        entry.logout();
        entry.release();
        this.entries.remove(config.getName());
      }

      this.store.removeListener(config);
      this.afterChange();
      this.notifyRemoved(config);
    }
  }


  /**
   * Only notifies listeners; the mapped connection is not rebuilt here.
   */
  public void updateConfig(MdpConfig config)
  {
    if (config != null)
    {
      this.afterChange();
      this.notifyUpdated(config);
    }
  }


  /**
   * Does nothing when the store is empty. With the facade enabled, configs install one at a time,
   * and this thread polls every 10 ms until taskStopped marks the observer finished. An exception
   * from sleep ends the wait, and the observer is released regardless.
   */
  public void installExtensions(StringListener listener)
  {
    this.beforeChange();
    ObjectListView configs = this.store.getSnapshot();
    if (configs.size() > 0)
    {
      ExtensionsManagerFacade facade = ExtensionsManagerFacade.getInstance();

      if (facade.isEnabled())
      {
        for (int i = 0; i < configs.size(); ++i)
        {
          MdpConfig config = (MdpConfig)configs.get(i);

          if (config.isEnabled())
          {
            HashMap params;
            if (listener != null)
            {
              params = new HashMap(1);
              params.put("src", config.getName());
              listener.onMessage(Messages.getMessage("MDP", "id_install_check", params));
            }

            InstallObserver observer = new InstallObserver(this, config.getName(), listener);
            facade.install(config.getEndpoint().getNetwork().getLibraryName(), observer);

            while (!observer.isFinished())
            {
              try
              {
                Thread.sleep(10L);
              }
              catch (Throwable e)
              {
                break;
              }
            }

            observer.release();
          }
        }
      }
      else
      {
        // Every stored config whose library is missing, enabled or not, is marked failed and
        // disabled. Names are joined with ", ", so X and Y give "X, Y", and the message chosen
        // depends only on whether the system is Windows.
        String names = "";
        int count = 0;

        int i;
        for (i = 0; i < configs.size(); ++i)
        {
          MdpConfig config = (MdpConfig)configs.get(i);
          String library = config.getEndpoint().getNetwork().getLibraryName();

          if (!ExtensionsManagerFacade.getInstance().isInstalled(library))
          {
            if (count > 0)
            {
              names = names + ", ";
            }

            names = names + config.getName();
            ++count;
            this.markFailed(config.getName());
            config.setEnabled(false);
          }
        }

        if (count > 0)
        {
          if (OperatingSystem.detect() != OperatingSystem.WINDOWS)
          {
            HashMap params = new HashMap(1);
            params.put("ds", names);
            MdpMessages.showMessage(new MdpMessage("id_err_unsupported_os", params, true));
          }
          else
          {
            HashMap params = new HashMap(1);
            params.put("ds", names);
            MdpMessages.showMessage(new MdpMessage("id_err_ext_manager_unavailable", params, true));
          }
        }
      }
    }
  }


  private void beforeChange()
  {
  }


  private void afterChange()
  {
  }


  /**
   * Appends without a duplicate check; isFailed looks up by equality, so repeated names do no
   * harm.
   */
  final void markFailed(String name)
  {
    if (this.failedNames == null)
    {
      this.failedNames = new ObjectList(1);
    }

    this.failedNames.add(name);
  }


  /**
   * Returns false until the first failure has been marked.
   */
  final boolean isFailed(String name)
  {
    return this.failedNames == null ? false : this.failedNames.indexOfEqual(name) >= 0;
  }


  public void addListener(ConfigListener listener)
  {
    this.listeners.add(listener);
  }


  public void removeListener(ConfigListener listener)
  {
    this.listeners.removeIdentity(listener);
  }


  private void notifyAdded(MdpConfig config)
  {
    for (int i = 0; i < this.listeners.size(); ++i)
    {
      ConfigListener listener = (ConfigListener)this.listeners.get(i);
      listener.onAdded(config);
    }

  }


  private void notifyRemoved(MdpConfig config)
  {
    for (int i = 0; i < this.listeners.size(); ++i)
    {
      ConfigListener listener = (ConfigListener)this.listeners.get(i);
      listener.onRemoved(config);
    }

  }


  private void notifyUpdated(MdpConfig config)
  {
    for (int i = 0; i < this.listeners.size(); ++i)
    {
      ConfigListener listener = (ConfigListener)this.listeners.get(i);
      listener.onUpdated(config);
    }

  }


  /**
   * Searches the shared manager obtained from ServiceLocator, not this instance. Returns the first
   * stored config whose network is the same instance as point, enabled or not, or null.
   */
  public static MdpConfig findConfigByPoint(Network point)
  {
    ServiceLocator locator = ServiceLocator.getInstance();
    MdpConfigManager manager = locator.getMarketAPI().getTable();
    ObjectListView configs = manager.getStore().getSnapshot();

    for (int i = 0; i < configs.size(); ++i)
    {
      MdpConfig config = (MdpConfig)configs.get(i);

      if (config.getEndpoint().getNetwork() == point)
      {
        return config;
      }
    }

    return null;
  }
}
