/*
 * Three scroll phases: idle, scrolling and finalizing.
 */
package CVS.ladder.view2;

enum ScrollState {
    IDLE,
    SCROLLING,
    FINALIZING
}
