/*
 * Named request timeouts in milliseconds; openConnection uses LONG_REQUEST as its read timeout.
 */
package CVS.A.stock;

public enum RequestTimeout {

    SHORT_REQUEST(1000),

    LONG_REQUEST(5000);

    private long timeoutMillis;

    private RequestTimeout(long millis) {
        timeoutMillis = millis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
