package CVS.A.logs;

/**
 * How one request to the logs server is sent: as a login request, with the longer reply wait or
 * none, and whether the request and its reply are written to the request log.
 */
class RequestOptions
{
    /** A login request: sent before the connection counts as logged in. */
    boolean authentication = false;

    /** Waits the longer time for the reply (loads, saves and uploads). */
    boolean waitForResponse = false;

    /** Returns once the request is written, without waiting for its reply (logs that need none). */
    boolean skipReply = false;

    /** Writes the request and its reply to the "request_response" log. */
    boolean logResponse = false;
}
