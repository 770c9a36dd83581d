/*
 * Holds one trading suspension as three times of day: when trading stops, an optional preopen
 * time, and when it resumes. The fields are set only by the constructor, and toString renders them
 * as text.
 */
package CVS.schedule;

import CVS.util.StringBuilderPool;

/**
 * An immutable object to hold trading hours information for a suspension period.
 */
public class SuspensionPeriod {

    private TimeOfDay suspend;
    private TimeOfDay preopen;
    private TimeOfDay resume;

    public SuspensionPeriod(TimeOfDay suspend, TimeOfDay preopen, TimeOfDay resume) {
        this.suspend = suspend;
        this.preopen = preopen;
        this.resume = resume;
    }

    public TimeOfDay getSuspend() {
        return suspend;
    }

    public TimeOfDay getPreopen() {
        return preopen;
    }

    public TimeOfDay getResume() {
        return resume;
    }

    @Override
    public String toString() {
        StringBuilder buffer = StringBuilderPool.borrow();
        buffer.append("[");
        buffer.append(suspend);
        buffer.append(" - ");
        // A null preopen is left out, so the text reads [12:00 - 13:30] rather than [12:00 -
        // (12:55) 13:30].
        if (preopen != null) {
            buffer.append("(");
            buffer.append(preopen);
            buffer.append(") ");
        }
        buffer.append(resume);
        buffer.append("]");
        String ret = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return ret;
    }
}
