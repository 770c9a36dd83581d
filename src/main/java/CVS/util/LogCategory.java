package CVS.util;

/**
* A log category with its valid log names.
*/
public class LogCategory {


    /**
     * Log of GUI events and errors.
     */
    public static final LogCategory GUI = new LogCategory("GUI", new String[] { "errors", // exceptions
        "events",}                                                                                      // application status
    );

    /**
     * Activity log of the logs server.
     */
    public static final LogCategory LOGS_SERVER = new LogCategory("LOGS_SERVER", new String[] { "request_response", // general
        "errors", // exceptions
        "events"}                                                                                    // application status
    );

    /**
    * Activity log of the CBox service.
    */

    public static final LogCategory CBOX = new LogCategory("CBOX", new String[] { "request_response", // general
        "online_quotes", // snapshot & realtime quotes
        "read", // general read
        "write", // general write
        "errors", // exceptions
        "events"}                                                                                                // application status
    );

    /**
     * Activity log of the Chat service.
     */

    public static final LogCategory CHAT = new LogCategory("CHAT", new String[] { "request_response", // general
        "online_quotes", // snapshot & realtime quotes
        "read", // general read
        "write", // general write
        "errors", // exceptions
        "events"}                                                                                                // application status
    );

    /**
     * Activity log of the ILine service.
     */

    public static final LogCategory ILINE = new LogCategory("ILINE", new String[] { "request_response", // general
        "online_quotes", // snapshot & realtime quotes
        "read", // general read
        "write", // general write
        "errors", // exceptions
        "events"}                                                                                                // application status
    );

    /**
     * Activity log of the Order Entry service.
     */

    public static final LogCategory OE = new LogCategory("OE", new String[] { "order_entry",  // XML order messages
        "CQG_enablements_service"}                                                       // enablements log
    );

    /**
    * Activity log of the Stocks Tab service.
    */

    public static final LogCategory STOCKS = new LogCategory("STOCKS", new String[] { "request_response", // general
        "online_quotes", "read", "write", "errors", "events"}
    );

    /**
    * Activity log of DOM (Depth Of Market)
    */

    public static final LogCategory DOM = new LogCategory("DOM", new String[] { "request_response", // general
        "online_quotes", "read", "write", "errors", "events"}
    );

    /**
    * Activity log of Messages Console
    */

    public static final LogCategory CONSOLE = new LogCategory("CONSOLE", new String[] { "request_response", // general
        "online_quotes", "read", "write", "errors", "events"}
    );


    /**
     * Used in file names as <name>_<logName>, for example CBOX_read_000.log, so changing this
     * string renames the files.
     */
    private String name;
    /**
     * The valid log names. LogManager opens and closes only these names, and shutdown closes every
     * one of them. The same name, such as errors, may appear in several categories.
     */
    private String[] categories;

    public LogCategory(String name, String[] categories) {
        this.name = name;
        // The array is stored, not copied, so later changes to it change which names are valid.
        this.categories = categories;
    }

    /*
    * @return The name of this category; GUI, DOM, CBOX etc.
    */
    public String toString() {
        // LogManager builds file paths by appending the category, which calls this.
        return name;
    }

    /*
    * @return All of the valid categories for this log.
    */
    public String[] getCategories() {
        // Returns the stored array itself, so callers can modify it.
        return categories;
    }

}
