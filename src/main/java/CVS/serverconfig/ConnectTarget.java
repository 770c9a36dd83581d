/*
 * Names which of an entry's two hosts is tried first, or random.
 */
package CVS.serverconfig;

public enum ConnectTarget {
    PRIMARY,
    ALTERNATE,
    RANDOM
}
