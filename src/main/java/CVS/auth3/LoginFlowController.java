/*
 * Keeps the process-wide choice of login version and environment, saves it in
 * settings/config_login.xml, and requests the login frame again when it changes. Versions V1 and
 * V2 count as legacy login and the rest as Keycloak; the mode wanted for an environment comes from
 * AuthSettings for PROD and from AuthConfig otherwise, and reset realigns the version with it.
 * Login errors are mapped by message prefix to a LoginErrorAction, and handleError either bumps
 * the callback port or switches version, then queues a restart. Every change is written to
 * LoginLog.
 */
package CVS.auth3;

import CVS.OperatingSystem;
import CVS.auth2.AuthError;
import CVS.auth2.LocalPortRange;
import CVS.util.FileUtils;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

public class LoginFlowController {
    /**
     * Created eagerly; the field initializers below run before the constructor's reset, so V2 and
     * PROD remain when no config file gives other values.
     */
    private static LoginFlowController instance = new LoginFlowController();
    private LoginVersion version = LoginVersion.V2;
    private Environment environment = Environment.PROD;

    public static LoginFlowController getInstance() {
        return instance;
    }

    private LoginFlowController() {
        this.reset();
    }

    public LoginVersion getVersion() {
        return this.version;
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    public void setEnvironment(Environment env) {
        // Acts when the environment changes or when that environment's configured mode disagrees
        // with the current version, so calling it with the current environment can still switch
        // version. Example: PROD, version V2, AuthSettings mode KEYCLOAK on a non-Mac system gives
        // V4.
        AuthMode currentAuth = this.authForVersion(this.version);
        AuthMode targetAuth = this.resolveAuthForEnv(env);
        if (this.environment != env || targetAuth != currentAuth) {
            this.environment = env;
            AuthMode newAuth = this.resolveAuthForEnv(env);
            this.version = this.versionForAuth(newAuth);
            LoginLog.getInstance().log("LFC - update to: " + this.environment + "[" + newAuth + "], version: " + this.version);
            // The new state is saved before the restart task is queued.
            this.saveConfig();
            SwingUtils.invokeLater(new RestartOnEnvChangeTask(this));
        }
    }

    /**
     * Unlike setEnvironment, this does not check the version against the environment's mode; the
     * next reset may replace it.
     */
    public void setVersion(LoginVersion ver) {
        if (this.version != ver) {
            this.version = ver;
            LoginLog.getInstance().log("LFC - update to version: " + ver);
            this.saveConfig();
            SwingUtils.invokeLater(new RestartOnVersionChangeTask(this));
        }
    }

    private void saveConfig() {
        XmlFile cfgFile = new XmlFile("settings" + FileUtils.SEPARATOR + "config_login.xml");
        XmlNode root = new XmlNode("config");
        // Versions are written as their constant names and environments in lower case; loadConfig
        // matches these exact strings.
        switch (this.version) {
            case V1: {
                root.setAttribute("version", "V1");
                break;
            }
            case V2: {
                root.setAttribute("version", "V2");
                break;
            }
            case V3: {
                root.setAttribute("version", "V3");
                break;
            }
            case V4: {
                root.setAttribute("version", "V4");
                break;
            }
            case V5: {
                root.setAttribute("version", "V5");
            }
        }
        switch (this.environment) {
            case PROD: {
                root.setAttribute("env", "prod");
                break;
            }
            case UAT: {
                root.setAttribute("env", "uat");
            }
        }
        cfgFile.saveWithRetry(root, true);
        LoginLog.getInstance().log("LFC - save to config, version: " + this.version + ", env: " + this.environment);
    }

    private void loadConfig() {
        XmlFile cfgFile = new XmlFile("settings" + FileUtils.SEPARATOR + "config_login.xml");
        XmlNode root = cfgFile.load();
        // When load returns null both fields keep their values; unknown version or env strings
        // also leave the matching field unchanged.
        if (root != null) {
            String ver = root.getAttribute("version");
            if (ver != null) {
                if (ver.equals("V1")) {
                    this.version = LoginVersion.V1;
                } else if (ver.equals("V2")) {
                    this.version = LoginVersion.V2;
                } else if (ver.equals("V3")) {
                    this.version = LoginVersion.V3;
                } else if (ver.equals("V4")) {
                    this.version = LoginVersion.V4;
                } else if (ver.equals("V5")) {
                    this.version = LoginVersion.V5;
                }
            }
            String env = root.getAttribute("env");
            if (env != null) {
                if (env.equals("prod")) {
                    this.environment = Environment.PROD;
                } else if (env.equals("uat")) {
                    this.environment = Environment.UAT;
                }
            }
            // Releases the parsed tree once both attributes are read.
            root.release();
            LoginLog.getInstance().log("LFC - load from config, version: " + this.version + ", env: " + this.environment);
        }
    }

    /**
     * Picks an action from the error text: a busy callback address bumps the port, unless already
     * on V5 where it falls back to legacy; a busy browser user data directory switches to the OS
     * browser (V5); any other error falls back to legacy. Matching is by exact prefix, so a change
     * in the error text changes the outcome.
     */
    public void onLoginError(AuthError error) {
        LoginErrorAction action = LoginErrorAction.DO_NOTHING;
        if (error.toString().startsWith("KC auth - Address already in use")) {
            action = this.version == LoginVersion.V5 ? LoginErrorAction.FALLBACK_TO_LEGACY : LoginErrorAction.CHANGE_CALLBACK_PORT;
        } else if (error.toString().startsWith("KC auth - The user data directory is already in use")) {
            action = LoginErrorAction.FALLBACK_TO_OS_BROWSER;
        } else {
            action = LoginErrorAction.FALLBACK_TO_LEGACY;
        }
        this.handleError(action, error);
    }

    private void handleError(LoginErrorAction action, AuthError error) {
        // The error is logged even for DO_NOTHING.
        LoginLog.getInstance().log("LFC - error: \"" + error + "\" in " + this.environment + ", version: " + this.version);
        if (action == LoginErrorAction.DO_NOTHING) {
            return;
        }
        if (action == LoginErrorAction.CHANGE_CALLBACK_PORT) {
            // PROD keeps its callback port in AuthSettings and other environments in AuthConfig;
            // both branches apply the same rules.
            if (this.environment == Environment.PROD) {
                AuthSettings settings = AuthSettings.getInstance();
                int port = settings.getCallbackPort();
                // A port of 0 falls back to legacy instead; the recursive call logs the error
                // again and queues its own restart, so this call returns to avoid a second one.
                if (port == 0) {
                    this.handleError(LoginErrorAction.FALLBACK_TO_LEGACY, error);
                    return;
                }
                // Example: port 8000 becomes 8001 and is stored if LocalPortRange accepts it;
                // otherwise the flow switches to the OS browser, which sets V5.
                if (!new LocalPortRange().isPortInRange(++port)) {
                    this.handleError(LoginErrorAction.FALLBACK_TO_OS_BROWSER, error);
                    return;
                }
                // Only the port changes here; the version stays, and the restart queued below
                // retries with the new port.
                settings.setCallbackPort(port);
                LoginLog.getInstance().log("LFC - do change KC callback port to: " + port);
            } else {
                AuthConfig config = AuthConfig.getInstance();
                int port = config.getCallbackPort();
                if (port == 0) {
                    this.handleError(LoginErrorAction.FALLBACK_TO_LEGACY, error);
                    return;
                }
                if (!new LocalPortRange().isPortInRange(++port)) {
                    this.handleError(LoginErrorAction.FALLBACK_TO_OS_BROWSER, error);
                    return;
                }
                config.setCallbackPort(port);
                LoginLog.getInstance().log("LFC - do change KC callback port to: " + port);
            }
        } else if (action == LoginErrorAction.FALLBACK_TO_LEGACY) {
            // Fallbacks change the version in memory only; saveConfig is not called, so the reset
            // run by onLoggedOut reloads the saved version.
            this.version = this.versionForAuth(AuthMode.LEGACY);
            LoginLog.getInstance().log("LFC - do fallback to Legacy, version: " + this.version);
        } else if (action == LoginErrorAction.FALLBACK_TO_OS_BROWSER) {
            this.version = LoginVersion.V5;
            LoginLog.getInstance().log("LFC - do fallback to OS browser, version: " + this.version);
        }
        // Reached by every non-DO_NOTHING path that did not recurse, so each handled error queues
        // exactly one restart.
        SwingUtils.invokeLater(new RestartOnFallbackTask(this));
    }

    public void enableLogging() {
        LoginLog.getInstance().enable();
    }

    public void onLoggedIn() {
        // LoginLog.disable also emits any entries still queued before turning logging off.
        LoginLog.getInstance().disable();
    }

    public void onLoggedOut() {
        this.reset();
    }

    /**
     * Runs at construction and after logout: rereads the file, then replaces the version when its
     * mode differs from the one the environment asks for. Example: saved V4 in UAT with AuthConfig
     * mode LEGACY becomes V2.
     */
    public void reset() {
        this.loadConfig();
        AuthMode current = this.resolveAuthForEnv(this.environment);
        if (current != this.authForVersion(this.version)) {
            this.version = this.versionForAuth(current);
        }
        LoginLog.getInstance().log("LFC - init to: " + this.environment + "[" + current + "], version: " + this.version);
    }

    private AuthMode resolveAuthForEnv(Environment env) {
        AuthMode mode = null;
        mode = env == Environment.PROD ? AuthSettings.getInstance().getMode() : AuthConfig.getInstance().getAuthMode();
        return mode;
    }

    private AuthMode authForVersion(LoginVersion ver) {
        // V1 and V2 are legacy; any other version counts as KEYCLOAK.
        return ver == LoginVersion.V1 || ver == LoginVersion.V2 ? AuthMode.LEGACY : AuthMode.KEYCLOAK;
    }

    private LoginVersion versionForAuth(AuthMode mode) {
        // LEGACY maps to V2 and KEYCLOAK to V5 on a Mac or V4 elsewhere, so V1 and V3 are reached
        // only from the config file or setVersion.
        switch (mode) {
            case LEGACY: {
                return LoginVersion.V2;
            }
            case KEYCLOAK: {
                return OperatingSystem.detect() == OperatingSystem.MAC ? LoginVersion.V5 : LoginVersion.V4;
            }
        }
        // Reached only when the switch has no case for the mode.
        return LoginVersion.V2;
    }
}
