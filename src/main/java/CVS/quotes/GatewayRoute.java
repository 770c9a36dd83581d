/*
 * Holds one gateway connection choice: the network, endpoint type, host, display label and
 * adapter. Host and label have setters; the adapter changes only through resolveAdapter.
 */
package CVS.quotes;

public class GatewayRoute {

    private Network network;
    private ConfigType endpoint;
    private String host;
    private String label;
    private Adapter adapter;

    public GatewayRoute(Network network, ConfigType endpoint, String host, String label, Adapter adapter) {
        this.network = network;
        this.endpoint = endpoint;
        this.host = host;
        this.label = label;
        this.adapter = adapter;
    }

    public ConfigType getEndpoint() {
        return endpoint;
    }

    public Network getNetwork() {
        return network;
    }

    public String getHost() {
        return host;
    }

    public String getLabel() {
        return label;
    }

    public void setHost(String hostName) {
        host = hostName;
    }

    public void setLabel(String displayLabel) {
        label = displayLabel;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Looks up an adapter with the saved adapter's name among the network's connection points,
     * falling back to the last point when no name matches. savedAdapter must not be null.
     */
    public void resolveAdapter(Adapter savedAdapter) {
        ConnectionPoints list = network.getEndpoints();
        Adapter nextAdapter = list.findPoint(savedAdapter.getName());
        if (nextAdapter == null)
            nextAdapter = list.getLastPoint();
        adapter = nextAdapter;
    }

}
