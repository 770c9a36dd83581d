package CVS.order.entry3;

/**
 * This class is a simple data structure used to hold data about assertions
 * generated in the application
 */
 class AssertEntry {

    /** The error message for the assertion */
    String message;

    /** The details of the assertion (a full stack trace) */
    String details;

    /** The source class of the assertion */
    Class source;

    /** The cached text to display in the assertion list */
    String cachedText = null;

    /**
     * Returns text that represents the <code>AssertEntry</code> in the
     * <code>AssertWindow</code>. If the source is not <code>null</code>, the
     * source is used to prefix the message otherwise the entries message is
     * used. Note that the text is cached.
     *
     * @return The message for the <code>AssertEntry</code> as a string
     */
    @Override
    public String toString() {
        // The text is built on the first call and kept. Later changes to source or message do not
        // show in the list, which calls toString for each row.
        if (cachedText == null) {
            if (source != null) {
                cachedText = "[" + source + "]: " + message;
            }
            else {
                cachedText = message;
            }
        }
        return cachedText;
    }

}
