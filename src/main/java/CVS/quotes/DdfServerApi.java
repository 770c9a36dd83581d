/*
 * Runs the session with the DDF quote server. It keeps a ConnectionState, and every transition
 * goes through setStatus, which logs it and notifies the state listeners. initialize loads
 * credentials and the server list once; login and logout create, reconnect and drop the connection
 * under stateLock. close starts the service by registering and logging in, markDirty stops it by
 * unregistering and logging out, and reset does markDirty, waits, then close. Connection events
 * with codes 2 or 4 start autoReconnect, which alternates between the first two quote servers.
 * Symbol subscriptions are tracked as watch lists keyed by symbol.
 */
package CVS.quotes;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.A.p.cache.Quote;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class DdfServerApi extends LifecycleObject implements AccountProfile
{
    /**
     * Filled by loadCredentials from the saved settings after passing through StringCodec.encode,
     * or from the session id value when either saved value is missing.
     */
    private String userName = null;
    private String password = null;
    private DdfConnection connection;
    private ObjectList servers;
    /**
     * Base URL that getHistory hands to the historical API. loadCredentials sets it from the
     * server table's entries that are not of the QUOTES type.
     */
    private String primaryHost = "";
    private ServerConfig3 config;
    /**
     * Maps each symbol to its QuotesWatchList; a key's presence is what marks the symbol as
     * subscribed.
     */
    private HashMap watchLists = new HashMap();
    /**
     * Receivers of non-null, non-Date objects passed to fireEvent, called in the order they were
     * added.
     */
    private Vector listeners = new Vector();
    private DataFeedManager dataService = new DataFeedManager( this );
    private DataFeedManager2 orderService = new DataFeedManager2( this );
    private DdfHistoricalApi sessionInfo;
    private DdfDataProvider context;

    /**
     * Set while a watch list is being added to the connection, so connection events raised
     * meanwhile are ignored by onConnectionEvent.
     */
    private boolean suppressEvents = false;

    // Auto reconnect properties
    private long lastRequest = 0;
    private Object loginLock = new Object();
    /**
     * Counts reconnect attempts. No attempt is made once it reaches 1500, and a successful attempt
     * sets it back to 1, which becomes 2 after the increment.
     */
    private int reconnectCount = 0;
    /**
     * Set for the whole of autoReconnect, so a disconnect event arriving meanwhile only logs
     * instead of starting another attempt.
     */
    private boolean autoReconnecting = false;
    private Object reconnectLock = new Object();
    private static String userNameKey = "userName";
    private static String passwordKey = "password";
    /**
     * Serialises login, logout and isLoggedIn so status reads do not interleave with a transition.
     */
    private Object stateLock = new Object();
    private long timeoutMillis = 10000;
    /**
     * True only while reset runs; during that time disconnect events do not start autoReconnect,
     * and isReady reports it.
     */
    private boolean restartInProgress = false;
    private boolean initialized = false;
    private ObjectList statusListeners = new ObjectList( 1 );
    /**
     * Null until the constructor sets IDLE. setStatus skips the log line for that first transition
     * because there is no old status.
     */
    private ConnectionState status;

    DdfServerApi()
    {
        // The status listener list is already built but empty here, so no listener is called for
        // this first status.
        setStatus( ConnectionState.IDLE );
    }

    private void fireEvent( Object object )
    {
        // Null and Date objects are dropped; anything else goes to every object listener.
        if ( object == null || object instanceof Date )
            return;
        else
            notifyListeners( object );
    }

    private void onConnectionEvent( int eventCode )
    {
        // Events are ignored entirely while createQuoteSubscription is adding a watch list.
        if ( suppressEvents )
            return;

        String eventName = "";
        // Codes 1 to 4 get a name only for the log line; any other code logs with an empty name
        // but is otherwise handled like a non-connect event.
        switch ( eventCode )
        {
            case 1:
                eventName = "Connected";
                break;
            case 2:
                eventName = "Disconnected";
                break;
            case 3:
                eventName = "Connection Failed";
                break;
            case 4:
                eventName = "User Lockout";
                break;
        }
        IsrcLogger.log( "DDF Connection Event: " + eventCode + "(" + eventName + ")" );
        // Every code except 1 runs markDirty, which drops the registrations and logs out.
        if ( eventCode != 1 )       // will be disconnected
            markDirty();
        // Only disconnect (2) and lockout (4) trigger a reconnect, and only when neither a
        // reconnect nor a reset is already running.
        if ( eventCode == 2 || eventCode == 4 )
        {
            // disconnected or locked out
            if ( ! autoReconnecting && ! restartInProgress )
                autoReconnect();
            else
                IsrcLogger.log( "*****" );
        }
    }

    private void autoReconnect()
    {
        // The lock is held through every sleep, so one attempt blocks other callers for about 5
        // seconds, or about 34 seconds after the first 31 attempts.
        synchronized ( reconnectLock )
        {
            autoReconnecting = true;
            if ( reconnectCount < 1500 )
            {
                try
                {
                    ObjectList servers = getServers();
                    // Alternates hosts: when the current host is the first quote server's, it
                    // switches to the second entry, otherwise back to the first. This assumes the
                    // list holds at least two entries.
                    if ( config.getHost().equals(( (DdfServerEntry) servers.first() ).host ) )
                        config.setHost(( (DdfServerEntry) servers.get( 1 ) ).host );
                    else
                        config.setHost(( (DdfServerEntry) servers.get( 0 ) ).host );
                    if ( connection != null )
                        connection.setHost( config.getHost() );

                    // Attempts made with the counter at 0 to 30 wait 1 second; from 31 on each
                    // attempt waits 30 seconds.
                    if ( reconnectCount > 30 )
                    {
                        try
                        {
                            Thread.sleep( 30000 );
                        }
                        catch ( InterruptedException e )
                        {
                            // On interrupt the flag is restored and the method returns without
                            // incrementing the counter, clearing autoReconnecting so a later event
                            // can try again.
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            autoReconnecting = false;
                            return;
                        }
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep( 1000 );
                        }
                        catch ( InterruptedException e )
                        {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            autoReconnecting = false;
                            return;
                        }
                    }

                    IsrcLogger.log( "************************************************************************************" );
                    IsrcLogger.log( "***** Autoreconnect broken DDF connection to: " + config.getHost() + ";  Reconnect counter= " + reconnectCount + " *****" );
                    IsrcLogger.log( "************************************************************************************" );

                    // close() re-registers here: it logs in if needed and refreshes the data and
                    // order registrations.
                    close();
                    try
                    {
                        Thread.sleep( 4000L );
                    }
                    catch ( InterruptedException e )
                    {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        autoReconnecting = false;
                        return;
                    }

                    // After a 4-second wait, any state counted by isEnabled is taken as success.
                    if ( isEnabled() )
                    {
                        IsrcLogger.log( "***** Reconnected successfuly; Resesting reconnect counter *****" );
                        reconnectCount = 1;
                    }
                }
                catch ( Exception ex )
                {
                    // A failed attempt is reported but still increments the counter below.
                    ErrorReporter.report( ex, getClass(), "Autoreconnect broken DDF connection exception:" );
                }
            }
            reconnectCount++;
            autoReconnecting = false;
        }
    }

    public ObjectList getServers()
    {
        return servers;
    }

    public boolean hasConfig()
    {
        return config != null;
    }

    /**
     * In debug mode the stored credentials are skipped and userName and password are left as they
     * are; the server list and config are built either way.
     */
    private void loadCredentials( boolean debugMode )
    {
        if ( ! debugMode )
        {
            try
            {
                // see if the user saved his credential
                XmlNode credentialNode = ServerAPI.getInstance().readSetting( "DDFCredentials.xml", false );
                if ( credentialNode != null )
                {
                    StringCodec codec = StringCodec.getInstance();
                    XmlNode userNameNode = credentialNode.getChild( userNameKey );
                    if ( userNameNode != null )
                        userName = codec.encode( userNameNode.getValue() );
                    XmlNode passwordNode = credentialNode.getChild( passwordKey );
                    if ( passwordNode != null )
                        password = codec.encode( passwordNode.getValue() );
                }
            }
            catch ( Exception e )
            {
                ErrorReporter.report( e, getClass(), "Exception in: DDF Server API -> Load Credentials from Server." );
            }
            // If either value is missing, both are replaced, so a saved user name is never paired
            // with the default password.
            if ( userName == null || password == null )
            {
                userName = getDefaultUserName();    // try to load the default credential
                password = getDefaultPassword();
            }
        }

        servers = new ObjectList( 3 );
        boolean primarySet = false;
        for ( DdfServerEntry entry : (Iterable<DdfServerEntry>) DdfSymbolTable.getServers() )
        {
            // Only QUOTES entries go into servers. primarySet is never set, so primaryHost ends up
            // as the host of the last non-QUOTES entry in the table.
            if ( entry.entryType == DdfServerType.QUOTES )
            {
                servers.add( entry );
            }
            else if ( ! primarySet )
            {
                primaryHost = entry.host;
            }
        }
        // Needs at least one QUOTES entry, because its host and demo flag are used below.
        DdfServerEntry first = ( DdfServerEntry ) servers.first();
        AdapterOption chosenOption = null;
        AdapterOption defaultOption = AdapterType.IXX.getDefaultOption();
        // The adapter's default option is preferred when its demo flag matches the first server's;
        // otherwise the first option with a matching flag is used. If none matches, the option
        // stays null.
        if ( defaultOption != null && defaultOption.isDemo() == first.isDemo )
        {
            chosenOption = defaultOption;
        }
        else
        {
            ObjectListView options = AdapterType.IXX.getOptions();
            for ( int i = 0; i < options.size(); ++i )
            {
                AdapterOption option = ( AdapterOption ) options.get( i );
                if ( option.isDemo() == first.isDemo )
                {
                    chosenOption = option;
                    break;
                }
            }
        }
        // The config's name and description carry the user name and password; login and
        // saveCredentials read them back in that order.
        config = new ServerConfig3( userName, password, first.host, chosenOption );
    }

    private void saveCredentials()
    {
        if ( config == null )
        {
            return;
        }
        // Console and servlet builds never write the credentials file.
        if ( AppVersion.isConsoleOrServlet() )
        {
            return;
        }

        XmlNode credentialNode = new XmlNode( "credentials" );
        StringCodec codec = StringCodec.getInstance();
        XmlNode userNameNode = new XmlNode( userNameKey );
        userNameNode.setCdata( codec.decode( config.getName() ) );
        credentialNode.addChild( userNameNode );

        XmlNode passwordNode = new XmlNode( passwordKey );
        passwordNode.setCdata( codec.decode( config.getDescription() ) );
        credentialNode.addChild( passwordNode );

        ServerAPI.getInstance().saveSetting( "DDFCredentials.xml", credentialNode );
    }

    // **************************************
    // Server session methods
    // **************************************
    public void login()
    {
        if ( ! hasConfig() )
        {
            setStatus( ConnectionState.UNABLE_TO_LOGIN );
            return;
        }
        // Changed credentials are saved before connecting, so they are kept even if the login then
        // fails.
        if ( config.isModified() )
            saveCredentials();

        synchronized ( stateLock )
        {
            suppressEvents = false;
            setStatus( ConnectionState.LOGGING_IN );
            // The first login builds the connection; later logins reuse it through reconnect.
            // Logout sets it to null, so the next login builds a new one.
            if ( connection == null )
            {
                if ( hasConfig() )
                {
                    try
                    {
                        connection = new DdfConnection( this, config.getName(), config.getDescription(), config.getHost(), 2 );
                    }
                    catch ( Exception e )
                    {
                        IsrcLogger.log( e.toString() );
                        // A failed connection build leaves the status at UNABLE_TO_LOGIN and skips
                        // the promotion to RUNNING.
                        setStatus( ConnectionState.UNABLE_TO_LOGIN );
                        return;
                    }
                }
            }
            else
            {
                connection.reconnect();
            }
            setStatus( ConnectionState.LOGGED_IN );
            try
            {
                // The 1-second pause is taken while stateLock is held, so isLoggedIn and logout on
                // other threads wait for it.
                Thread.sleep( 1000 );
            }
            catch ( Exception ignore )
            {
            }
        }

        // RUNNING is set only if nothing changed the status after the lock was released.
        if ( getState() == ConnectionState.LOGGED_IN )
            setStatus( ConnectionState.RUNNING );
    }

    public void logout()
    {
        synchronized ( stateLock )
        {
            setStatus( ConnectionState.LOGGING_OUT );
            try
            {
                // Stop comes before disconnect, and the reference is cleared so the next login
                // builds a new connection.
                if ( connection != null )
                {
                    connection.stop();
                    connection.disconnect();
                    connection = null;
                }
            }
            catch ( Exception ex )
            {
                ErrorReporter.report( ex, getClass(), "Exception in: DDF Server API -> logout" );
            }
            // LOGGED_OUT and then IDLE are set even when stopping raised an error, so listeners
            // always see the session end.
            setStatus( ConnectionState.LOGGED_OUT );
        }
        setStatus( ConnectionState.IDLE );
    }

    public boolean isLoggedIn()
    {
        synchronized ( stateLock )
        {
            return status == ConnectionState.LOGGED_IN || status == ConnectionState.RUNNING;
        }
    }

    // **************************************
    // Quote data feed subscription methods
    // **************************************

    Quote getQuoteSubscription( String symbol )
    {
        if ( hasConfig() && isLoggedIn() )
        {
            try
            {
                // A symbol that is already subscribed is read straight from the connection.
                if ( watchLists.containsKey( symbol ) )
                {
                    // found an existing subscription
                    return connection.getQuote( symbol );
                }
                else
                {
                    // the symbol was not subscribed, temporarily subscribes to retrieve the quote
                    createQuoteSubscription( symbol );
                    // The temporary subscription is removed in the finally block, so a failing
                    // read does not leave the symbol subscribed.
                    try
                    {
                        Quote quote = connection.getQuote( symbol );
                        return quote;
                    }
                    finally
                    {
                        removeQuoteSubscription( symbol );
                    }
                }
            }
            catch ( Exception e )
            {
                // Any failure is printed and turns into a null result.
                e.printStackTrace();
            }
            return null;
        }
        else
            return null;
    }

    Quote createQuoteSubscription( String symbol )
    {
        if ( hasConfig() && isLoggedIn() )
        {
            // This call cannot loop, because getQuoteSubscription calls back into this method only
            // for symbols that are not yet in the map.
            if ( watchLists.containsKey( symbol ) )
            {
                // subscription already exists
                return getQuoteSubscription( symbol );
            }
            else
            {
                // Suppression ends in the finally block, so connection events resume even when
                // adding the list fails.
                suppressEvents = true;
                try
                {
                    QuotesWatchList quotes = new QuotesWatchList( this );
                    quotes.setSymbols( symbol );
                    connection.addWatchList( quotes );
                    watchLists.put( symbol, quotes );
                    // Returns a new Quote for the symbol rather than reading one from the
                    // connection.
                    Quote quote = new Quote( symbol );
                    return quote;
                }
                finally
                {
                    suppressEvents = false;
                }
            }
        }
        else
            return null;
    }

    void removeQuoteSubscription( String symbol )
    {
        // Nothing happens when not logged in, and the map entry is then kept.
        if ( hasConfig() && isLoggedIn() )
        {
            QuotesWatchList qwl = (QuotesWatchList) watchLists.get( symbol );
            connection.removeWatchList( qwl );
            watchLists.remove( symbol );
        }
        else
            return;
    }

    /* ************************************************
     * Listening methods
     * ************************************************* */

    public void addListener( ObjectListener listener )
    {
        if ( listener != null )
            listeners.addElement( listener );
    }

    public void removeListener( ObjectListener listener )
    {
        if ( listener != null )
            listeners.removeElement( listener );
    }

    private void notifyListeners( Object source )
    {
        if ( source != null )
            for ( ObjectListener listener : (Vector<ObjectListener>) listeners )
                listener.onObject( source );
    }

    /* ************************************
     *   Data Feed support
     * ***************************************/
    public DataFeedManager getDataService()
    {
        // Asking for either service logs in on demand, and so may block through login's pause.
        if ( ! isLoggedIn() )
            login();
        return dataService;
    }

    public DataFeedManager2 getOrderService()
    {
        if ( ! isLoggedIn() )
            login();
        return orderService;
    }

    @Override
    public boolean isReady()
    {
        // Reports true only while reset is running.
        return restartInProgress;
    }

    public static String getDefaultUserName()
    {
        // Both defaults return the same session id value.
        return ServerAPI.getInstance().getSessionIdValue();
    }

    public static String getDefaultPassword()
    {
        return ServerAPI.getInstance().getSessionIdValue();
    }

    void registerToServer()
    {
        try
        {
            // Does nothing until initialize has completed.
            if ( ! isInitialized() )
                return;
            if ( ! isLoggedIn() )
                login();
            // The status is checked again because login can end in UNABLE_TO_LOGIN.
            if ( isLoggedIn() )             // make sure the above call successfully set the state
            {
                dataService.refresh();
                orderService.refreshRegistrations();
            }
        }
        catch ( Exception ex )
        {
            ErrorReporter.report( ex, getClass(), "Exception in: DDF Server API -> registerToServer" );
        }
    }

    void unregisterFromServer()
    {
        try
        {
            if ( ! isInitialized() )
                return;
            // Dropping registrations and logging out sit in separate try blocks, so logout still
            // runs when unregistering fails.
            dataService.dropTop();
            orderService.unregisterAll();
        }
        catch ( Throwable ex )
        {
            ErrorReporter.report( ex, getClass(), "Exception in: DDF Server API -> unregisterFromServer" );
        }
        try
        {
            logout();
        }
        catch ( Throwable ex )
        {
            ErrorReporter.report( ex, getClass(), "Exception in: DDF Server API -> unregisterFromServer -> logout" );
        }
    }

    public void initialize()
    {
        if ( initialized )
            return;
        // When the feature gate denies access, initialized stays false, so a later call tries
        // again.
        if ( ! FeatureGate.canUseRestrictedFeature() )
            return;
        try
        {
            loadCredentials( false );
        }
        catch ( Exception ex )
        {
            ErrorReporter.report( ex, getClass(), "Exception when initializing DDF Server API" );
        }
        // Set even if loadCredentials failed. config may then be null, and login reports
        // UNABLE_TO_LOGIN.
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    @Override
    public MdpFactory getHistory()
    {
        // Built once and cached. The account id becomes the user name and the account name becomes
        // the password, matching what setAccountName and setAccountCode update.
        if ( context == null )
        {
            if ( sessionInfo == null )
            {
                sessionInfo = new DdfHistoricalApi();
                sessionInfo.setUsername( getAccountId() );
                sessionInfo.setPassword( getAccountName() );
                sessionInfo.setBaseUrl( primaryHost );
            }
            context = new DdfDataProvider( sessionInfo );
        }
        return context;
    }

    @Override
    public void addStateListener( StateListener2 listener )
    {
        statusListeners.add( listener );
    }

    @Override
    public void removeStateListener( StateListener2 listener )
    {
        statusListeners.removeIdentity( listener );
    }

    private void setStatus( ConnectionState status )
    {
        // Repeating the current status notifies nobody.
        if ( status == this.status )
            return;
        ConnectionState oldStatus = this.status;
        this.status = status;

        if ( oldStatus != null )
            DataSourcesLogger.logText( "DDF - Server Status: [" + oldStatus + "] -> [" + this.status + "]" );

        for ( int i = 0; i < statusListeners.size(); ++i )
        {
            StateListener2 sink = ((StateListener2) statusListeners.get( i ) );
            // Each listener runs in its own try block, so one failing listener does not stop the
            // rest.
            try
            {
                sink.onStateChanged( oldStatus, status );
            }
            catch ( Throwable e )
            {
                ErrorReporter.report( e, getClass(), "notify the server status change listeners" );
            }
        }
    }

    @Override
    public ConnectionState getState()
    {
        return status;
    }

    @Override
    public boolean isClosed()
    {
        // Counts the transitional LOGGING_IN and CONNECTING states as closed.
        return status == ConnectionState.LOGGING_IN || status == ConnectionState.CONNECTING;
    }

    @Override
    public boolean isEnabled()
    {
        // Also used by autoReconnect to decide whether an attempt succeeded.
        return status == ConnectionState.LOGGED_IN || status == ConnectionState.CONNECTED || status == ConnectionState.RUNNING;
    }

    @Override
    public void close()
    {
        IsrcLogger.log( "***** STARTING DDF Server *****" );
        // Starts the service rather than stopping it: it registers, which logs in if needed.
        registerToServer();
    }

    @Override
    public void reset()
    {
        IsrcLogger.log( "***** RESTARTING DDF Server *****" );
        // The flag keeps the disconnect events raised by markDirty from starting autoReconnect.
        restartInProgress = true;
        try
        {
            markDirty();
            try
            {
                Thread.sleep( 2000 );
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            close();
        }
        catch ( Exception ex )
        {
            ErrorReporter.report( ex, getClass(), "Exception in: DDF Server API -> restart" );
        }
        // The flag is cleared even when stop or start raised an error.
        restartInProgress = false;
    }

    @Override
    public boolean isDirty()
    {
        return status == ConnectionState.LOGGING_OUT || status == ConnectionState.DISCONNECTING;
    }

    @Override
    public void markDirty()
    {
        IsrcLogger.log( "***** STOPPING DDF Server *****" );
        // Stops the service by dropping registrations and logging out.
        unregisterFromServer();
    }

    @Override
    public void release()
    {
        if ( isReleased2() )
            return;
        try
        {
            dataService.release();
            orderService.release();
            if ( connection != null )
                connection.stop();
            if ( context != null )
                context.release();
            if ( servers != null )
                servers.release();
            // With config cleared, later logins report UNABLE_TO_LOGIN and the account getters
            // return null.
            config = null;
            watchLists = null;
        }
        catch ( Exception e )
        {
            ErrorReporter.report( e, getClass(), "Exception when releasing DDFServerAPI" );
        }
    }

    @Override
    public String getAccountId()
    {
        // The account id is the config's name, which holds the user name.
        if ( hasConfig() )
            return config.getName();
        else
            return null;
    }

    @Override
    public void setAccountName( String accountName )
    {
        if ( hasConfig() )
        {
            config.setName( accountName );
            if ( sessionInfo != null )
                sessionInfo.setUsername( accountName );
        }
    }

    @Override
    public String getAccountName()
    {
        // The account name is the config's description, the value passed as the password at build
        // time.
        if ( hasConfig() )
            return config.getDescription();
        else
            return null;
    }

    @Override
    public void setAccountCode( String accountCode )
    {
        if ( hasConfig() )
        {
            // The account code is stored as the config's description, and also becomes the
            // historical API's password once that API exists.
            config.setDescription( accountCode );
            if ( sessionInfo != null )
                sessionInfo.setPassword( accountCode );
        }
    }

    @Override
    public AdapterOption getOwner()
    {
        if ( hasConfig() )
            return config.getType();
        else
            return null;
    }

    @Override
    public void setOwner( AdapterOption serverType )
    {
        if ( hasConfig() )
            config.setType( serverType );
    }

    @Override
    public AdapterType getPrimaryRecord()
    {
        return AdapterType.IXX;
    }

    @Override
    public String getDisplayName()
    {
        return "ISRC";
    }

    @Override
    public int getCode() { return 7500; }

    @Override
    public MdpDataProvider getLimits()
    {
        // Either accessor may trigger a login through getOrderService or getDataService.
        return getOrderService();
    }

    @Override
    public DataSetAccess getSettings()
    {
        return getDataService();
    }
}
