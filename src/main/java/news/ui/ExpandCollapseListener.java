/*
 * Callback that receives the new expanded state after each toggle of ExpandCollapseLabel.
 */
package news.ui;

interface ExpandCollapseListener {

	void setExpanded(boolean isExpanded);
	
}
