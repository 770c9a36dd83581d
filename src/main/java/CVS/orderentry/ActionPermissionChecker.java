/*
 * Decides whether an order action may be applied to a given target object.
 */
package CVS.orderentry;

public interface ActionPermissionChecker {
    boolean isPermitted(OrderAction action, Object target);
}
