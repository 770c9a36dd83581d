// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Receives the log lines of an algo. */
public interface ITradingLogger {
    void log(String message);
}
