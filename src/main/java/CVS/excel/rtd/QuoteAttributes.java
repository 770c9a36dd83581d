/*
 * Holds seventeen numeric values, each in a volatile field whose accessors are synchronized on the
 * instance; all start at zero. Each call reads or writes a single field, so no method changes two
 * fields together. A caller that needs a consistent pair, such as startTime with endTime, can hold
 * the instance monitor around its calls, since every accessor locks that same monitor.
 */
package CVS.excel.rtd;

public class QuoteAttributes {
    /**
     * lastUpdate, lastTrade and lastBook have only setters in this class. Every other field has a
     * getter and a setter.
     */
    private volatile long lastUpdate = 0L;
    private volatile long lastTrade = 0L;
    private volatile long lastBook = 0L;
    private volatile int quality = 0;
    private volatile int decimals = 0;
    private volatile int status = 0;
    private volatile int mode = 0;
    private volatile int count = 0;
    private volatile int level = 0;
    private volatile long deadline = 0L;
    private volatile long expiry = 0L;
    private volatile int phase = 0;
    private volatile int retries = 0;
    private volatile int index = 0;
    private volatile int limit = 0;
    /**
     * The two times are set independently; nothing here enforces an order between them.
     */
    private volatile long startTime = 0L;
    private volatile long endTime = 0L;

    /**
     * A synchronized setter makes its write visible to any thread that later calls a synchronized
     * getter on the same instance.
     */
    public synchronized void setLastUpdate(long l) {
        this.lastUpdate = l;
    }

    public synchronized void setLastTrade(long l) {
        this.lastTrade = l;
    }

    public synchronized void setLastBook(long l) {
        this.lastBook = l;
    }

    public synchronized int getQuality() {
        return this.quality;
    }

    /**
     * Any int is accepted, including negative values; no range is enforced.
     */
    public synchronized void setQuality(int n) {
        this.quality = n;
    }

    public synchronized int getDecimals() {
        return this.decimals;
    }

    public synchronized void setDecimals(int n) {
        this.decimals = n;
    }

    public synchronized int getStatus() {
        return this.status;
    }

    public synchronized void setStatus(int n) {
        this.status = n;
    }

    public synchronized int getMode() {
        return this.mode;
    }

    public synchronized void setMode(int n) {
        this.mode = n;
    }

    public synchronized int getCount() {
        return this.count;
    }

    public synchronized void setCount(int n) {
        this.count = n;
    }

    public synchronized int getLevel() {
        return this.level;
    }

    public synchronized void setLevel(int n) {
        this.level = n;
    }

    public synchronized long getDeadline() {
        return this.deadline;
    }

    public synchronized void setDeadline(long l) {
        this.deadline = l;
    }

    public synchronized long getExpiry() {
        return this.expiry;
    }

    public synchronized void setExpiry(long l) {
        this.expiry = l;
    }

    public synchronized int getPhase() {
        return this.phase;
    }

    public synchronized void setPhase(int n) {
        this.phase = n;
    }

    public synchronized int getRetries() {
        return this.retries;
    }

    public synchronized void setRetries(int n) {
        this.retries = n;
    }

    public synchronized int getIndex() {
        return this.index;
    }

    public synchronized void setIndex(int n) {
        this.index = n;
    }

    public synchronized int getLimit() {
        return this.limit;
    }

    public synchronized void setLimit(int n) {
        this.limit = n;
    }

    public synchronized long getStartTime() {
        return this.startTime;
    }

    public synchronized void setStartTime(long l) {
        this.startTime = l;
    }

    public synchronized long getEndTime() {
        return this.endTime;
    }

    public synchronized void setEndTime(long l) {
        this.endTime = l;
    }
}
