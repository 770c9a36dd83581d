package CVS.net;

import java.util.Hashtable;

/**
 * Directory of the servers the application knows by name ("primary", ...). Nothing in this build
 * registers one, so every lookup finds none.
 */
public class ServerDirectory {

    private static final ServerDirectory instance = new ServerDirectory();

    /** server name to server */
    private final Hashtable servers = new Hashtable();

    public static ServerDirectory getInstance() {
        return instance;
    }

    /**
     * The server registered under the name, or null when there is none.
     */
    public Object getServer(String name) {
        return (name == null) ? null : servers.get(name);
    }
}
