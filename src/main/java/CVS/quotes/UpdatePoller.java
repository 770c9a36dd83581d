package CVS.quotes;

/**
 * Takes the equity quote updates in place of the provider's update buffer; while one is set, the
 * provider buffers nothing.
 */
interface UpdatePoller {
}
