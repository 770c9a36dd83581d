/*
 * Read-only window [start, end) over a DoubleList with positions counted from start; reads past
 * end, or that throw, give NaN. release drops the source and sets both bounds to -1, so size
 * becomes 0.
 */
package CVS.collections;

import CVS.LifecycleObject;

public class DoubleSlice extends LifecycleObject {

    private DoubleList source;
    private int start;
    private int end;

    protected DoubleSlice(DoubleList source) {
        this(source, 0, source.size());
    }

    protected DoubleSlice(DoubleList source, int start, int end) {
        this.source = source;
        this.start = start;
        this.end = end;
        // An end before start is raised to start, so size is never negative.
        if (this.end < start) {
            this.end = start;
        }
    }

    @Override
    protected void release() {

        source = null;
        start = -1;
        end = -1;
    }

    public int size() {
        return end - start;
    }

    public double get(int i) {

        if ((start + i) >= end) {
            return Double.NaN;
        }

        double result = Double.NaN;

        // Any Throwable from the source is swallowed and NaN is returned instead.
        try {
            result = source.get(start + i);
        } catch (Throwable ignored) {
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());

        builder.append(":[");

        for (int i = 0; i < size(); i++) {
            builder.append(get(i));
            if (i < size() - 1) {
                builder.append(", ");
            }
        }

        builder.append(']');

        return builder.toString();
    }

    public Object getSource() {
        return source;
    }
}
