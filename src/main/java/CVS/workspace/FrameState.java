/*
 * Three window display states: normal, iconized or maximized.
 */
package CVS.workspace;

enum FrameState{
    NORMAL, ICONIZED, MAXIMUM
}
