/*
 * Callback for a changed scroll offset, with the page length.
 */
package app.chart.pad;

public interface ScrollListener
{
	void onOffsetChanged(int offset, int pageLen);
}
