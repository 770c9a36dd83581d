/*
 * TickThread calls onTick, then sleeps 50 ms; TickForwarder's onTick auto-scrolls the tabs.
 */
package CVS.tabs;

interface Ticker
{
	void onTick();
}
