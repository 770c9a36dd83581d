package CVS.chart;

/**
 * Something that can be started and stopped.
 */
interface StartStoppable {
    void start();
    void stop();
}
