/*
 * Selects how DisclaimerPanel arranges its two sections: stacked or side by side.
 */
package CVS.q.u.orderpreview.disclaimer;

public enum LayoutOrientation {
    HORIZONTAL,
    VERTICAL
}
