package CVS.quotes.ui;

/**
 * Entry that RepaintScheduler flushes once its timestamp is over 2000 ms old.
 */
interface TimestampedTask  {
     long     getTimestamp ();
     void     flush();
}
