/*
 * Callbacks QelServer runs when a symbol's topic is first subscribed and when its last reference
 * is released.
 */
package CVS.k.server;

public interface SubscriptionListener 
{
	void onSubscribe(String symbol);
	void onUnsubscribe(String symbol);	
}
