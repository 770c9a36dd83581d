package CVS.uds.ui;

/**
 * Receives the ticks of a ForwardingTask.
 */
interface DrawerListener {

    void onTick();
}
