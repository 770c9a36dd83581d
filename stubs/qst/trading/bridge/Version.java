// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** The version of this bridge; an algo recorded against another version is refused. */
public class Version {
    private static final String VALUE = "1.0";

    public String value() {
        return VALUE;
    }
}
