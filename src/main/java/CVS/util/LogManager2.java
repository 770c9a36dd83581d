package CVS.util;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.VersionType;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Singleton holding the log settings and one LogManager per category. Each session writes to a new
 * folder under the logs directory, and stderr and stdout are redirected into it.
 */
public class LogManager2 {

	public static String getLogsDirectory() {
		String dir = System.getenv("QST_LOGS_DIR");
		// Ensures a trailing separator, because session folder names are appended directly.
		if (dir != null && !dir.endsWith("" + File.separatorChar)) {
			dir = dir + File.separatorChar;
		}

		if (dir == null) {
			dir = CVSApplication.getWorkingFolder()
					+ "logs"
					+ File.separatorChar;
		}

		try {
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		} catch (Throwable createError) {
			System.err.println("Cannot create the logs dir: " + dir);
			dir = null;
		}

		return dir;
	}

	private static volatile LogManager2 instance = null;
	private HashMap logsByName;
	private String logDirectory;
	private boolean enabled;
	private boolean readWriteEnabled;
	private boolean quotesEnabled;
	private boolean zipVolumes;
	private int logFileThreshold;
	private int daysToKeep;
	private long retentionMillis;
	private boolean syncToDevice;
	Vector disabledLogIds;
	private static boolean noErrRedirect = false;
	private static boolean noOutRedirect = false;

	private LogManager2() {
		this.logsByName = new HashMap();
		this.logDirectory = "";
		this.zipVolumes = true;
		this.logFileThreshold = 10;
		this.daysToKeep = 7;
		// One day in milliseconds. Cleanup runs at this interval and removes sessions older than
		// daysToKeep of them: 7 × 86,400,000 = 604,800,000 ms.
		this.retentionMillis = 86400000L;
		this.syncToDevice = false;
		this.disabledLogIds = new Vector(0);
		this.enabled = true;
		// Read/write logging defaults to off in production builds only.
		this.readWriteEnabled = ProductConfig.getVersionType() != VersionType.VERSION_TYPE_PROD;
		this.quotesEnabled = true;
		// No managers exist yet, so this only creates the session folder and redirects the
		// streams.
		this.startSession();
		this.scheduleCleanup();
	}

	public static void setRedirectOptions(boolean noErr, boolean noOut) {
		noErrRedirect = noErr;
		noOutRedirect = noOut;
	}

	/**
	 * Sets the redirect options, then starts the logs session; the options apply from its first
	 * folder on.
	 */
	public static void initialize(boolean noErr, boolean noOut) {
		setRedirectOptions(noErr, noOut);
		getInstance();
	}

	public static void closeAll() {
		synchronized (LogManager2.class) {
			if (instance != null) {
				instance.shutdownLogs();
			}
		}
	}

	/**
	 * Double-checked locking. The field is volatile, so other threads see a fully constructed
	 * instance.
	 */
	public static LogManager2 getInstance() {
		if (instance == null) {
			synchronized (LogManager2.class) {
				if (instance == null) {
					instance = new LogManager2();
				}
			}
		}

		return instance;
	}

	public LogManager getLog(LogCategory category) {
		LogManager manager = (LogManager) this.logsByName.get(category);
		if (manager == null) {
			synchronized (this.logsByName) {
				// The lookup is repeated under the lock, so concurrent callers get one manager per
				// category.
				manager = (LogManager) this.logsByName.get(category);
				if (manager == null) {
					manager = new LogManager(category);
					manager.setLogDirectory(this.logDirectory);
					String[] names = category.getCategories();
					int count = names.length;

					for (int index = 0; index < count; ++index) {
						String name = names[index];
						// A log opens only if logging is on globally and the name passes
						// isLogEnabled.
						if (this.enabled && this.isLogEnabled(category, name)) {
							manager.openLog(name);
						} else {
							manager.closeLog(name);
						}
					}

					this.logsByName.put(category, manager);
				}
			}
		}

		return manager;
	}

	public LogManager lookupLog(LogCategory category) {
		return this.getLog(category);
	}

	public LogManager getLogger(LogCategory category) {
		return this.getLog(category);
	}

	public void removeLog(LogManager manager) {
		if (manager != null) {
			synchronized (this.logsByName) {
				this.logsByName.remove(manager.getCategory());
			}

			// Removed from the map first, so a later getLog builds a fresh manager.
			manager.shutdown();
		}
	}

	private void shutdownLogs() {
		this.saveSettings();
		synchronized (this.logsByName) {
			Iterator iterator = this.logsByName.values().iterator();

			while (iterator.hasNext()) {
				LogManager manager = (LogManager) iterator.next();
				manager.shutdown();
			}

			this.logsByName.clear();
		}

		System.err.flush();
		System.out.flush();
	}

	public void rotate() {
		this.saveSettings();
		this.startSession();
	}

	private void startSession() {
		synchronized (this.logsByName) {
			// Closes every open log before switching folders, so no old log is written after the
			// switch.
			Iterator iterator = this.logsByName.values().iterator();

			while (iterator.hasNext()) {
				LogManager manager = (LogManager) iterator.next();
				manager.closeAllLogs();
			}
		}

		Date now = new Date();
		// The folder name is Date.toString() with spaces turned into '_' and colons into '-'.
		// deleteOldLogs parses this form back.
		String sessionName = now.toString();
		sessionName = sessionName.replace(' ', '_');
		sessionName = sessionName.replace(':', '-');
		this.logDirectory = getLogsDirectory() + sessionName;
		(new File(this.logDirectory)).mkdirs();
		// Also points every manager at the new folder. The loop below then reopens each log
		// according to the current settings.
		this.redirectStreams(this.logDirectory);

		try {
			synchronized (this.logsByName) {
				Iterator iterator = this.logsByName.values().iterator();

				while (true) {
					if (!iterator.hasNext()) {
						break;
					}

					LogManager manager = (LogManager) iterator.next();
					manager.setLogDirectory(this.logDirectory);
					LogCategory category = manager.getCategory();
					String[] names = category.getCategories();
					int count = names.length;

					for (int index = 0; index < count; ++index) {
						String name = names[index];
						if (this.enabled && this.isLogEnabled(category, name)) {
							manager.openLog(name);
						} else {
							manager.closeLog(name);
						}
					}
				}
			}
		} catch (Throwable reopenError) {
			System.err.println("Logs - cannot reopen streams");
		}

	}

	private void deleteOldLogs() {
		try {
			File currentDir = new File(this.logDirectory);
			File logsRoot = currentDir.getParentFile();
			if (logsRoot == null) {
				return;
			} else {
				// Session folders are named after Date.toString() with ' ' -> '_' and ':' -> '-'
				SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				File[] sessions = logsRoot.listFiles();
				int count = sessions.length;

				for (int index = 0; index < count; ++index) {
					// Skips the current session. Folders whose names do not parse as a session
					// date are never deleted.
					if (!sessions[index].equals(currentDir)) {
						String dateText = sessions[index].getName();
						dateText = dateText.replace('_', ' ');
						dateText = dateText.replace('-', ':');

						Date sessionDate;
						try {
							sessionDate = format.parse(dateText);
						} catch (Exception parseError) {
							continue;
						}

						if (System.currentTimeMillis() - sessionDate.getTime() > (long) this.daysToKeep * this.retentionMillis) {
							this.deleteRecursively(sessions[index]);
							ConsoleLogger.println("Old logs deleted: " + sessions[index].getName());
						}
					}
				}

			}
		} catch (Throwable deleteError) {
			System.err.println("reset logs - delete old logs: " + deleteError);
		}
	}

	private void scheduleCleanup() {
		DateTime start = new DateTime(System.currentTimeMillis());
		LogCleanupTask task = new LogCleanupTask(this);
		// First run at construction time, then once per retentionMillis.
		TaskSchedulerHolder.getInstance().getDefaultGroup().scheduleAtTimeRepeating(task, start, this.retentionMillis);
	}

	final void runCleanup() {
		// Settings are reloaded first, so a changed daysBackToKeepLogsFor applies to this pass.
		this.loadSettings();
		this.deleteOldLogs();
	}

	private void deleteRecursively(File file) {
		// Children go first, because File.delete does not remove a non-empty directory.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			int count = children.length;

			for (int index = 0; index < count; ++index) {
				this.deleteRecursively(children[index]);
			}
		}

		file.delete();
	}

	public LogManager getDefaultLog() {
		LogManager manager = this.getLog(LogCategory.GUI);
		return manager;
	}

	public String getCurrentDirectory() {
		return this.logDirectory;
	}

	private void loadSettings() {
		XmlNode root = (new XmlFile(CVSApplication.getWorkingFolder()
				+ "settings"
				+ File.separatorChar
				+ "logs.cvs")).load();
		if (root != null) {
			String readWriteValue = root.getAttribute("readWriteEnabled");

			try {
				if (readWriteValue != null) {
					// parseBoolean does not throw. Anything but "true" in any case gives false.
					this.readWriteEnabled = Boolean.parseBoolean(readWriteValue);
				}
			} catch (Throwable parseError) {
				;
			}

			String quotesValue = root.getAttribute("quotesEnabled");

			try {
				if (quotesValue != null) {
					this.quotesEnabled = Boolean.parseBoolean(quotesValue);
				}
			} catch (Throwable parseError) {
				;
			}

			String value = root.getAttribute("enabled");
			boolean logsEnabled = true;

			try {
				if (value != null) {
					logsEnabled = Boolean.parseBoolean(value);
				}
			} catch (Throwable parseError) {
				;
			}

			if (logsEnabled) {
				// The disabled list is rebuilt from the file. Only entries with active="false"
				// count, and each id is added once.
				this.disabledLogIds.clear();
				Vector children = root.getChildren();
				if (!children.isEmpty()) {
					Iterator childIterator = children.iterator();

					while (childIterator.hasNext()) {
						XmlNode child = (XmlNode) childIterator.next();
						if (child.getCode().equalsIgnoreCase("log")) {
							value = child.getAttribute("id");
							String active = child.getAttribute("active");
							if (value != null
									&& active != null
									&& (active.equalsIgnoreCase("false")
											&& this.disabledLogIds.indexOf(value) < 0)) {
								this.disabledLogIds.add(value);
							}
						}
					}
				}

				this.enableAll();
			} else {
				// When logging is off globally, the stored per-log list is left as it was.
				this.disableAll();
			}

			value = root.getAttribute("syncToUnderlyingDevice");
			if (null != value) {
				try {
					this.syncToDevice = Boolean.parseBoolean(value);
				} catch (Exception parseError) {
					;
				}
			}

			value = root.getAttribute("daysBackToKeepLogsFor");
			if (null != value) {
				try {
					this.daysToKeep = Integer.parseInt(value);
				} catch (Exception parseError) {
					// An invalid value keeps the previous setting.
					ErrorReporter.report(parseError, this.getClass(),
							"Days back to keep logs for not an integer. Using default value of " + this.daysToKeep + ".");
				}
			}

			value = root.getAttribute("enableZipForVolume");
			String threshold = root.getAttribute("logFileThreshold");
			// If enableZipForVolume is missing or is not true/false, loading stops here. The
			// threshold is read only when zipping is on, and an unparsable value falls back to 10.
			if (value == null) {
				return;
			}

			value = value.trim().toLowerCase();
			if (value.equals("true")) {
				this.zipVolumes = true;
			} else {
				if (!value.equals("false")) {
					return;
				}

				this.zipVolumes = false;
			}

			if (!this.zipVolumes) {
				return;
			}

			if (threshold == null) {
				return;
			}

			try {
				this.logFileThreshold = Integer.parseInt(threshold);
			} catch (Exception parseError) {
				this.logFileThreshold = 10;
			}
		}

	}

	public void saveSettings() {
		// Nothing is saved for console or servlet builds.
		if (!ProductConfig.isConsoleOrServlet()) {
			XmlNode root = new XmlNode("logs");
			root.setAttribute("enabled", String.valueOf(this.enabled));
			root.setAttribute("readWriteEnabled", String.valueOf(this.readWriteEnabled));
			root.setAttribute("quotesEnabled", String.valueOf(this.quotesEnabled));
			root.setAttribute("enableZipForVolume", String.valueOf(this.zipVolumes));
			root.setAttribute("logFileThreshold", String.valueOf(this.logFileThreshold));
			root.setAttribute("daysBackToKeepLogsFor", String.valueOf(this.daysToKeep));
			root.setAttribute("syncToUnderlyingDevice", String.valueOf(this.syncToDevice));

			String id;
			XmlNode child;
			for (Iterator iterator = this.disabledLogIds.iterator(); iterator.hasNext(); root.addChild(child)) {
				id = (String) iterator.next();
				child = new XmlNode("log");
				child.setAttribute("id", id);
				if (!this.readWriteEnabled) {
					child.setAttribute("active", "false");
				} else {
					child.setAttribute("active", "true");
				}
			}

			String settingsDir = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar;
			(new XmlFile(settingsDir + "logs.cvs")).save(root);
		}
	}

	private void redirectStreams(String directory) {
		synchronized (this.logsByName) {
			Iterator iterator = this.logsByName.values().iterator();

			while (iterator.hasNext()) {
				LogManager manager = (LogManager) iterator.next();
				manager.setLogDirectory(directory);
			}
		}

		if (!noErrRedirect) {
			try {
				File errFile = new File(directory + File.separator + "SYSTEM_err.log");
				FileOutputStream errOut = new FileOutputStream(errFile);
				PrintStream errStream = new PrintStream(new BufferedOutputStream(errOut, 128), true);
				// The old stream is flushed first so its pending output reaches the previous
				// target. The new stream auto-flushes through a 128-byte buffer.
				System.err.flush();
				System.setErr(errStream);
			} catch (Throwable redirectError) {
				ErrorReporter.report(redirectError, this.getClass(), "error redirecting ERR stream");
			}
		}

		if (!noOutRedirect) {
			try {
				File outFile = new File(directory + File.separator + "SYSTEM_out.log");
				FileOutputStream outOut = new FileOutputStream(outFile);
				PrintStream outStream = new PrintStream(new BufferedOutputStream(outOut, 128), true);
				System.out.flush();
				System.setOut(outStream);
			} catch (Throwable redirectError) {
				ErrorReporter.report(redirectError, this.getClass(), "error redirecting OUT stream");
			}
		}

	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isZipEnabled() {
		return this.zipVolumes;
	}

	public void setZipEnabled(boolean zipEnabled) {
		this.zipVolumes = zipEnabled;
	}

	public int getLogFileThreshold() {
		return this.logFileThreshold;
	}

	public void setLogFileThreshold(int threshold) {
		this.logFileThreshold = threshold;
	}

	public int getDaysToKeep() {
		return this.daysToKeep;
	}

	public void setDaysToKeep(int days) {
		this.daysToKeep = days;
	}

	public boolean isSyncEnabled() {
		// Syncing applies only to devel, test or alpha builds, whatever the stored setting.
		boolean allowedBuild = ProductConfig.isDevelOrTest() || ProductConfig.getVersionType() == VersionType.VERSION_TYPE_ALPHA;
		return this.syncToDevice && allowedBuild;
	}

	public void flushLogs() {
		if (this.isSyncEnabled()) {
			synchronized (this.logsByName) {
				Iterator iterator = this.logsByName.keySet().iterator();

				while (iterator.hasNext()) {
					LogCategory category = (LogCategory) iterator.next();
					((LogManager) this.logsByName.get(category)).syncLogs();
				}

			}
		}
	}

	private boolean isLogEnabled(LogCategory category, String name) {
		// Order of checks: the explicit disabled list wins, online_quotes needs quotesEnabled, and
		// read and write need readWriteEnabled.
		if (this.disabledLogIds.contains(name)) {
			return false;
		} else if (!this.quotesEnabled && name.equals("online_quotes")) {
			return false;
		} else if (!this.readWriteEnabled
				&& name.equals("read")) {
			return false;
		} else {
			return this.readWriteEnabled
					|| !name.equals("write");
		}
	}

	public void enableAll() {
		this.enabled = true;
		synchronized (this.logsByName) {
			Iterator iterator = this.logsByName.keySet().iterator();

			while (true) {
				if (!iterator.hasNext()) {
					break;
				}

				LogCategory category = (LogCategory) iterator.next();
				LogManager manager = (LogManager) this.logsByName.get(category);
				String[] names = category.getCategories();
				int count = names.length;

				for (int index = 0; index < count; ++index) {
					String name = names[index];
					// Only opens logs. Logs that fail isLogEnabled are not closed here.
					if (this.isLogEnabled(category, name)) {
						manager.openLog(name);
					}
				}
			}
		}

	}

	public void enableLog(String logName) {
		synchronized (this.logsByName) {
			// Affects only managers that already exist. Managers created later consult the
			// settings in getLog.
			Iterator iterator = this.logsByName.keySet().iterator();

			while (true) {
				if (!iterator.hasNext()) {
					break;
				}

				LogCategory category = (LogCategory) iterator.next();
				LogManager manager = (LogManager) this.logsByName.get(category);
				String[] names = category.getCategories();
				int count = names.length;

				for (int index = 0; index < count; ++index) {
					String name = names[index];
					if (this.isLogEnabled(category, name) && logName.equals(name)) {
						manager.openLog(name);
					}
				}
			}
		}

	}

	public void disableAll() {
		this.enabled = false;
		synchronized (this.logsByName) {
			Iterator iterator = this.logsByName.keySet().iterator();

			while (true) {
				if (!iterator.hasNext()) {
					break;
				}

				LogCategory category = (LogCategory) iterator.next();
				LogManager manager = (LogManager) this.logsByName.get(category);
				String[] names = category.getCategories();
				int count = names.length;

				for (int index = 0; index < count; ++index) {
					String name = names[index];
					manager.closeLog(name);
				}
			}
		}

	}

	public void disableLog(String logName) {
		synchronized (this.logsByName) {
			Iterator iterator = this.logsByName.keySet().iterator();

			while (true) {
				if (!iterator.hasNext()) {
					break;
				}

				LogCategory category = (LogCategory) iterator.next();
				LogManager manager = (LogManager) this.logsByName.get(category);
				String[] names = category.getCategories();
				int count = names.length;

				for (int index = 0; index < count; ++index) {
					String name = names[index];
					if (logName.equals(name)) {
						manager.closeLog(name);
					}
				}
			}
		}

	}

	public void setReadWriteEnabled(boolean readWrite) {
		this.readWriteEnabled = readWrite;
		// Removes read and write from the disabled list, so isLogEnabled lets enableLog open them.
		if (this.readWriteEnabled && !this.disabledLogIds.isEmpty()) {
			int readIndex = this.disabledLogIds.indexOf("read");
			if (readIndex >= 0) {
				this.disabledLogIds.remove(readIndex);
			}

			int writeIndex = this.disabledLogIds.indexOf("write");
			if (writeIndex >= 0) {
				this.disabledLogIds.remove(writeIndex);
			}
		}

		if (readWrite) {
			this.enableLog("read");
			this.enableLog("write");
		} else {
			this.disableLog("read");
			this.disableLog("write");
		}

	}

	public boolean isReadWriteEnabled() {
		return this.readWriteEnabled;
	}

	public void setQuotesEnabled(boolean quotes) {
		this.quotesEnabled = quotes;
		if (quotes) {
			this.enableLog("online_quotes");
		} else {
			this.disableLog("online_quotes");
		}

	}

	public boolean isQuotesEnabled() {
		return this.quotesEnabled;
	}
}
