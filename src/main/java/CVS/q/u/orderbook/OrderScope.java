/*
 * The two scopes an OrderRecord can carry: orders or contingencies.
 */
package CVS.q.u.orderbook;

public enum OrderScope {
    ORDERS,
    CONTINGENCIES
}
