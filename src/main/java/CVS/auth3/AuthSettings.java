/*
 * A process-wide singleton that works out the settings in effect. Each value is taken from the
 * user config and falls back to the base config when the user value is null or empty. The callback
 * text is parsed into an int port. The auth mode is copied from UserConfig; while it is null, the
 * first getMode call asks the remote switch and otherwise settles on LEGACY. reload runs in the
 * private constructor and can be called again to re-read both configs.
 */
package CVS.auth3;

public class AuthSettings {

    // instance
    private volatile static AuthSettings instance = null;

    // remote
    private String host;
    private String realm;
    private String protocol;
    private String scope;
    private String clientId;
    private String clientSecret;

    // local
    private int callbackPort;

    // state
    private AuthMode mode;

    //-------------
    // instance
    //-------------
    public static AuthSettings getInstance() {
        // Double-checked locking on a volatile field, so racing first callers still build only one
        // instance and all of them see it fully constructed.
        if (instance == null) {
            synchronized (AuthSettings.class) {
                if (instance == null) {
                    instance = new AuthSettings();
                }
            }
        }
        return instance;
    }

    //-------------
    // constructor
    //-------------
    private AuthSettings() {
        reload();
    }

    //-------------
    // mode
    //-------------
    public AuthMode getMode() {
        AuthMode mode = this.mode;
        synchronized (this) {
            // Resolution runs under the lock and stores its result, so concurrent callers do not
            // each start a remote lookup. Once a mode is set, later calls return it without any
            // network work.
            mode = resolveMode(this.mode);
            this.mode = mode;
        }
        return mode;
    }

    //---------------
    // remote
    //---------------
    public String getHost() {
        return host;
    }

    public String getRealm() {
        return realm;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getScope() {
        return scope;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    //---------------
    // local
    //---------------
    public int getCallbackPort() {
        return callbackPort;
    }

    //---------------
    // reload
    //---------------
    public void reload() {

        // config base and user
        AuthConfig2 base = BaseConfig.getInstance().getConfig();
        AuthConfig2 user = UserConfig.getInstance().getConfig();

        // client id
        this.clientId = user.getClientId();
        // The same user-then-base fallback repeats for every remote field; an empty user string
        // counts as unset, just like null.
        if(this.clientId == null || this.clientId.isEmpty()) this.clientId = base.getClientId();

        // protocol
        this.protocol = user.getProtocol();
        if(this.protocol == null || this.protocol.isEmpty()) this.protocol = base.getProtocol();

        // realm
        this.realm = user.getRealm();
        if(this.realm == null || this.realm.isEmpty()) this.realm = base.getRealm();

        // scope
        this.scope = user.getScope();
        if(this.scope == null || this.scope.isEmpty()) this.scope = base.getScope();

        // client secret
        this.clientSecret = user.getClientSecret();
        if(this.clientSecret == null || this.clientSecret.isEmpty()) this.clientSecret = base.getClientSecret();

        // host
        this.host = user.getHost();
        if(this.host == null || this.host.isEmpty()) this.host = base.getHost();

        // callback
        String callback = user.getCallback();
        if(callback == null || callback.isEmpty()) callback = base.getCallback();
        // If both values are empty, callbackPort keeps its previous value, which is 0 on the first
        // load. Example: user "" and base "8080" gives 8080. Non-digit text makes parseInt throw
        // out of reload.
        if(callback != null && !callback.isEmpty()) this.callbackPort = Integer.parseInt(callback);

        // mode
        synchronized (this) {
            // A null user mode here means the next getMode call asks the remote switch again.
            this.mode = UserConfig.getInstance().getMode();
        }
    }

    //-------------------
    // callback port
    //-------------------
    public void setCallbackPort(int port) {
        // The port set here lasts only until the next reload parses the config values again.
        this.callbackPort = port;
    }

    //---------------
    // user dirty
    //---------------
    public boolean isUserConfigDirty() {
        if(UserConfig.getInstance().isConfigDirty()) return true;
        return false;
    }

    //-------------
    // auth mode
    //-------------
    private AuthMode resolveMode(AuthMode mode) {

        // check mode
        if(mode == null) {

            // fetch remote mode
            RemoteAuthController remote = new RemoteAuthController();
            // getMode blocks until the controller's background work marks it ready, or for about
            // five seconds. The controller is released right after the call.
            mode = remote.getMode();
            remote.release();

            // log
            if(mode == null) LoginLog.getInstance().log("PROD - auth remote switch inaccessible");
            else LoginLog.getInstance().log("PROD - auth remote switched to: " + LoginLog.getInstance().authName(mode));
        }

        // check mode
        if(mode == null) {
            // LEGACY is the final fallback when neither the user config nor the remote switch
            // gives a mode.
            mode = AuthMode.LEGACY;
            LoginLog.getInstance().log("PROD - auth defaulted to: " + LoginLog.getInstance().authName(mode));
        }

        // return
        return mode;
    }

}
