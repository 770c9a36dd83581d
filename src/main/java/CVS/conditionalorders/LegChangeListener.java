package CVS.conditionalorders;

/**
 * Owner of OrderKey entries: OrderKey only requires it to be present. Marker interface.
 */
interface LegChangeListener {
}
