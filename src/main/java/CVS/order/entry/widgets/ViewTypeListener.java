/*
 * Called by AccountPreviewPane after its view type has switched.
 */
package CVS.order.entry.widgets;

public interface ViewTypeListener {
	void onViewTypeChanged(ViewType type);
}
