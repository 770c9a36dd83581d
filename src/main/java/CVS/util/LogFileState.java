package CVS.util;

import java.util.Objects;

/**
 * Rotation counters for one log name, owned by LogManager. The manager sets the fields right after
 * construction; the owner is only checked for null.
 */
class LogFileState {

    /*
    * Total number of bytes written to currently open
    * log file. Updated regularly.
    */
    long bytesWritten;

    /*
    * Last time this log category was checked for threshold crossover.
    */
    long lastCheckTime;

    /*
    * index of the current file, starting at 0.  Each threshold
    * cross-over increases this value by 1.
     */
    long fileIndex;

    

    LogFileState(LogManager owner) {
        super();
        Objects.requireNonNull (owner);

    }

}
