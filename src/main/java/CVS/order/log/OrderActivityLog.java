/*
 * Queues order activity entries in memory and appends them to the running session's file in an
 * OA_Archive folder beside the current directory. Outside console or servlet mode a five-second
 * timer does this, and each written entry is also kept in the current session. Archived sessions
 * are found by scanning that folder on a worker thread. Two import files found there, an XML
 * archive and a file of entries ending in |, are merged into sessions, written back as per-session
 * files and then deleted. requestSession reads a session's messages back lazily: it answers at
 * once for the current or an already loaded session and otherwise loads on a worker thread. Writes
 * and deletions of archive files share one lock, the pending queue has its own, and a scan holds
 * the session list as its monitor.
 */
package CVS.order.log;

import CVS.ProductConfig;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.order.text.OeDefaults;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.util.ConsoleLogger;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.TimerRegistry;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the Order Activity Log messages, appends them to the archive file
 * of the current session and loads the sessions archived in the OA_Archive
 * folder for the archive window.
 */
public class OrderActivityLog
{
	/**
	 * Legacy XML archive, imported and deleted by importLegacyLog when a scan finds it; like the
	 * other paths it is fixed when the class loads, from the parent of LogManager2's current
	 * directory.
	 */
	private static final String logFilePath = new File(LogManager2.getInstance()
			.getCurrentDirectory()).getParent()
			+ File.separator
			+ "OA_Archive"
			+ File.separatorChar
			+ "OA_Archive.log";
	private static final String newLogFilePath = new File(LogManager2.getInstance()
			.getCurrentDirectory()).getParent()
			+ File.separator
			+ "OA_Archive"
			+ File.separatorChar
			+ "OA_Archive_NEW.log";
	/**
	 * Prefix of the per-session files; archiveFileName appends an underscore, the formatted
	 * session time and .log.
	 */
	private static final String archivePrefix = new File(LogManager2.getInstance()
			.getCurrentDirectory()).getParent()
			+ File.separator
			+ "OA_Archive"
			+ File.separatorChar
			+"Archive";
	
	/**
	 * Created lazily by getFileStore; flushPending refreshes it only while it exists and is
	 * visible.
	 */
	private ActivityArchiveWindow fileStore = null;

	/**
	 * Known sessions, holding the current one once a scan has run; LoadSessionsTask holds this
	 * Vector's monitor for a whole scan, and clearSessions locks it too.
	 */
	Vector sessions;
	
	private static volatile OrderActivityLog instance = null;

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to threads
	 * that skip the synchronized block.
	 */
	public static OrderActivityLog getInstance() {
		if (instance == null)
			synchronized (OrderActivityLog.class) {
				if (instance == null)
					instance = new OrderActivityLog();
			}
		return instance;
	}

	/**
	 * Cancelling the timer runs one last flush of queued messages before the list is emptied; a
	 * later getInstance builds a new instance whose current session keeps the same static
	 * sessionId.
	 */
	public static void release() {
		if (instance != null) {
			synchronized (OrderActivityLog.class) {
				if (instance != null) {
					instance.stopAndClear();
					instance = null;
				}
			}
		}
	}

	/**
	 * Field initializers, including currentSession and both locks, run before this body, so the
	 * flush task finds them ready. The timer first fires after 5000 ms and then every 5000 ms; in
	 * console or servlet mode it is not attached to any timer group here.
	 */
	private OrderActivityLog() {
		sessions = new Vector();
		flushTimer = new FlushTask(this);
		if(! ProductConfig.isConsoleOrServlet())
			TimerRegistry.getInstance().getGroup("OAL").attachRepeating(flushTimer, 5000, 5000);
	}

	private void stopAndClear() {
		flushTimer.cancelSafely();
		sessions.removeAllElements();
	}

	public PopupContent getFileStore() {
		if (fileStore == null)
			fileStore = new ActivityArchiveWindow();
		return fileStore;
	}

	/**
	 * Expects a window from getFileStore since the last release, because fileStore is dereferenced
	 * without a null check.
	 */
	public void releaseFileStore() {
		fileStore.release();
		fileStore = null;
	}

	public void clearSessions() {
		synchronized (sessions) {
			sessions.removeAllElements();
		}
	}

	/**
	 * Starts a background scan only while the list is empty and returns the live Vector at once,
	 * so it may still be filling; the finished list goes to callback.loadContingencies. A scan
	 * adds the current session, so later calls reuse the list until clearSessions empties it.
	 */
	public Vector loadSessions(ContingencyListLoader callback, PreloaderController progress) {
		if (sessions.isEmpty()) {
			new LoadSessionsTask(this, callback, progress).start();
		}
		return sessions;
	}

	public Session2 getCurrentSession() {
		return currentSession;
	}

	/**
	 * Each session is removed from the list and its archive file deleted; a null or empty list
	 * does nothing.
	 */
	public void deleteSessions(ObjectList sessionsToDelete) {
		if (sessionsToDelete == null || sessionsToDelete.size() == 0)
			return;
		for (Session2 session : (Iterable<Session2>) sessionsToDelete) {
			sessions.removeElement(session);
			deleteSessionFile(session);
		}
	}

	/**
	 * A missing file is only logged. The delete runs under fileLock, the lock the write loops in
	 * writeSessions and flushPending hold, so a file is not removed while a batch is being written
	 * to it.
	 */
	private void deleteSessionFile(Session2 session) {
		try {
			try {
				File file = new File(archiveFileName(session.getTimestamp()));
				ensureWritable(file);
				if (!file.isFile()) {
					ConsoleLogger.println("Parameter is not an existing file");
					return;
				}

				synchronized (fileLock) {
					// Attempt to delete it
					boolean success = file.delete();
					if (!success)
						ConsoleLogger.println("Could not delete file");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.report(e,OrderActivityLog.class);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.report(e,OrderActivityLog.class);
			return;
		}
	}

	/**
	 * Runs inside LoadSessionsTask's lock on sessions. Returns without calling the callback when
	 * the folder is absent or cannot be listed.
	 */
	final void scanArchiveFolder(ContingencyListLoader callback, PreloaderController progress) {
		
		if(!sessions.contains(currentSession)) 
			sessions.add(currentSession);
		
		String dirName= new File(LogManager2.getInstance()
				.getCurrentDirectory()).getParent()+ File.separator+"OA_Archive";
		File dir = new File(dirName);
		if (!dir.exists() || !dir.isDirectory()) 
			return;
		String entries[] = dir.list();
		if (entries == null)
			return;
		// The exact-name checks below come first because OA_Archive_NEW.log would also match this
		// pattern, with NEW as a date that fails to parse.
		Pattern pattern = Pattern.compile("Archive_(.*).log");
		// Same pattern archiveFileName writes, so a file name parses back to its session time
		// truncated to the whole second.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss_aa");
		for (String entrie : entries) {
			if(entrie.equals("OA_Archive.log")) {
				progress.showPreloader();
				importLegacyLog();
				progress.hidePreloader();
			} else if(entrie.equals("OA_Archive_NEW.log")) {
				progress.showPreloader();
				importSessionFile(dir.getPath() + File.separatorChar + entrie);
				progress.hidePreloader();
			} else {
				Matcher matcher = pattern.matcher(entrie); 
				if(matcher.find()) {
					String sessionDateStr = matcher.group(1);
					Date sessionDate = null;
					try {
						sessionDate = sdf.parse(sessionDateStr);
					} catch (ParseException e) {
						e.printStackTrace();
						ErrorReporter.report(e,OrderActivityLog.class,"Eception when reading the session timestamp:"+ sessionDateStr);
					}
					
					if(sessionDate != null) {
						// Skips the current session's own file: its name parses to sessionId
						// without the milliseconds, e.g. a sessionId ending in 437 ms parses to
						// sessionId - 437, a difference under 1000. Files named after a later time
						// give a negative difference and are skipped too.
						if(sessionId - sessionDate.getTime() >= 1000){
							Session2 session = new Session2(this, sessionDate.getTime());
							if(!sessions.contains(session))
								sessions.add(session);
						}
					}
				}
			}
		}
		if(sessions != null)
			callback.loadContingencies(sessions);
	}

	/**
	 * Merges the line-format import file into sessions, appends every non-empty session to its
	 * archive file through writeSessions, then deletes the import file, even when reading stopped
	 * on an exception.
	 */
	private void importSessionFile(String filename) {
		
		File fileImp = new File(filename);
		ensureWritable(fileImp);
		try {
			if (fileImp.exists()) {
				FileInputStream fstream = new FileInputStream(fileImp);
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine; 
				int i = 0;

				while ((strLine = br.readLine()) != null) 
				{
					try {
						// Pauses 2 ms after every tenth message; a multi-line message counts once
						// because the inner loop reads its extra lines.
						if(++i == 10) {
							try {
								Thread.sleep(2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							i = 0;
						}
						ParamMap logEntry = null;
						// A line without the trailing | starts a message joined with newlines up
						// to the next line ending in |; if the file ends first, logEntry stays
						// null and the fragment is dropped.
						if(!strLine.endsWith("|")) {
							// a message may span several lines and ends with "|"
							String strLineTemp = strLine;
							boolean isCompleteMessageRead = false;
							while (!isCompleteMessageRead && (strLine = br.readLine()) != null) {
								if(strLine.endsWith("|")) {
									strLineTemp += "\n" + strLine;
									logEntry = ParamMap.parse(strLineTemp);
									isCompleteMessageRead = true;
								}
								else 
									strLineTemp += "\n" + strLine;
							}
						} else {
							logEntry = ParamMap.parse(strLine);
						}
						if(logEntry != null && logEntry.getValue(FieldTag.SESSION)!= null) {
							long sessionTimeStamp = Long.parseLong(logEntry.getValue(FieldTag.SESSION));
							// Entries of the running session are added only when no matching entry
							// is there yet; other entries go to every listed session with that
							// timestamp, or to a new session appended to the list.
							if(sessionTimeStamp == sessionId) {
								if(!getCurrentSession().containsMessage(new OrderLogEntry(logEntry)))
									currentSession.addMessage(new OrderLogEntry(logEntry));
							}
							else {
								boolean flag = false;
								for(Session2 session : (Vector<Session2>) sessions) {
									if(session.getTimestamp() == sessionTimeStamp){
										session.addMessage(new OrderLogEntry(logEntry));
										flag = true;
									}
								}
								if(!flag) {
									Session2 session = new Session2(this, sessionTimeStamp);
									session.addMessage(new OrderLogEntry(logEntry));
									sessions.add(session);
								}
							}
						}
					} catch (Exception e) {
						// A bad entry, such as a non-numeric session value, is reported and
						// reading goes on with the next line.
						e.printStackTrace();
						ErrorReporter.report(e,OrderActivityLog.class);
					}
				}
				// Close the input stream
				br.close();
				in.close();
				fstream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		writeSessions(sessions);
		if(fileImp.exists())
			fileImp.delete();
	}

	/**
	 * Appends the in-memory messages of every non-empty session to that session's archive file,
	 * pausing 10 ms before each session.
	 */
	private void writeSessions(Vector sessions) {
		for(Object obj : sessions) {
			Session2 session = (Session2) obj;
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			if(session.isEmpty())
				continue;
			File file = new File(archiveFileName(session.getTimestamp()));
			ensureWritable(file);
			try {
				try
				{
					if(!file.exists()) {
						// mkdir creates only the OA_Archive folder itself, so its parent must
						// already exist; if creation fails it is reported here and the FileWriter
						// below then fails into the outer catch.
						file.getParentFile().mkdir();
						file.createNewFile();
						ensureWritable(file);
					}
				}
				catch (Exception e)
				{
					ErrorReporter.report(e,OrderActivityLog.class,"Eception when creating OA_Archive folder and assuring files for Order Activity Log");
				
				}
				FileWriter fileWriter = new FileWriter(archiveFileName(session.getTimestamp()), true);
				BufferedWriter bw = new BufferedWriter(fileWriter);
				// Write to file
				synchronized(fileLock) {
					for(Object message : session.getMessages()) {
						LogEntry msg = (LogEntry) message;
						if(msg == null)
						{
							System.err.println("Empty message when patching OAL: " + message + " from session: " + session.getTimestamp());
							continue;
						}
						// Each entry is written as its getSeverity() text, one per line.
						bw.write(msg.getSeverity().toString());
						bw.newLine();
					}
					bw.flush();
					bw.close();
					// After writing, a session other than the current one holds no messages in
					// memory. Its loaded flag stays false, so requestSession reads the file back.
					if(session != currentSession)
						session.clearMessages();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.report(e,OrderActivityLog.class,"Eception when writing in the session file:"+ file);
			}
		}

	}

	/**
	 * Zero means unset; set once from the clock and shared by every instance while the class is
	 * loaded. The currentSession initializer calls getSessionTimestamp, so this is nonzero
	 * whenever an instance exists, which lets the scan and the imports read it directly.
	 */
	private static long sessionId = 0;

	public static long getSessionTimestamp() {
		if(sessionId == 0)
			sessionId = System.currentTimeMillis();
		return sessionId;
	}

	private Session2 currentSession = new Session2(this, getSessionTimestamp());

	private ObjectList pendingMessages = new ObjectList();

	private Object pendingLock = new Object();
	private Object fileLock = new Object();

	private FlushTask flushTimer;

	/**
	 * Only queues the entry; it reaches the disk on the next flush tick.
	 */
	public void logMessage(ParamMap msg) {
		synchronized (pendingLock) {
			pendingMessages.add(msg);
		}
		flushTimer.markDirty();
	}

	/**
	 * Clears a read-only flag with attrib on Windows or chmod u+w elsewhere and waits for the
	 * command; missing or writable files are left alone, and any failure is reported, not thrown.
	 */
	private void ensureWritable(File archiveFile) {
		try {
			if(archiveFile.exists() && !archiveFile.canWrite()) {
				if (System.getProperty("os.name").toLowerCase().startsWith("win")) 
					Runtime.getRuntime().exec(new String[] {"attrib", "-r", archiveFile.getAbsolutePath()}).waitFor();
				else
					Runtime.getRuntime().exec(new String[] {"chmod", "u+w", archiveFile.getAbsolutePath()}).waitFor();
			}
		}catch (Throwable e) {
			ErrorReporter.report(e,OrderActivityLog.class,"Eception when assuring files for Order Activity Log");
		}
	}

	/**
	 * Called by FlushTask after it clears its dirty flag.
	 */
	final void flushPending() {
		ObjectList msgs = new ObjectList();
		boolean written = false;
		try {

			// Swaps the queue out under pendingLock, so logMessage waits only for the copy, not
			// for the file write.
			synchronized(pendingLock) {
				msgs.addAll(pendingMessages.getView());
				pendingMessages.clear();
			}
			File archiveFile = new File(currentArchiveFileName());

			try {
				
				if(archiveFile.exists() && !archiveFile.canWrite()) {
					if (System.getProperty("os.name").toLowerCase().startsWith("win")) 
						Runtime.getRuntime().exec(new String[] {"attrib", "-r", archiveFile.getAbsolutePath()}).waitFor();
					else
						Runtime.getRuntime().exec(new String[] {"chmod", "u+w", archiveFile.getAbsolutePath()}).waitFor();
				}
			}catch (Throwable e) {
				ErrorReporter.report(e,OrderActivityLog.class,"Eception when assuring files for Order Activity Log");
			}
			
			try
			{
				if(!archiveFile.exists()) {
					archiveFile.getParentFile().mkdir();
					archiveFile.createNewFile();
					ensureWritable(archiveFile);
				}
			}
			catch (Exception e)
			{
				ErrorReporter.report(e,OrderActivityLog.class,"Eception when creating OA_Archive folder and assuring files for Order Activity Log");
			}
			FileWriter fileWriter = new FileWriter(currentArchiveFileName(), true);
			BufferedWriter bw = new BufferedWriter(fileWriter );
			// Write to file
			try {
				synchronized(fileLock) {
					for(ParamMap entry : (Iterable<ParamMap>) msgs) {
						bw.write(entry.toString());
						bw.newLine();
					}
					bw.flush();
					// Set after the flush and before the entries join the current session, so a
					// later failure, such as in the refresh, does not re-queue lines already on
					// disk.
					written = true;
					for(ParamMap entry : (Iterable<ParamMap>) msgs)
						currentSession.addMessage(new OrderLogEntry(entry));
				}
			} finally {
				bw.close();
			}
			if(fileStore != null && fileStore.isVisible())
				fileStore.refreshSessions(false);
		} catch (Exception e) {
			ErrorReporter.report(e,OrderActivityLog.class,"Eception when saving data to Order Activity Log");
			// Puts the unwritten batch ahead of entries queued meanwhile, e.g. batch A,B plus new
			// C gives A,B,C, and marks dirty so the next tick retries.
			if(!written) {
				synchronized(pendingLock) {
					msgs.addAll(pendingMessages.getView());
					pendingMessages.clear();
					pendingMessages.addAll(msgs.getView());
				}
				flushTimer.markDirty();
			}
		}
	}

	/**
	 * Name of the running session's file, the same as archiveFileName(getSessionTimestamp()).
	 */
	private String currentArchiveFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss_aa");
		String sessionTime =sdf.format(new Date(getSessionTimestamp())).replaceAll(" ", "_").replaceAll("/", "-").replaceAll(":", "-");
		String oalName = archivePrefix +"_"+ sessionTime  + ".log";
		return oalName;
	}
	
	/**
	 * Formats in the default time zone; the pattern's own separators are dashes and underscores,
	 * so the replacements change the text only if the AM/PM marker holds a space, slash or colon.
	 * In an English locale a time of 14:05:09 ends the name with _14-05-09_PM.log.
	 */
	private String archiveFileName(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss_aa");
		String sessionTime =sdf.format(new Date(time)).replaceAll(" ", "_").replaceAll("/", "-").replaceAll(":", "-");
		String oalName = archivePrefix +"_"+ sessionTime  + ".log";
		return oalName;
	}

	/**
	 * Converts the XML archive, one child per session with a timestamp attribute and one
	 * grandchild per message, into the entries the line format holds, routes them like
	 * importSessionFile and then appends all sessions to their files.
	 */
	private void importLegacyArchive() {
		
		Vector children = new Vector();
		XmlFile xmlFile = new XmlFile(logFilePath, true);
		XmlNode archive = xmlFile.load();// Load XML
		if (archive != null)
			children = archive.getChildren();
		for (Object child2 : children) {
			XmlNode child = (XmlNode) child2;
			if (child != null) {
				String sessionid = child.getAttribute("timestamp");
				// An exception outside the inner tries, such as a null accountRepr, skips the rest
				// of that session's messages.
				try {
					Vector messages = child.getChildren();
					if(messages.size() == 0) // skip empty sessions
						continue;
					for (Object message2 : messages) {
						XmlNode message = (XmlNode) message2;
						String timestamp = message.getAttribute("timestamp");
						String accountRepr = message.getAttribute("accountRepr");
						String description = message.getAttribute("description");
						String translated = DoubleStrings.unescapePseudoAscii(message.getAttribute("translated"));
						boolean liveTrading = Boolean.valueOf(message.getAttribute("liveTrading"));
						String accountId = message.getAttribute("accountId");
						String  accountUserId = message.getAttribute("accountUserId");
						String accountFirmId = message.getAttribute("accountFirmId");
						String accountProviderId = message.getAttribute("accountProviderId");
						MessageView security = new Security(OeDefaults.BuySellCodec.fromCode(accountProviderId ), accountFirmId, accountId);
						
						ParamMap entry = new ParamMap();
						entry.put(FieldTag.SPECIAL_INSTRUCTION, "Old");
						entry.put(FieldTag.SESSION, String.valueOf(sessionid));
						entry.put(FieldTag.TIMESTAMP, String.valueOf(timestamp));
						TradingMode currentTradingMode = !liveTrading ? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
						entry.put(FieldTag.TRADING_TYPE, currentTradingMode.toString());
						try {
							// The label is the text before the first -, cut at its first colon and
							// trimmed: 'Order Rejected: x - y' gives 'Order Rejected'. A
							// description starting with - yields the delimiter itself and sets no
							// event, and an unmatched label also leaves EVENT unset.
							StringTokenizer tokenizer = new StringTokenizer(description, "-",true);
							if (tokenizer.hasMoreTokens()) {
								String type = tokenizer.nextToken("-")
										.trim();
								if (!type.equals("-")) {
									if(type.contains(":"))
										type = type.substring(0,type.indexOf(":"));
									type = type.trim();
									// All three fill labels map to NEW_FILL.
									if(type.equals("Partial Fill") )	{
										entry.put(FieldTag.EVENT, ReportEventType.NEW_FILL.toString());
									}
									if(type.equals("New Fill") )	{
										entry.put(FieldTag.EVENT, ReportEventType.NEW_FILL.toString());
									}
									if(type.equals("Busted Fill") )	{
										entry.put(FieldTag.EVENT, ReportEventType.NEW_FILL.toString());
									}
									if(type.equals("Order Suspended") )	{
										entry.put(FieldTag.EVENT, ReportEventType.ORDER_SUSPENDED.toString());
									}
									if(type.equals("Order Rejected") )	{
										entry.put(FieldTag.EVENT, ReportEventType.ORDER_REJECTED.toString());
									}
									if(type.equals("Order Cancel Rejected") )	{
										entry.put(FieldTag.EVENT, ReportEventType.ORDER_CANCEL_REJECTED.toString());
									}
									if(type.equals("Order Canceled") )	{
										entry.put(FieldTag.EVENT, ReportEventType.ORDER_CANCELED.toString());
									}

									if(type.equals("Order Replaced") )	{
										entry.put(FieldTag.EVENT, ReportEventType.REPLACING_ORDER.toString());
									}								

									if(type.equals("Order Placed") )	{
										entry.put(FieldTag.EVENT, ReportEventType.ORDER_PLACED.toString());
									}								
									if(type.equals("Order Changed") )	{
										entry.put(FieldTag.EVENT, ReportEventType.ORDER_STATUS_CHANGED.toString());
									}
									if(type.equals("Canceling order") )	{
										entry.put(FieldTag.EVENT, ReportEventType.CANCEL_CONTINGENCY_ORDER.toString());
									}
									if(type.equals("Replacing Order") )	{
										entry.put(FieldTag.EVENT, ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER.toString());
									}
									
									if(type.equals("Placing Order") )	{
										entry.put(FieldTag.EVENT, ReportEventType.CONTINGENCY_ORDER_PLACED.toString());
									}
									if(type.equals("Contingency completed") )	{
										entry.put(FieldTag.EVENT, ReportEventType.COMPLETE_CONTINGENCY.toString());
									}
									if(type.equals("Contingency created") )	{
										entry.put(FieldTag.EVENT, ReportEventType.CREATE_CONTINGENCY.toString());
									}
									if(type.equals("Contingency deleted") )	{
										entry.put(FieldTag.EVENT, ReportEventType.DELETE_CONTINGENCY.toString());
									}
									if(type.equals("Conditional Order Placed") )	{
										entry.put(FieldTag.EVENT, ReportEventType.CONDITIONAL_ORDER_TRIGGERED.toString());
									}									
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ErrorReporter.report(e,getClass());
						}
						if(security != null) 
						{
							entry.put(FieldTag.ACCOUNT, security.getDescription());
							// The account name is the text after the first -, e.g. '123 - Main'
							// gives 'Main'.
							if(accountRepr.contains("-"))
								entry.put(FieldTag.ACCOUNT_NAME, accountRepr.substring(accountRepr.indexOf("-")+1).trim());
							if(security.getAccount()!= null) 
								entry.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.providerLabel(security.getAccount()));
							if(security.getTitle()!= null) 
								entry.put(FieldTag.FIRM, security.getTitle());
						}
						String orderID = "";
						// The order number is the text after 'Order #' up to the next space, e.g.
						// 'Order #A17 filled' gives A17; with no space after it, or no translated
						// text, a call throws and the number is left out.
						try {
							int offset = translated.indexOf("Order #");
							if (offset != -1) {
								String afterOrder = translated.substring(offset+("Order #").length());
								orderID = afterOrder.substring(0, afterOrder.indexOf(' ')).trim();
							}
						} catch (Exception e) {
							orderID ="";
						}

						if(!orderID.equals("")) 
							entry.put(FieldTag.ORDER_NUMBER, orderID);
						if(translated!= null)
							entry.put(FieldTag.MESSAGE, translated);
						if(entry != null && entry.getValue(FieldTag.SESSION)!= null) {
							long sessionTimeStamp = Long.parseLong(entry.getValue(FieldTag.SESSION));
							if(sessionTimeStamp == sessionId) {
								if(!getCurrentSession().containsMessage(new OrderLogEntry(entry)))
									currentSession.addMessage(new OrderLogEntry(entry));
							}
							else {
								boolean flag = false;
								for(Session2 session : (Vector<Session2>) sessions) {
									if(session.getTimestamp() == sessionTimeStamp){
										session.addMessage(new OrderLogEntry(entry));
										flag = true;
									}
								}
								if(!flag) {
									Session2 session = new Session2(this, sessionTimeStamp);
									session.addMessage(new OrderLogEntry(entry));
									sessions.add(session);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorReporter.report(e,OrderActivityLog.class);
				}
			}
		}

		writeSessions(sessions);

		
	}
	
	/**
	 * Deletes the XML file after importing it, so the next scan does not import it again.
	 */
	private void importLegacyLog() {
		try {
			File fileImp = new File(logFilePath);
			if (fileImp.exists()) {
				importLegacyArchive();
				fileImp.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.report(e,getClass());
		}
	}

	/**
	 * Reads the session's archive file with the same multi-line rule as importSessionFile, adding
	 * each entry that has a session value without a duplicate check, then marks the session
	 * loaded. A missing file also counts as loaded with no messages, while an exception leaves it
	 * unloaded.
	 */
	public void loadSessionFile(Session2 session) {
		 File file;
		try {
			file = new File(archiveFileName(session.getTimestamp()));
			ensureWritable(file);
			if (file.exists()) {
				FileInputStream fstream = new FileInputStream(file);
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine; 
				int i = 0;
				while ((strLine = br.readLine()) != null) 
				{
					try {
						if(++i == 10) {
							try {
								Thread.sleep(2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							i = 0;
						}
						ParamMap logEntry = null;
						if(!strLine.endsWith("|")) {
							// a message may span several lines and ends with "|"
							String strLineTemp = strLine;
							boolean isCompleteMessageRead = false;
							while (!isCompleteMessageRead && (strLine = br.readLine()) != null) {
								if(strLine.endsWith("|")) {
									strLineTemp += "\n" + strLine;
									logEntry = ParamMap.parse(strLineTemp);
									isCompleteMessageRead = true;
								}
								else 
									strLineTemp += "\n" + strLine;
							}
						} else {
							logEntry = ParamMap.parse(strLine);
						}
						if(logEntry != null && logEntry.getValue(FieldTag.SESSION)!= null) {
							session.addMessage(new OrderLogEntry(logEntry));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorReporter.report(e,OrderActivityLog.class);
					}
				}
				// Close the input stream
				br.close();
				in.close();
			}
			session.setLoaded(true);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.report(e,OrderActivityLog.class);
		}
	}

	/**
	 * The running session is answered with the live currentSession object, not the argument; an
	 * unloaded session is read on a SessionLoadTask thread, which then calls the consumer.
	 */
	public void requestSession(Session2 session, ActivityLogHandler consumer) {
		if(session.getTimestamp() == getSessionTimestamp()) {
			consumer.onSessionLoaded(getCurrentSession());
		} else if(session.isLoaded())
		{
			consumer.onSessionLoaded(session);
		}
		else
		{
			new SessionLoadTask(this, session, consumer).start();
		}
	}

}
