/*
 * Keeps one shared manager for trading algorithms: the installed descriptors, which it reads from
 * and writes back to AlgoConfigStore, the running realtime and backtest sessions, and the
 * AlgoListener objects told about each change. Installing loads a jar only to read its metadata
 * and name, then disposes the algorithm. Starting, whether fresh or relaunched from a RunInfo,
 * checks the bridge version, issues an id, loads the jar with a logger for that id, registers it,
 * shows a setup dialog and builds a session only if the dialog is accepted; stopping undoes these
 * steps. Each handled session state change shuts the manager down, so the next getInstance builds
 * a fresh one from the store.
 */
package CVS.algo;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ConnectionState;
import CVS.CVSApplication;
import CVS.H.algo.dialogs.AlgoOrderDialog;
import CVS.H.algo.dialogs.AlgoSetupDialog;
import CVS.H.chart.history.HistoryManager;
import CVS.SessionManager;
import CVS.SessionStateListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;
import qst.trading.bridge.ITradingLogger;
import qst.trading.bridge.Resolution;
import qst.trading.bridge.Version;
import qst.trading.params.ValuesSet;

public class AlgoManager implements SessionStateListener
{
  /**
   * Volatile so that the unlocked null check in getInstance sees a fully built manager published
   * by another thread.
   */
  private static volatile AlgoManager instance = null;

  /**
   * Creates the manager on first use with double-checked locking; after releaseInstance clears it,
   * the next call builds a new one, which reloads the installed list and registers again with
   * SessionManager.
   */
  public static AlgoManager getInstance()
  {
    if ( instance == null)
    {
      synchronized ( AlgoManager.class)
      {
        if ( instance == null)
        {
          instance = new AlgoManager();
        };
      };
    };
    return instance;
  };

  /**
   * Shuts down and clears the shared instance only while it is still the given manager, so a late
   * state event reaching an older, already replaced manager leaves the current one alone; once the
   * instance is cleared, further calls do nothing.
   */
  private static void releaseInstance( AlgoManager init)
  {
    if ( instance != null)
    {
      synchronized ( AlgoManager.class)
      {
        if ( instance != null && instance == init)
        {
          instance.shutdown();
          instance = null;
        };
      };
    };
  };

  /**
   * AlgoDescriptor entries, written to AlgoConfigStore by saveTo after each install or uninstall.
   */
  private ObjectList installedAlgos;
  /**
   * AlgoSession2 objects for running realtime algorithms.
   */
  private ObjectList realtimeAlgos;
  /**
   * AlgoSession objects for running backtests; its lock also guards backtestHandles so the list
   * and the map stay in step.
   */
  private ObjectList backtestAlgos;
  private ObjectList listeners;
  /**
   * Shared log sink; each started algorithm writes through its own AlgoLogger wrapping this one,
   * and addLogger attaches ITradingLogger receivers to it.
   */
  private AlgoLogger2 logger;
  /**
   * Issues trading ids and tracks which algorithm is registered under each.
   */
  private AlgoRegistry idRegistry;
  /**
   * Maps each backtest's ITradingId to the BacktestCompletionListener created when that backtest
   * started.
   */
  private Hashtable backtestHandles;
  /**
   * HistoryManager handed out by getResultStore and released on shutdown.
   */
  private HistoryManager resultStore ;

  private AlgoManager()
  {
    this.logger = new AlgoLogger2();
    this.idRegistry = new AlgoRegistry();
    this.listeners = new ObjectList( 5);
    this.installedAlgos = new ObjectList( 5);
    // Must follow the creation of installedAlgos, since loadFrom fills that list from the store.
    this.loadFrom( this.installedAlgos);
    this.realtimeAlgos = new ObjectList( 5);
    this.backtestAlgos = new ObjectList( 5);
    this.backtestHandles = new Hashtable();
    this.resultStore = new HistoryManager();
    // Registered after every field is set; a state event from SessionManager leads to shutdown,
    // which uses all of them.
    SessionManager.getInstance().addListener( this);
  };

  /**
   * Unhooks from SessionManager first so no further state event re-enters, then releases each
   * realtime session, each backtest's completion handle and session, and finally the lists,
   * registry, logger and result store.
   */
  private void shutdown()
  {
    SessionManager.getInstance().removeListener( this);
    synchronized ( this.realtimeAlgos)
    {
      Iterator it = this.realtimeAlgos.iterator();
      while ( it.hasNext())
      {
        AlgoSession2 session = (AlgoSession2) it.next();
        session.release();
      };
      // The list is released only after every session in it, while the lock still keeps
      // findRealtime from walking it.
      this.realtimeAlgos.release();
    };
    synchronized ( this.backtestAlgos)
    {
      Iterator it = this.backtestAlgos.iterator();
      while ( it.hasNext())
      {
        AlgoSession session = (AlgoSession) it.next();
        // Looked up while the backtestAlgos lock is held, the same lock under which start and stop
        // change this map.
        BacktestCompletionListener handle = (BacktestCompletionListener) this.backtestHandles.get( session.getTradingId());
        if ( handle != null)
        {
          handle.release();
        };
        session.release();
      };
      this.backtestAlgos.release();
      // Cleared after its handles were released in the loop above.
      this.backtestHandles.clear();
    };
    this.installedAlgos.release();
    this.listeners.release();
    this.idRegistry.release();
    this.logger.release();
    this.resultStore.release();
  };

  /**
   * Releases the shared instance on login, logout and close.
   * @param oldState
   * @param newState
   */
  @Override
  public void onStateChanged( ConnectionState oldState, ConnectionState newState)
  {
    // The three branches act alike; any other state leaves the manager in place.
    if ( newState == ConnectionState.LOGGED_IN)
    {
      releaseInstance( this);
    }
    else if ( newState == ConnectionState.LOGGING_OUT ||
              newState == ConnectionState.CLOSING)
    {
      releaseInstance( this);
    }
    else if ( newState == ConnectionState.LOGGED_OUT ||
              newState == ConnectionState.CLOSED)
    {
      releaseInstance( this);
    };
  };

  public void addListener( AlgoListener listener)
  {
    this.listeners.add(  listener);
  };

  public void removeListener( AlgoListener listener)
  {
    // Removal matches by identity, not equals, so only the exact listener object passed in is
    // dropped.
    this.listeners.removeIdentity(  listener);
  };

  /**
   * Replaces the contents of the given list with the descriptors from AlgoConfigStore under that
   * list's lock, then releases the temporary list the store returned; when the store returns null
   * the given list is left untouched.
   */
  private void loadFrom( ObjectList aggregator)
  {
    AlgoConfigStore store = AlgoConfigStore.getInstance();
    ObjectList descriptors = store.loadAlgos();
    if ( descriptors != null)
    {
      synchronized ( aggregator)
      {
        aggregator.clear();
        aggregator.addAll( descriptors.getView());
      };
      descriptors.release();
    };
  };

  /**
   * Passes the whole current list through its view, not just the changed entry.
   */
  private void saveTo( ObjectList aggregator)
  {
    AlgoConfigStore store = AlgoConfigStore.getInstance();
    store.saveAlgos( aggregator.getView());
  };

  public ObjectListView getInstalled()
  {
    return this.installedAlgos.getView();
  };

  /**
   * Loads the jar once to read its metadata and name, records a descriptor and saves the list.
   * Every failure, including a throw from a listener, is reported through ErrorReporter rather
   * than passed to the caller.
   */
  public void installFrom( String jarPath)
  {
    try
    {
      AlgoLoader loader = AlgoLoader.getInstance();
      // Uses the shared logger, since no trading id exists at install time.
      AlgoLoadResult lr = loader.loadJar( this.logger, jarPath);
      ITradingAlgo algo = lr.getAlgo();
      XmlNode metadata = lr.getMetadata();
      if ( algo != null && metadata != null)
      {
        XmlNode idNode = metadata.getChild( "algo.id");
        XmlNode versionNode = metadata.getChild( "algo.version");
        XmlNode bridgeNode = metadata.getChild( "bridge.version");
        XmlNode descriptionNode = metadata.getChild( "description");
        // A missing metadata child becomes an empty string rather than null, so the descriptor
        // gets no null fields from the metadata.
        String id = ( idNode != null) ? idNode.getText() : "";
        String version = ( versionNode != null) ? versionNode.getText() : "";
        String bridge = ( bridgeNode != null) ? bridgeNode.getText() : "";
        String name = algo.name();
        String description = ( descriptionNode != null) ? descriptionNode.getText() : "";
        AlgoDescriptor descriptor = new AlgoDescriptor( id, version, bridge, name, description, jarPath);
        // Added before saveTo so the saved list includes the new descriptor.
        this.installedAlgos.add( descriptor);
        this.saveTo( this.installedAlgos);
        // Disposed right after its data is read; install only needs the descriptor, and each start
        // loads the jar again.
        algo.onDispose();
        // notify
        Iterator it = this.listeners.iterator();
        while( it.hasNext())
        {
          AlgoListener listener = (AlgoListener) it.next();
          listener.onAlgoInstalled( descriptor);
        };
      }
      else
      {
        // Reached when either the algorithm or its metadata is missing; an algorithm that loaded
        // without metadata is still disposed below.
        String errorMsg = lr.getErrorMessage();
        MessageWindow w = new MessageWindow( "Error: " + errorMsg, MessageWindow.errorLevel);
        w.setTitle( "Install Trading Algo");
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        this.logger.log( "NO ALGO LOADED");
        if ( algo != null)
        {
          algo.onDispose();
        };
      };
    }
    catch ( Throwable t)
    {
      String tag = "TAG - install from: " + jarPath;
      ErrorReporter.report( t, this.getClass(), tag);
    };
  };

  /**
   * Removes the entry indexOfEqual finds, matching by equals rather than identity, then saves and
   * notifies. A null or unknown descriptor returns early without saving or notifying; saving and
   * notifying run outside the lock.
   */
  public void uninstall( AlgoDescriptor descriptor)
  {
    if ( descriptor == null) return;
    synchronized( this.installedAlgos)
    {
      int index = this.installedAlgos.indexOfEqual( descriptor);
      if ( index < 0)
      {
        return;
      };
      this.installedAlgos.removeRange( index, 1);
    };
    this.saveTo( this.installedAlgos);
    try
    {
      Iterator it = this.listeners.iterator();
      while( it.hasNext())
      {
        AlgoListener listener = (AlgoListener) it.next();
        listener.onAlgoUninstalled( descriptor);
      };
    }
    catch ( Throwable t)
    {
      String tag = "TAG - notify algo uninstalled: " + descriptor;
      ErrorReporter.report( t, this.getClass(), tag);
    };
  };

  public void addLogger( ITradingLogger tradingLogger)
  {
    this.logger.addListener( tradingLogger);
  };

  public void removeLogger( ITradingLogger tradingLogger)
  {
    this.logger.removeListener( tradingLogger);
  };

  /**
   * Returns the new session, or null when the bridge version differs, the jar does not load, the
   * dialog is not confirmed or an exception is caught; failures are shown to the user or reported
   * rather than thrown. On success the session joins realtimeAlgos and listeners get
   * onRealtimeStarted.
   */
  public AlgoSession2 startRealtime( AlgoDescriptor descriptor, AlgoState state)
  {
    AlgoSession2 session = null;
    try
    {
      Version version = new Version();
      String requiredVersion = version.value();
      // The descriptor's recorded bridge version must equal the running bridge's exactly; no id is
      // issued when it does not.
      if ( !requiredVersion.equals( descriptor.getBridgeVersion()))
      {
        String errorMsg = "Error: incorrect bridge version " + requiredVersion;
        MessageWindow w = new MessageWindow( errorMsg, MessageWindow.errorLevel);
        w.setTitle( descriptor.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        return session;
      };
      // The id is issued before loading so the per-algorithm logger can tag load messages with it;
      // it is registered with the algorithm only once the load succeeds.
      ITradingId id = this.idRegistry.issueId( descriptor.getAlgoName());
      AlgoLogger algoLogger = new AlgoLogger( this.logger, id);
      AlgoLoader loader = AlgoLoader.getInstance();
      AlgoLoadResult lr = loader.loadJar( algoLogger, descriptor.getFilePath());
      ITradingAlgo algo = lr.getAlgo();
      // On a failed load only the logger needs releasing, because nothing was registered yet.
      if ( algo == null)
      {
        String errorMsg = lr.getErrorMessage();
        MessageWindow w = new MessageWindow( "Error: " + errorMsg, MessageWindow.errorLevel);
        w.setTitle( descriptor.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        algoLogger.log( "NO ALGO LOADED");
        algoLogger.release();
        return session;
      };
      this.idRegistry.register( id, algo);
      // A resolution declared by the algorithm overrides the one in the caller's state before the
      // state is handed to the dialog; a null resolution leaves the state as it was.
      Resolution resolution = algo.resolution();
      if ( resolution != null)
      {
        state.changeResolution( resolution.type(), resolution.range());
      };
      AlgoOrderDialog dlg = new AlgoOrderDialog( algo.name(), algo.params(), state);
      dlg.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
      // The result is read right after the dialog is shown; declining disposes the algorithm and
      // undoes the registration and the logger, so nothing from this attempt stays live.
      if ( dlg.isConfirmed())
      {
        ValuesSet values = dlg.getValues();
        session = new AlgoSession2( id, descriptor, algo, values, state, algoLogger);
      }
      else
      {
        algo.onDispose();
        this.idRegistry.unregister( id, algo);
        algoLogger.release();
      };
      dlg.destroy();
    }
    catch ( Throwable t)
    {
      String tag = "TAG - start: " + descriptor + " for: " + state;
      ErrorReporter.report( t, this.getClass(), tag);
    };
    // Added and announced outside the main try, so a throw from a listener is reported on its own
    // and does not undo a session that already exists; a throw from one listener skips the
    // listeners after it.
    if ( session != null)
    {
      this.realtimeAlgos.add( session);
      // notify
      try
      {
        Iterator it = this.listeners.iterator();
        while( it.hasNext())
        {
          AlgoListener listener = (AlgoListener) it.next();
          listener.onRealtimeStarted( session.getTradingId());
        };
      }
      catch ( Throwable t)
      {
        String tag = "TAG - notify algo started: " + descriptor + " for: " + state;
        ErrorReporter.report( t, this.getClass(), tag);
      };
    };
    return session;
  };

  /**
   * Same flow as startRealtime, using BacktestParams and AlgoSetupDialog. A started backtest also
   * gets an BacktestCompletionListener stored by trading id.
   */
  public AlgoSession startBacktest( AlgoDescriptor descriptor, BacktestParams params)
  {
    AlgoSession session = null;
    try
    {
      Version version = new Version();
      String requiredVersion = version.value();
      if ( !requiredVersion.equals( descriptor.getBridgeVersion()))
      {
        String errorMsg = "Error: incorrect bridge version " + requiredVersion;
        MessageWindow w = new MessageWindow( errorMsg, MessageWindow.errorLevel);
        w.setTitle( descriptor.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        return session;
      };
      ITradingId id = this.idRegistry.issueId( descriptor.getAlgoName());
      AlgoLogger algoLogger = new AlgoLogger( this.logger, id);
      AlgoLoader loader = AlgoLoader.getInstance();
      AlgoLoadResult lr = loader.loadJar( algoLogger, descriptor.getFilePath());
      ITradingAlgo algo = lr.getAlgo();
      if ( algo == null)
      {
        String errorMsg = lr.getErrorMessage();
        MessageWindow w = new MessageWindow( "Error: " + errorMsg, MessageWindow.errorLevel);
        w.setTitle( descriptor.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        algoLogger.log( "NO ALGO LOADED");
        algoLogger.release();
        return session;
      };
      this.idRegistry.register( id, algo);
      Resolution resolution = algo.resolution();
      if ( resolution != null)
      {
        // As in startRealtime, the algorithm's own resolution overrides the one in the caller's
        // BacktestParams.
        params.changeResolution( resolution.type(), resolution.range());
      };
      AlgoSetupDialog dlg = new AlgoSetupDialog( algo.name(), algo.params(), params);
      dlg.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
      if ( dlg.isAccepted())
      {
        ValuesSet values = dlg.getValues();
        session = new AlgoSession( id, descriptor, algo, values, params, algoLogger);
      }
      else
      {
        algo.onDispose();
        this.idRegistry.unregister( id, algo);
        algoLogger.release();
      };
      dlg.destroy();
    }
    catch ( Throwable t)
    {
      String tag = "TAG - start: " + descriptor + " for: " + params;
      ErrorReporter.report( t, this.getClass(), tag);
    };
    if ( session != null)
    {
      // The session and its completion handle are added under one lock, so stopBacktest,
      // findBacktest and shutdown, which take the same lock, see both or neither.
      synchronized( this.backtestAlgos)
      {
        this.backtestAlgos.add( session);
        BacktestCompletionListener handle = new BacktestCompletionListener( session);
        this.backtestHandles.put( session.getTradingId(), handle);
      };
      // notify
      try
      {
        Iterator it = this.listeners.iterator();
        while( it.hasNext())
        {
          AlgoListener listener = (AlgoListener) it.next();
          listener.onBacktestStarted( session.getTradingId());
        };
      }
      catch ( Throwable t)
      {
        String tag = "TAG - notify algo started: " + descriptor + " for: " + params;
        ErrorReporter.report( t, this.getClass(), tag);
      };
    };
    return session;
  };

  /**
   * Null or already released sessions are ignored, so a second stop of the same session does
   * nothing.
   */
  public void stopRealtime( AlgoSession2 session)
  {
    if ( session == null) return;
    if ( session.isReleased2()) return;
    try
    {
      // Read before release so the same algorithm object registered at start can be passed to
      // unregister.
      ITradingAlgo algo = session.getRuntime().getAlgo();
      this.realtimeAlgos.removeIdentity( session);
      session.release();
      this.idRegistry.unregister( session.getTradingId(), algo);
      // notify
      Iterator it = this.listeners.iterator();
      while( it.hasNext())
      {
        AlgoListener listener = (AlgoListener) it.next();
        // Listeners get the id after the session is removed and released, so by then findRealtime
        // no longer returns it.
        listener.onRealtimeStopped( session.getTradingId());
      };
    }
    catch ( Throwable t)
    {
      String tag = "TAG - stop: " + session.getDescriptor() + " for: " + session.getSetup();
      ErrorReporter.report( t, this.getClass(), tag);
    };
  };

  /**
   * Same order as stopRealtime, except that the completion handle is taken out of backtestHandles
   * and released, and the session removed from backtestAlgos, under the backtestAlgos lock before
   * the session itself is released.
   */
  public void stopBacktest( AlgoSession session)
  {
    if ( session == null) return;
    if ( session.isReleased2()) return;
    try
    {
      ITradingAlgo algo = session.getRuntime().getAlgo();
      synchronized ( this.backtestAlgos)
      {
        BacktestCompletionListener handle = (BacktestCompletionListener) this.backtestHandles.remove( session.getTradingId());
        if ( handle != null)
        {
          handle.release();
        };
        this.backtestAlgos.removeIdentity( session);
      };
      session.release();
      this.idRegistry.unregister( session.getTradingId(), algo);
      // notify
      Iterator it = this.listeners.iterator();
      while( it.hasNext())
      {
        AlgoListener listener = (AlgoListener) it.next();
        listener.onBacktestStopped( session.getTradingId());
      };
    }
    catch ( Throwable t)
    {
      String tag = "TAG - stop: " + session.getDescriptor() + " for: " + session.getSetup();
      ErrorReporter.report( t, this.getClass(), tag);
    };
  };

  public ObjectListView getRealtimeAlgos()
  {
    return this.realtimeAlgos.getView();
  };

  public ObjectListView getBacktestAlgos()
  {
    return this.backtestAlgos.getView();
  };

  /**
   * Linear search by equals on the trading id under the list's lock; returns null when no running
   * realtime session has that id.
   */
  public AlgoSession2 findRealtime( ITradingId id)
  {
    synchronized ( this.realtimeAlgos)
    {
      Iterator it = this.realtimeAlgos.iterator();
      while ( it.hasNext())
      {
        AlgoSession2 session = (AlgoSession2) it.next();
        if ( session.getTradingId().equals( id))
        {
          return session;
        };
      };
    };
    return null;
  };

  /**
   * Same search over running backtests; null when none has the id.
   */
  public AlgoSession findBacktest( ITradingId id)
  {
    synchronized ( this.backtestAlgos)
    {
      Iterator it = this.backtestAlgos.iterator();
      while ( it.hasNext())
      {
        AlgoSession session = (AlgoSession) it.next();
        if ( session.getTradingId().equals( id))
        {
          return session;
        };
      };
    };
    return null;
  };

  public HistoryManager getResultStore()
  {
    return this.resultStore;
  };

  /**
   * Restarts a recorded run: picks the installed descriptor matching the run's algorithm id and
   * bridge version, checks it against the running bridge, loads the jar and hands off to
   * launchBacktest or launchRealtime by the run's mode. A null run does nothing; a missing
   * install, a version mismatch or a failed load shows an error window and returns.
   */
  public void relaunch(RunInfo runInfo)
  {
    if ( runInfo == null)
    {
      return;
    };
    try
    {
      String id = runInfo.getAlgoId();
      String bridge = runInfo.getBridgeVersion();
      AlgoDescriptor descriptor = null;
      // The first installed entry equal on both id and bridge version wins; an install of the same
      // algorithm id under another bridge version is not picked.
      for ( int i = 0; i < this.installedAlgos.size(); i++)
      {
        AlgoDescriptor d = (AlgoDescriptor) this.installedAlgos.get( i);
        if ( d.getAlgoId().equals( id) && d.getBridgeVersion().equals( bridge))
        {
          descriptor = d;
          break;
        }
      };
      if ( descriptor == null)
      {
        MessageWindow w = new MessageWindow( "Error: Algo is not installed " + runInfo.getAlgoName(), MessageWindow.errorLevel);
        w.setTitle( runInfo.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        return;
      }
      Version version = new Version();
      String requiredVersion = version.value();
      // Objects.equals tolerates null on either side. Example: a run saved with bridge version A
      // finds the descriptor installed with A, but if the running bridge reports B the relaunch
      // stops here with an error.
      if ( !Objects.equals( requiredVersion, descriptor.getBridgeVersion()))
      {
        String errorMsg = "Error: Bridge version is different for " + runInfo.getDescription();
        MessageWindow w = new MessageWindow( errorMsg, MessageWindow.errorLevel);
        w.setTitle( runInfo.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        return;
      };
      // From here the steps match startRealtime: issue an id, wrap the logger, load the jar;
      // registration is left to the launch methods.
      ITradingId algoId = this.idRegistry.issueId( descriptor.getAlgoName());
      AlgoLogger algoLogger = new AlgoLogger( this.logger, algoId);
      AlgoLoader loader = AlgoLoader.getInstance();
      AlgoLoadResult lr = loader.loadJar( algoLogger, descriptor.getFilePath());
      ITradingAlgo algo = lr.getAlgo();
      if ( algo == null)
      {
        String errorMsg = lr.getErrorMessage();
        MessageWindow w = new MessageWindow( "Error: " + errorMsg, MessageWindow.errorLevel);
        w.setTitle( descriptor.getAlgoName());
        w.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
        w.destroy();
        algoLogger.log( "NO ALGO LOADED");
        algoLogger.release();
        return;
      };
      RunMode mode = runInfo.getMode();
      if ( mode == RunMode.BACKTEST)
      {
        launchBacktest( algoId, algo, algoLogger, descriptor, runInfo);
      }
      else if ( mode == RunMode.REALTIME)
      {
        launchRealtime( algoId, algo, algoLogger, descriptor, runInfo);
      };
    }
    catch ( Throwable t)
    {
      String tag = "TAG - Relaunch algo " + runInfo.getAlgoName();
      ErrorReporter.report( t, this.getClass(), tag);
    };
  };

  /**
   * Builds a fresh BacktestParams from the run's descriptor, resolution, instrument and algorithm
   * values, and seeds the setup dialog with the run's saved values; unlike startBacktest, the
   * algorithm's own resolution is not applied. Acceptance, rollback and storing of the session
   * follow startBacktest.
   */
  private AlgoSession launchBacktest( ITradingId algoId, ITradingAlgo algo, AlgoLogger algoLogger, AlgoDescriptor algoDescriptor, RunInfo runInfo)
  {
    AlgoSession session = null;
    try
    {
      // Registered before the dialog so a declined dialog can undo it with unregister.
      this.idRegistry.register( algoId, algo);
      BacktestParams params = new BacktestParams();
      params.setDescriptor( runInfo.getDescriptor());
      params.setResolution( runInfo.getResolution());
      params.setInstrument( runInfo.getInstrument());
      params.updateValues( runInfo.getAlgoValues());
      AlgoSetupDialog dlg = new AlgoSetupDialog( algo.name(), algo.params(), runInfo.getValues(), params);
      dlg.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
      if ( dlg.isAccepted())
      {
        ValuesSet values = dlg.getValues();
        session = new AlgoSession( algoId, algoDescriptor, algo, values, params, algoLogger);
      }
      else
      {
        algo.onDispose();
        this.idRegistry.unregister( algoId, algo);
        algoLogger.release();
      };
      dlg.destroy();
    }
    catch ( Throwable t)
    {
      String tag = "TAG - Launch backtest algo - " + runInfo.getAlgoName();
      ErrorReporter.report( t, this.getClass(), tag);
    };
    // Stored and announced as in startBacktest, with the same lock pairing the session and its
    // completion handle.
    if ( session != null)
    {
      synchronized( this.backtestAlgos)
      {
        this.backtestAlgos.add( session);
        BacktestCompletionListener handle = new BacktestCompletionListener( session);
        this.backtestHandles.put( session.getTradingId(), handle);
      };
      // notify
      try
      {
        Iterator it = this.listeners.iterator();
        while( it.hasNext())
        {
          AlgoListener listener = (AlgoListener) it.next();
          listener.onBacktestStarted( session.getTradingId());
        };
      }
      catch ( Throwable t)
      {
        String tag = "TAG - notify algo started: " + runInfo.getAlgoName();
        ErrorReporter.report( t, this.getClass(), tag);
      };
    };
    return session;
  }

  /**
   * Realtime counterpart of launchBacktest: a fresh AlgoState filled from the run, an
   * AlgoOrderDialog seeded with the run's saved values, and on confirmation an AlgoSession2 added
   * to realtimeAlgos and announced with onRealtimeStarted.
   */
  private AlgoSession2 launchRealtime( ITradingId algoId, ITradingAlgo algo, AlgoLogger algoLogger, AlgoDescriptor algoDescriptor, RunInfo runInfo)
  {
    AlgoSession2 session = null;
    try
    {
      this.idRegistry.register( algoId, algo);

      AlgoState state = new AlgoState();
      state.setDescriptor( runInfo.getDescriptor());
      state.setResolution( runInfo.getResolution());
      state.setInstrument( runInfo.getInstrument());
      state.updateValues( runInfo.getAlgoValues());
      AlgoOrderDialog dlg = new AlgoOrderDialog( algo.name(), algo.params(), runInfo.getValues(), state);
      dlg.showPopupOnTop( CVSApplication.getInstance().getActiveWindow2(), true);
      if ( dlg.isConfirmed())
      {
        ValuesSet values = dlg.getValues();
        session = new AlgoSession2( algoId, algoDescriptor, algo, values, state, algoLogger);
      }
      else
      {
        algo.onDispose();
        this.idRegistry.unregister( algoId, algo);
        algoLogger.release();
      };
      dlg.destroy();
    }
    catch ( Throwable t)
    {
      String tag = "TAG - Launch realtime algo - " + runInfo.getAlgoName();
      ErrorReporter.report( t, this.getClass(), tag);
    };
    if ( session != null)
    {
      this.realtimeAlgos.add( session);
      // notify
      try
      {
        Iterator it = this.listeners.iterator();
        while( it.hasNext())
        {
          AlgoListener listener = (AlgoListener) it.next();
          listener.onRealtimeStarted( session.getTradingId());
        };
      }
      catch ( Throwable t)
      {
        String tag = "TAG - notify algo started: " + runInfo.getAlgoName();
        ErrorReporter.report( t, this.getClass(), tag);
      };
    };
    return session;
  }

};
