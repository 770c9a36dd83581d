package CVS;

import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.quotes.LoginResult;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerConfig2;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import standin.server.StandInServer;

/**
 * For the tests: the stand-in server on a free port of this machine, and the program started by
 * CVS.Main (console build, no window) in a working folder of its own, pointed at the stand-in.
 * The server settings are read once per process, so each test class runs in a JVM of its own (pom).
 */
public final class ProgramOnStandIn {

    public static StandInServer server;

    private ProgramOnStandIn() {
    }

    public static void start(Path workingFolder) throws Exception {
        server = new StandInServer("stubs/standin/server/standin-data.xml");
        server.start(0);
        // the sessions as on a Wednesday at 10:00 in Chicago, when each of the data file's trades, whatever the hour
        server.setSessionClock(Clock.fixed(Instant.parse("2027-01-06T16:00:00Z"), ZoneOffset.UTC));
        Main.main(new String[] {"-console", "-workingFolder=" + workingFolder, "-dontRedirectERR", "-dontRedirectOUT"});
        // set through the server settings, as the login's UAT override does
        ServerConfig2 hostConfig = ServerAPI.getInstance().getHostConfig();
        hostConfig.setPrimary("localhost", server.getPort());
        hostConfig.setAlternate("localhost", server.getPort());
    }

    /** As CVSApplication.login builds them from the login frame: firm, user and the password's MD5 hash. */
    public static AuthConfig credentials(String user, String password) {
        String hash = PasswordManager.getInstance().encryptPassword(password, user, PasswordHashType.MD5CRYPTED);
        return new AuthConfig(HashScheme.MD5CRYPTED, "CVS", user, hash, null);
    }

    /** Connects and logs in as demo / demo123. */
    public static LoginResult login() {
        ServerAPI api = ServerAPI.getInstance();
        if (!api.loginWithCurrentCredentials()) {
            throw new IllegalStateException("no connection to the stand-in");
        }
        return api.login(credentials("demo", "demo123"), null);
    }

    public static void stop() throws Exception {
        ServerAPI api = ServerAPI.getInstance();
        api.logout();
        api.disconnect();
        server.stop();
    }
}
