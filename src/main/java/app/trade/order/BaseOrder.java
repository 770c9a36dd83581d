/*
 * Abstract root of OrderSpec that implements nothing itself and leaves getId to subclasses.
 */
package app.trade.order;

public abstract class BaseOrder implements OrderSpec {
    @Override
    public abstract int getId();
}
