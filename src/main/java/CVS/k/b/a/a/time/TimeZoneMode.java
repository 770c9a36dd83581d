package CVS.k.b.a.a.time;

/**
 * This enumeration specifies which time zone to use for the heartbeat display
 */
enum TimeZoneMode
{
    /**
     * GMT is the default. LOCAL is chosen only by the argument "LOCAL".
     */
    GMT,
    LOCAL
}
