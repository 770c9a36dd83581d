package CVS.util;

// holds the state of a timestamp representation
class TimestampCache {
    /**
     * Whole seconds of text; guarded by the lock Timestamps holds on this object.
     */
    long second;
    String text;
}
