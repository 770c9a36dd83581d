/*
 * Holds one cached alarm reading, either text or a timestamp depending on the constructor used;
 * the other field stays null or 0.
 */
package CVS.alarms;

class AlarmValue {
    private String text;
    private long timestamp;

    public AlarmValue(long timestamp) {
        this.timestamp = timestamp;
    }

    public AlarmValue(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
