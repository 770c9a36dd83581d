/*
 * Asks the hub server for a shared item and turns the reply into ImportSettings. importSharedItem
 * sends an importSettings action with the item id. A reply carrying any status field counts as a
 * failure: its message is logged and null is returned, as it is when there is no reply. Otherwise
 * type, encoded data, request id, jar id and file name are copied over.
 */
package CVS.Hub;

import CVS.LifecycleObject;
import CVS.Hub.settings.HubHttpClient;
import CVS.json.JsNode;

class ImportRequestFactory extends LifecycleObject {
	private HubHttpClient settings = new HubHttpClient();

	public ImportRequestFactory() {
	}

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}
		super.release();
	}

	public ImportSettings importSharedItem(String id) {
		ImportSettings importSettings = new ImportSettings();
		JsNode suppliedRequestData = new JsNode();
		suppliedRequestData.putValue("action", "importSettings");
		suppliedRequestData.putValue("sharedItemId", id);

		JsNode response = settings.sendImportSettings(suppliedRequestData);
		if (response != null) {
			String status = response.getValue("status");
			if (status != null) {
				HubLogger.logInfo(response.getValue("message"));
				return null;
			}
			importSettings.setType(response.getValue("type"));
			importSettings.setXmlNode(response.getValue("xmlNode"));
			importSettings.setRequestId(response.getValue("requestId"));
			importSettings.setJarId(response.getValue("jarId"));
			importSettings.setFilename(response.getValue("filename"));
			return importSettings;
		}
		return null;
	}
}
