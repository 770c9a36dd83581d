/*
 * Holds login options in a lazily created singleton: whether two-factor login is on (true by
 * default) and which password hash type to use (bcrypt, set by initDefaults). It also builds the
 * two-factor code request URL and tells whether this is a development or test build of the Eclipse
 * build type. Nothing here reads or writes a file, so values last only as long as the instance.
 */
package CVS.settings;

import CVS.BuildType;
import CVS.ProductConfig;
import CVS.auth3.PasswordHashType;
import CVS.util.ErrorReporter;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginSettings
{
    private static volatile LoginSettings instance = null;

    public static LoginSettings getInstance() {
        if (instance == null) {
            synchronized (LoginSettings.class) {
                if (instance == null) {
                    instance = new LoginSettings();
                }
            }
        }
        return instance;
    }

    private boolean twoFactorEnabled = true;
    private PasswordHashType passwordMode;

    private LoginSettings()
    {
        initDefaults();
    }

    public boolean isTwoFactorEnabled()
    {
        return twoFactorEnabled;
    }

    public void setTwoFactorEnabled(boolean twoFactorEnabled)
    {
        this.twoFactorEnabled = twoFactorEnabled;
    }

    /**
     * The broker id is lowercased into the path and the username is URL-encoded as UTF-8;
     * String.valueOf turns a null username into the text "null". A null brokerId throws, which is
     * reported, and the method then returns null.
     */
    public URL getTwoFactorRequestUrl(String brokerId, String username) {
        URL url = null;
        try {
            String addressString =
                    "https://accounts.example/subscriptions/"+brokerId.toLowerCase()+"/sendcode?username="
                            + URLEncoder.encode(String.valueOf(username), StandardCharsets.UTF_8);

            url = new URL(addressString);
            System.err.println(url);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Login - 2FA email request url");
        }
        return url;
    }

    public boolean isEclipseBuild()
    {
        // True only when both hold: a development or test build, and the Eclipse build type.
        if (ProductConfig.isDevelOrTest()){
            if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) {
                return true;
            }
        }
        return false;
    }

    private void initDefaults()
    {
        passwordMode = PasswordHashType.BCRYPTED;
    }

    public PasswordHashType getPasswordMode()
    {
        return passwordMode;
    }

    public void setPasswordMode(PasswordHashType passwordMode)
    {
        this.passwordMode = passwordMode;
    }
}
