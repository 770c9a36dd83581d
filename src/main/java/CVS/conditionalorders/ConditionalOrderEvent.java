/*
 * Event type with no members, passed to every ConditionalOrderEventListener callback.
 */
package CVS.conditionalorders;

public interface ConditionalOrderEvent {

}
