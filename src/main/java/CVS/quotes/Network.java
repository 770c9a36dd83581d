/*
 * Lists the supported market data networks, each with a short name, vendor label, library name and
 * its connection points. toString gives the short name, and fromName maps a short name back to its
 * constant.
 */
package CVS.quotes;

public enum Network {

    /**
     * Each row pairs a key with a display name, and the trailing argument is one of the listed
     * keys.
     */
    CXX("CXX", "CQG", "mdp_cqg", new ConnectionPoints(new String[][]{
            {"live", "Live"},
            {"demo", "Demo"}
    }, "demo")),

    RXX("RXX", "RTM", "mdp_rtm", new ConnectionPoints(new String[][]{
            {"galrivel_01", "Galrivel 01"},
            {"galrivel_paper_trading", "Galrivel Paper Trading"},
            {"galrivel_sim", "Galrivel UAT Sim"},
            {"galrivel_zen_fire", "Zen-Fire"}
    }, "galrivel_sim"));

    private String name;
    private String vendor;
    private String libraryName;
    private ConnectionPoints endpoints;

    Network(String name, String vendor, String libraryName, ConnectionPoints endpoints) {
        this.name = name;
        this.vendor = vendor;
        this.libraryName = libraryName;
        this.endpoints = endpoints;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public ConnectionPoints getEndpoints() {
        return endpoints;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Linear, case-sensitive match on the short name; an unknown name or null returns null, since
     * equals(null) is false.
     */
    public static Network fromName(String networkName) {
        Network[] list = values();
        for (int index = 0; index < list.length; index++) {
            if (list[index].getName().equals(networkName))
                return list[index];
        }
        return null;
    }

}
