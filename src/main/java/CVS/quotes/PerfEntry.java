/*
 * Holds one slow update with its start and end times in milliseconds, queued by PerfLog.record and
 * read back when the log is flushed.
 */
package CVS.quotes;

import CVS.xml.XmlNode;

import java.util.Objects;

class PerfEntry {

    private XmlNode update;
    long start;
    private long end;

    public PerfEntry(PerfLog owner, XmlNode update, long start, long end) {
        // The owner is only checked for null and is not stored.
        Objects.requireNonNull(owner);
        this.update = update;
        this.start = start;
        this.end = end;
    }

    public XmlNode getUpdate() {
        return update;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

}
