package CVS.Hub.settings;

import CVS.CVSApplication;
import CVS.codec.Base64Codec;
import CVS.collections.ObjectList;
import CVS.json.JsNode;
import CVS.util.ErrorReporter;
import CVS.util.ZipTask;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspacesFrame;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Singleton that stages hub items in the "temp" folder under the working folder. A published
 * subject is written there as XML, beside its screenshot, and zipped into the stage item; an
 * imported item, unzipped there by the request handler, is applied to the desktop. Trading
 * algorithms are downloaded as JARs into the "trading_algos" folder.
 */
public class SettingsHandler {

	private volatile static SettingsHandler INSTANCE = null;

	private final String folder;
	private XmlNode subject;

	public static SettingsHandler getInstance() {
		if (INSTANCE == null) {
			synchronized (SettingsHandler.class) {
				if (INSTANCE == null) {
					INSTANCE = new SettingsHandler();
				}
			}
		}
		return INSTANCE;
	}

	private SettingsHandler() {
		folder = CVSApplication.getWorkingFolder() + "temp" + File.separator;
	}

	// --- publishing

	public void setWorkspaceNode(XmlNode subject) {
		this.subject = subject;
	}

	public void saveWorkspace() {
		saveSubject(HubResourceType.WORKSPACE);
	}

	public void saveIndicatorSettings() {
		saveSubject(HubResourceType.INDICATOR);
	}

	public void saveFrameSettings() {
		saveSubject(HubResourceType.FRAME);
	}

	private void saveSubject(HubResourceType type) {
		if (subject == null)
			return;
		new File(folder).mkdirs();
		new XmlFile(folder + type.getLabel() + ".xml").save(subject);
	}

	/**
	 * Packs every file of the temp folder, the subject and its screenshot, into settings.zip there.
	 */
	public void zipSettings() {
		try {
			File zip = new File(folder + "settings.zip");
			zip.delete();
			ObjectList paths = new ObjectList();
			File[] files = new File(folder).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile())
						paths.add(file.getAbsolutePath());
				}
			}
			ZipTask task = new ZipTask(paths.getView(), zip.getAbsolutePath(), null);
			task.zipAll();
			task.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - zip settings");
		}
	}

	/**
	 * The stage item sent to the hub: the subject's type and title, and the zipped settings in
	 * base64 under "xmlNode", the field an import reads them back from.
	 */
	public JsNode getStagedItemNode() {
		JsNode item = new JsNode();
		try {
			if (subject != null) {
				item.putValue("type", subject.getAttribute("subject_type"));
				String title = subject.getAttribute("title");
				if (title != null)
					item.putValue("title", title);
			}
			File zip = new File(folder + "settings.zip");
			if (zip.exists())
				item.putValue("xmlNode", Base64Codec.getInstance().encodeToString(Files.readAllBytes(zip.toPath())));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - build stage item");
		}
		return item;
	}

	// --- importing

	/**
	 * Adds the frames of the imported workspace to the active workspace.
	 */
	public void loadSettings() {
		XmlNode workspace = loadSubject(HubResourceType.WORKSPACE);
		WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
		if (workspace == null || frame == null)
			return;
		WorkspaceDesktop desktop = frame.currentWorkspace();
		if (desktop != null)
			desktop.loadSettings(workspace);
	}

	public void importIndicator() {
		openFrame(loadSubject(HubResourceType.INDICATOR));
	}

	/**
	 * Opens a frame of the imported frame's type; a subject saved under the given type's name is
	 * taken first.
	 */
	public void importFrameSettings(String type) {
		XmlNode frame = null;
		if (type != null && new File(folder + type + ".xml").exists())
			frame = new XmlFile(folder + type + ".xml").load();
		if (frame == null)
			frame = loadSubject(HubResourceType.FRAME);
		openFrame(frame);
	}

	private void openFrame(XmlNode frameNode) {
		WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
		if (frameNode == null || frame == null)
			return;
		String frameType = frameNode.getAttribute("frame_type");
		if (frameType != null)
			frame.openContent(frameType, false);
	}

	private XmlNode loadSubject(HubResourceType type) {
		return new XmlFile(folder + type.getLabel() + ".xml").load();
	}

	/**
	 * Downloads the algorithm's JAR from the hub into the trading_algos folder under its file name.
	 */
	public void installTradingAlgo(String filename, String jarId) {
		if (filename == null || jarId == null)
			return;
		byte[] jar = new HubHttpClient().downloadJar(jarId);
		if (jar == null)
			return;
		try {
			File target = new File(CVSApplication.getWorkingFolder() + "trading_algos" + File.separator + filename);
			if (!target.getCanonicalPath().startsWith(new File(CVSApplication.getWorkingFolder() + "trading_algos").getCanonicalPath() + File.separator))
				return;
			target.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(target)) {
				out.write(jar);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - install trading algorithm " + filename);
		}
	}

	/**
	 * Deletes the files staged in the temp folder.
	 */
	public void clearTempFolder() {
		File[] files = new File(folder).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				file.delete();
		}
	}
}
