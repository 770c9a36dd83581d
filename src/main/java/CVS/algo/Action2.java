/*
 * Declares one no-argument run step, the unit of work queues execute.
 */
package CVS.algo;

public interface Action2 {

    void run();
}
