/*
 * Holds the user name and password read from ServerAPI at construction and exposes them through
 * getters for hub login requests.
 */
package connection;

import CVS.quotes.ServerAPI;

public class HubConnectionSettings {

    private String username;
    private String password;
    private String serverUrl = "wss://hub.example:9101/qsthub";
    private Boolean secure = false;
    
    public HubConnectionSettings(Boolean isSecure) {
        secure = isSecure;
        // The values are copied once, so later ServerAPI changes need a new instance.
        username = ServerAPI.getInstance().getUserName();
        password = ServerAPI.getInstance().getPassword();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

}
