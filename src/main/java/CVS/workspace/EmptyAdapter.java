package CVS.workspace;

import CVS.serverconfig.ServerSettings;
import CVS.serverconfig.SettingsListener;

/**
 * Settings listener that ignores every change. The owner passed to the constructor is not kept.
 */
class EmptyAdapter implements SettingsListener {
    /**
	 * Constructs the listener.
	 * 
	 * @param owner
	 *            calling owner.
	 */
    EmptyAdapter(WorkspacesFrame owner) {
    }

    /**
	 * Called when settings change and they need to get applied
	 */
    @Override
    public void onSettingsChanged(ServerSettings settings) {
        // Nothing here.
    }
}
