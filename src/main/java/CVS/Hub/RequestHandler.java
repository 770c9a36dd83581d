/*
 * Handles one import request from the hub page. handleRequest fetches the shared item named by
 * sharedItemId, writes non-algorithm items to the temp folder, refuses a trading algorithm whose
 * file already exists, and runs ImportDialog. The response carries the request's requestId plus
 * either action imported or an error text.
 */
package CVS.Hub;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.Hub.settings.HubResourceType;
import CVS.json.JsNode;
import CVS.util.ErrorReporter;

import java.awt.GraphicsConfiguration;

class RequestHandler extends LifecycleObject {
	private ImportRequestFactory importer;

	public RequestHandler() {
		this.importer = new ImportRequestFactory();
	}

	@Override
	public void release() {
		if (this.isReleased2())
			return;
		this.importer.release();
		super.release();
	}

	public JsNode handleRequest(JsNode request) {
		JsNode response = new JsNode();
		try {
			ImportSettings importSettings = null;
			response.putValue("requestId", request.getValue("requestId"));

			String sharedItemId = request.getValue("sharedItemId");
			// Without a sharedItemId, or when the fetch yields nothing, importSettings stays null
			// and the reply is Invalid request.
			if (sharedItemId != null) {
				importSettings = this.importer.importSharedItem(sharedItemId);
			}
			if (importSettings != null) {
				String type = importSettings.getType();

				if (!HubResourceType.TRADING_ALGORITHM.getLabel().equals(type)) {
					importSettings.saveSettingsToFile();
				}
				if (HubResourceType.TRADING_ALGORITHM.getLabel().equals(type)) {
					if (importSettings.isAlreadyImported()) {
						response.putValue("error", "Trading algoritm already imported");
						return response;
					}
				}
				runImport(type, importSettings.getJarId(), importSettings.getFilename());

				response.putValue("action", "imported");
			} else {
				response.putValue("error", "Invalid request");
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB: handle the request");
			response.putValue("error", "Import failed");
		}
		return response;
	}

	/**
	 * Blocks the caller until the dialog's thread ends, so the imported reply is sent only after
	 * the import has finished; failures are reported, not thrown.
	 */
	private void runImport(String type, String algoId, String filename) {
		try {
			GraphicsConfiguration graphicsConfig = CVSApplication.getInstance().getGraphicsConfiguration();
			ImportDialog dialog = new ImportDialog(this, graphicsConfig, type, filename, algoId);
			dialog.start();
			dialog.join();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Import handle");
		}
	}
}
