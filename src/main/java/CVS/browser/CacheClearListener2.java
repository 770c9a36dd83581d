/*
 * Receives the panel's clear requests, with a separate callback for pages and for cookies.
 */
package CVS.browser;

public interface CacheClearListener2
{
	public void onClearPages();
	public void onClearCookies();
}
