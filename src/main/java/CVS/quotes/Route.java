/*
 * Read-only description of a connection between two endpoints, with a label. The secure and
 * enabled flags are boxed Booleans, so they may be null and callers must check them before
 * unboxing.
 */
package CVS.quotes;

public class Route {

    private Endpoint source;

    private Endpoint target;

    private Boolean secure;

    private Boolean enabled;

    private String label;

    public Route(Endpoint source, Endpoint target, Boolean secure, Boolean enabled, String label) {
        this.source = source;
        this.target = target;
        this.secure = secure;
        this.enabled = enabled;
        this.label = label;
    }

    public Endpoint getSource() {
        return source;
    }

    public Endpoint getTarget() {
        return target;
    }

    public Boolean getSecure() {
        return secure;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }
}
