package CVS.quotes.monitor;

/**
 * Supplies the frame ID and page title that together identify a page.
 */
public interface PageIdentifier
{
	/**
	 * Returns the ID of the frame that
	 * contains this page
	 *
	 * @return frame ID
	 */
	public String getContentPaneId();

	/**
	 * Returns the title of this QM tab
	 * @return the title
	 */
	public String getPageTitle();
}
