/*
 * Background wait dialog that imports one hub item through SettingsHandler. The subject type picks
 * the action: a trading algorithm is installed from its file name and id, indicator and workspace
 * types have their own imports, and any other type is imported as frame settings named by that
 * type. Every path except the algorithm one then clears the temp folder.
 */
package CVS.Hub;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.Hub.settings.HubResourceType;
import CVS.Hub.settings.SettingsHandler;
import CVS.i18n.Messages;
import CVS.quotes.IntListener;

import java.awt.GraphicsConfiguration;
import java.util.Objects;

class ImportDialog extends WaitingThread implements IntListener {
	private final String subjectType;
	private final String algorithmName;
	private final String algorithmId;

	public ImportDialog(RequestHandler handler, GraphicsConfiguration graphicsConfig, String type, String filename,
			String algoId) {
		// The initial text depends on the file name: null means a settings import, otherwise an
		// algorithm import.
		super(graphicsConfig, Messages.getMessage("General", Objects.isNull(filename) ? "load_settings_message"
				: "load_trading_algorithm_message") + "...");
		this.subjectType = type;
		this.algorithmName = filename;
		this.algorithmId = algoId;
	}

	@Override
	public void doWork() {
		// A null or empty type does nothing, not even clear the temp folder.
		if (subjectType == null || subjectType.isEmpty())
			return;
		SettingsHandler settingsHandler = SettingsHandler.getInstance();
		if (HubResourceType.TRADING_ALGORITHM.getLabel().equals(subjectType)) {
			setMessage(Messages.getMessage("General", "id_importing_trading_algorithm"));
			settingsHandler.installTradingAlgo(algorithmName, algorithmId);
			return;
		}
		if (subjectType.equals(HubResourceType.INDICATOR.getLabel())) {
			setMessage(Messages.getMessage("General", "id_importing_indicator_settings"));
			settingsHandler.importIndicator();
		} else if (subjectType.equals(HubResourceType.WORKSPACE.getLabel())) {
			setMessage(Messages.getMessage("General", "id_importing_workspace_settings"));
			settingsHandler.loadSettings();
		} else {
			setMessage(Messages.getMessage("General", "id_importing_frame_settings"));
			settingsHandler.importFrameSettings(subjectType);
		}
		settingsHandler.clearTempFolder();
	}

	@Override
	public void onTick(int callCount) {

	}
}
