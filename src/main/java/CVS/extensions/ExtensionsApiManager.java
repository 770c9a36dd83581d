package CVS.extensions;

import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**
 * Implements Web Socket Server API for the Extensions.
 */
public class ExtensionsApiManager extends LifecycleObject {

	// whether the feature is available at all
	private boolean available = FeatureGate.isAvailable();

	// enable a web connection
	private boolean enabled;

	// holds a web server reference
	private ExtensionsServerHolder host;

	// web api manager
	private WsServerBridge api;

	// web api port
	private int port;

	public ExtensionsApiManager() {
		api = new WsServerBridge();
		// Unboxing throws if the port setting is missing or not an Integer; nothing here catches
		// that.
		port = (Integer) GeneralSettings.getInstance().getValue("Extensions API port");
	}

	// Release the object.
	@Override
	public void release() {
		try {
			// The stop and holder release run under the same lock as onFrameOpened and reload, so
			// the server is never started and stopped at once.
			synchronized (this) {
				if (host != null) {
					api.stop(host.getServer());
					ExtensionsServerHolder.releaseInstance(host);
					host = null;
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSLC - release");
		}
		// This runs outside the try, so the bridge is released even if stopping the server failed.
		api.release();
	}

	// Get the api reference.
	public ExtensionListener getApi() {
		return api;
	}

	// Handle the frame open event.
	public void onFrameOpened() {
		try {
			enabled = (Boolean) GeneralSettings.getInstance().getValue("Enable Extensions API");

			synchronized (this) {
				// Tokens are cleared on every open, whether or not the server starts.
				api.clearTokens();

				// The host == null check means repeated open events start the server only once.
				if (available && enabled && host == null) {
					host = ExtensionsServerHolder.getInstance();
					api.start(host.getServer());
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSLC - frame opened");
		}
	}

	// Handle the frame closing event.
	public void onFrameClosed() {
		try {
			synchronized (this) {
				if (host != null) {
					api.stop(host.getServer());
					ExtensionsServerHolder.releaseInstance(host);
					host = null;
				}

				api.clearTokens();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSLC - frame closed");
		}
	}

	public void reload() {
		try {
			// re-read settings
			Boolean newEnable = (Boolean) GeneralSettings.getInstance().getValue("Enable Extensions API");
			int newPort = (Integer) GeneralSettings.getInstance().getValue("Extensions API port");

			// update the settings
			boolean updated = enabled != newEnable;
			enabled = newEnable;
			updated |= port != newPort;

			// check the feature gate
			if (available && updated) {
				synchronized (this) {
					if (enabled) {
						// a port change requires a restart of the server
						if (newPort != port && host != null) {
							api.stop(host.getServer());
							ExtensionsServerHolder.releaseInstance(host);
							host = null;
						}

						// start or update the server
						if (host == null) {
							host = ExtensionsServerHolder.getInstance();
							api.start(host.getServer());
							port = newPort;
						}
					} else {
						// the server is disabled
						if (host != null) {
							api.stop(host.getServer());
							ExtensionsServerHolder.releaseInstance(host);
							host = null;
						}
					}
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSLC - reload");
		}
	}

}
