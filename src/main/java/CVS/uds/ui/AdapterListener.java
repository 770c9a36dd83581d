/*
 * Forwards builder callbacks to a drag-and-drop adapter: a reset installs drag support, a start
 * removes it, and a stop does nothing.
 */
package CVS.uds.ui;

import java.util.Objects;

class AdapterListener implements UdsCallbacks {

	final DragAndDropAdapter adapter;


	AdapterListener(DragAndDropAdapter  adapter) {
		Objects.requireNonNull(adapter);
		this.adapter = adapter;
	}
		
	
	@Override
	public void onReset2 () {
		adapter.install();
	}

	
	@Override
	public void onStop () {
	}

	
	@Override
	public void onStart () {
		adapter.uninstall();
	}
}
