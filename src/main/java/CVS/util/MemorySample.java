package CVS.util;

import java.util.Objects;

/**
 * One memory sample of a MemoryMonitor: date, time, used and available megabytes, written as one
 * tab-separated line of its csv file.
 */
class MemorySample {

    final MemoryMonitor owner;
    final String date;
    final String time;
    final String usedMb;
    final String availMb;

    MemorySample(MemoryMonitor owner, String date, String time, String usedMb, String availMb) {
        this.owner = Objects.requireNonNull(owner);
        this.date = date;
        this.time = time;
        this.usedMb = usedMb;
        this.availMb = availMb;
    }

    void appendTo(StringBuffer sb) {
        sb.append(date).append('\t').append(time).append('\t').append(usedMb).append('\t').append(availMb);
    }
}
