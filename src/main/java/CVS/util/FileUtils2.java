/*
 * Static file helpers for copying, clearing and deleting folder trees, zipping and unzipping,
 * opening or revealing files on the desktop, measuring folder size and downloading a file over
 * HTTP. It also remembers the last folder and the dialog settings per key, in XML files under the
 * settings folder. copyFile and copyFolder call each other, so a directory tree is copied entry by
 * entry through CopyFolderTask jobs. The save methods write at once unless called on the event
 * thread, where they hand a task to the default context instead. Most methods catch failures and
 * report them through ErrorReporter rather than throwing.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class FileUtils2 {
	/**
	 * Folder where downloaded files are temporarily
	 * stored before being moved to their destination
	 */
	private final static String downloadsPath = CVSApplication.getWorkingFolder() + "settings"+FileUtils.SEPARATOR+"downloads"+FileUtils.SEPARATOR;
	
	/**
	 * Copies the entry named fileName from sourceDir to the same name under destDir.
	 * CopyFolderTask uses it for each folder entry.
	 */
	public static void copyFileIn(File sourceDir, File destDir, String fileName){
		copyFile(new File(sourceDir,fileName), new File(destDir,fileName));
	}	
	/**
	 * Null arguments are ignored. An existing source directory is handed to copyFolder, so copying
	 * a tree recurses through copyFolder and this method.
	 */
	public static void copyFile(File source, File dest) {
		
		if(source == null || dest == null){
			return;
		}
		
		if(source.exists() && source.isDirectory()){
			copyFolder(source, dest);
			return;
		}
		try {
			
			FileInputStream in = new FileInputStream(source);
			try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				
				int bytesRead;
				// Streams the file in 1024-byte chunks. offset is reset to 0 on each pass, so
				// every read fills the buffer from its start and exactly bytesRead bytes are
				// written. The loop ends when read returns -1 at the end of the stream.
				byte buffer[] = new byte[1024];
				
				int offset = 0;
				int length = buffer.length - offset;
				while ((bytesRead = in.read(buffer, offset, length)) > 0) {
					out.write(buffer, offset, bytesRead);
					offset = 0;
					length = buffer.length - offset;
				}
				
				
			} catch (Throwable e) {
				// A failure while transferring is reported here, and the output stream is still
				// closed below.
				ErrorReporter.report(e, FileUtils2.class, "transfer data when copying file: " + source.getName());
			}
			out.close();
			} finally {
				// The input stream is closed in finally, even when the output file cannot be
				// opened.
				in.close();
			}
			
		} catch (Throwable e) {
			// Failures in opening or closing either file are reported with the source name, and
			// nothing is thrown.
			ErrorReporter.report(e, FileUtils2.class, "copy file: " + source.getName());
		}
	}
	
	/**
	 * Gets all files from a folder (including SubFolder files) and deletes them
	 */
	public static void clearFolder(File folder) {
		try {
			
			if (!folder.exists()) {
				return;
			}
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				// Depth first: a subfolder is emptied before delete is called on it, because
				// File.delete removes only empty directories. The folder passed in is kept.
				if (f.isDirectory()) {
					clearFolder(f);
				}
				f.delete();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, FileUtils2.class, "cleanup folder: " + folder.getName());
		}
	}
	
	public static void deleteFolder(File folder) {
		// Empties the tree first, so the final delete meets an empty folder. A missing folder is
		// left alone.
		clearFolder(folder);
		try {
			if (!folder.exists()) {
				return;
			}
			
			folder.delete();
		} catch (Throwable e) {
			ErrorReporter.report(e, FileUtils2.class, "delete folder: " + folder.getName());
		}
	}
	
	public static void copyFolder(File sourceDir, File destDir) {
		try {
			
			// Returns without copying when the source is not an existing directory, or when the
			// destination is not a directory afterwards. mkdir creates only the last level of the
			// path, so the parent of destDir must already exist.
			if (!sourceDir.exists() || !sourceDir.isDirectory()) {
				return;
			}
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			if (!destDir.exists() || !destDir.isDirectory()) {
				return;
			}
			
			// One CopyFolderTask is queued per top-level entry on a LoaderTask, which is then
			// started and released. Each task goes through copyFile, which recurses into
			// subfolders.
			LoaderTask task = new LoaderTask("ExecCopyFolder");
			String[] srcFiles = sourceDir.list();
			
			for (int f = 0; f < srcFiles.length; f++) {
				String fileName = srcFiles[f];
				
				task.addTask(new CopyFolderTask(sourceDir, destDir, fileName));
			}
			task.start();
			task.release();
			
		} catch (Throwable e) {
			ErrorReporter.report(e, FileUtils2.class, "copy folder " + sourceDir.getName() + " to " + destDir.getName());
		}
	}
	
	public static void zipFolder(File sourceDir, File dest) {
		try {
			File[] files = sourceDir.listFiles();
			// Only the direct entries of sourceDir are listed, by path, for the ZipTask that
			// writes the archive at dest. The list is released once zipAll returns.
			ObjectList filesList = new ObjectList(files.length);
			for (int i = 0; i < files.length; i++) {
				filesList.add(files[i].getPath());
			}
			
			ZipTask task = new ZipTask(filesList.getView(), dest.getPath(),null);
			task.zipAll();
			task.release();
			
			filesList.release();
			
		} catch (Throwable e) {
			ErrorReporter.report(e, FileUtils2.class, "zip folder " + sourceDir.getName() + " to " + dest.getName());
		}
	}
	
	public static void unzipFile(File sourceDir, File dest) {
		try {
			UnzipTask task = new UnzipTask(sourceDir, dest,null);
			task.unzipFile();
			task.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, FileUtils2.class, "unzip " + sourceDir.getName() + " to " + dest.getName());
		}
	}
	
	public static void openFile(final File file) {
		try {
			if (file == null || !file.exists()) {
				return;
			}
			// Directories go to revealFile, which opens them. Plain files open in their default
			// application through Desktop.
			if (file.isDirectory()) {
				revealFile(file);
			} else {
				Desktop.getDesktop().open(file);
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, FileUtils2.class, "");
		}
	}
	
	public static void revealFile(final File file) {
		try {
			if (file == null || !file.exists()) {
				return;
			}
			
			if (file.isDirectory()) {
				Desktop.getDesktop().open(file);
				return;
			}
			
			// Only on Windows is a file shown selected inside its folder, by running explorer.exe
			// with /select and the quoted absolute path. Other systems open the file itself.
			OperatingSystem operatingSystem = OperatingSystem.detect();
			if(operatingSystem!= OperatingSystem.WINDOWS){
				Desktop.getDesktop().open(file);
				return;
			}
			
			try {
				
				String target = file.getAbsolutePath();
				String command = "explorer.exe /select,\"" + target + "\"";
				Runtime.getRuntime().exec(command);
			} catch (Throwable t) {
				// If explorer.exe cannot be started, the error is reported and the file is opened
				// instead.
				ErrorReporter.report(t,FileUtils2.class);
				Desktop.getDesktop().open(file);
			}
			
		} catch (Exception ex) {
			ErrorReporter.report(ex, FileUtils2.class, "");
		}
	}
	
	public static void saveLastFolderPath(String inPath, String type) {
		
		if (inPath == null || type == null) {
			return;
		}
		
		try {
			
			// On the event thread, the write is wrapped in a ContingencyField and added as a task
			// to the default context rather than done here. On any other thread, the XML file is
			// written at once.
			if (ThreadSupport.isOnEventThread()) {
				ContingencyField field = new ContingencyField(inPath, type);
				ContextRegistry.getOrCreateInstance().getDefaultContext().addTask(field);
			} else {
				storeLastFolderPath(inPath, type);
			}
			
		} catch (Exception e) {
			ErrorReporter.report(e, FileUtils2.class);
		}
		
	}
	
	static void storeLastFolderPath(String inPath, String type) {
		try {
			
			if (inPath == null || type == null) {
				return;
			}
			
			File file = new File(inPath);
			
			// Paths that do not name an existing directory are not recorded.
			if (!file.exists() || !file.isDirectory()) {
				return;
			}
			
			XmlFile xmlPrefs = new XmlFile(CVSApplication.getSettingsFolder() + "config_file_chooser.xml");
			
			XmlNode root = null;
			
			if (xmlPrefs.exists()) {
				root = xmlPrefs.load();
			}
			
			// When the file is absent or load returns null, a new root named Paths is started. It
			// holds one child per type key.
			if (root == null) {
				root = new XmlNode("Paths");
			}
			
			XmlNode node = root.getChild(type);
			
			if (node == null) {
				node = new XmlNode(type);
				root.addChild(node);
			}
			
			// The stored path always ends with the platform separator. The timestamp attribute
			// holds the save time in milliseconds, which getLastFolderPath compares against
			// minTimestamp.
			if (!inPath.endsWith(File.separator)) {
				inPath += File.separator;
			}
			node.setCdata(inPath);
			node.setAttribute("timestamp", "" + System.currentTimeMillis());
			xmlPrefs.save(root);
			
		} catch (Exception e) {
			ErrorReporter.report(e, FileUtils2.class, "Saving the last folder path");
		}
	}
	
	public static String getLastFolderPath(String type) {
		
		// -1 accepts any entry, since an entry without a timestamp counts as 0.
		return getLastFolderPath(type, -1);
	}
	
	public static String getLastFolderPath(String type, long minTimestamp) {
		try {
			
			XmlFile xmlPrefs = new XmlFile(CVSApplication.getSettingsFolder() + "config_file_chooser.xml");
			
			if (!xmlPrefs.exists()) {
				return null;
			}
			
			XmlNode root = xmlPrefs.load();
			
			if (root == null) {
				return null;
			}
			
			XmlNode node = root.getChild(type);
			
			long timestamp = 0l;
			if (node == null) {
				return null;
			} else {
				
				// Example: with minTimestamp 1000 and a stored timestamp of 900, the entry is too
				// old and null is returned. A non-numeric attribute makes parseLong throw, and the
				// catch reports it and returns null.
				if (node.getAttribute("timestamp") != null) {
					timestamp = Long.parseLong(node.getAttribute("timestamp"));
				}
				if (timestamp < minTimestamp) {
					return null;
				}
			}
			
			String path = node.getValue();
			if (path == null) {
				return null;
			}
			
			File folder = new File(path);
			
			// A remembered folder that no longer exists yields null. Otherwise the path is
			// returned with a trailing separator, whether or not it was stored with one.
			if (!folder.isDirectory() || !folder.exists()) {
				return null;
			} else {
				if (path.endsWith(File.separator)) {
					return path;
				} else {
					return path + File.separator;
				}
			}
			
		} catch (Exception e) {
			ErrorReporter.report(e, FileUtils2.class, "Getting the last saved folder path");
			return null;
		}
	}
	
	public static void saveDialogProperties(XmlNode node, String title) {
		
		if (node == null || title == null) {
			return;
		}
		
		try {
			
			// Splits on the event thread in the same way as saveLastFolderPath, here with a
			// ChartInteraction task carrying the node and the title.
			if (ThreadSupport.isOnEventThread()) {
				ChartInteraction chartInteraction2 = new ChartInteraction(node, title);
				ContextRegistry.getOrCreateInstance().getDefaultContext().addTask(chartInteraction2);
			} else {
				storeDialogProperties(node, title);
			}
			
		} catch (Exception e) {
			ErrorReporter.report(e, FileUtils2.class, "Saving dialog properties");
		}
		
	}
	
	static void storeDialogProperties(XmlNode node, String title) {
		try {
			
			if (node == null || title == null) {
				return;
			}
			
			XmlFile xmlPrefs = new XmlFile(CVSApplication.getSettingsFolder() + "config_dialogs_properties.xml");
			
			XmlNode root = null;
			
			if (xmlPrefs.exists()) {
				root = xmlPrefs.load();
			}
			
			if (root == null) {
				root = new XmlNode("dialogs_properties");
			}
			
			XmlNode dialogNode = root.getChild(title);
			
			if (dialogNode == null) {
				dialogNode = new XmlNode(title);
				root.addChild(dialogNode);
			}
			
			// Clears the existing children first, so each title keeps only the node saved most
			// recently.
			dialogNode.clearChildren();
			
			dialogNode.addChild(node);
			
			xmlPrefs.save(root);
			
		} catch (Exception e) {
			ErrorReporter.report(e, FileUtils2.class, "Saving the last folder path");
		}
	}
	
	public static XmlNode getDialogProperties(String title) {
		try {
			
			XmlFile xmlPrefs = new XmlFile(CVSApplication.getSettingsFolder() + "config_dialogs_properties.xml");
			
			if (!xmlPrefs.exists()) {
				return null;
			}
			
			XmlNode root = xmlPrefs.load();
			
			if (root == null) {
				return null;
			}
			
			XmlNode node = root.getChild(title);
			
			if (node == null) {
				return null;
			}
			
			// Returns the single child that storeDialogProperties stored under this title.
			return (XmlNode) node.getChildren().firstElement();
		} catch (Exception e) {
			ErrorReporter.report(e, FileUtils2.class, "Getting the last saved folder path");
			return null;
		}
	}
	
	public static long folderSize(File folder) {
		
		// Recursively sums the lengths of all files below folder, and a plain file gives its own
		// length. For a path that does not exist, isDirectory is false and File.length returns 0.
		if (folder.isDirectory()) {
			
			long totalSize = 0;
			File[] files = folder.listFiles();
			
			for (int f = 0; f < files.length; f++) {
				totalSize += folderSize(files[f]);
				
			}
			
			return totalSize;

		} else {
			return folder.length();
		}
	}
	
	public static void downloadFile(String fileToDownload, String baseUrl, String destPath, WaitingThread waiting) {
		
		// waiting is used before any check or try block, so it must not be null.
		waiting.setMessage(Messages.getMessage("General","Downloading " + fileToDownload) + "... 0%");
		
		// baseUrl and the file name are joined as they are, so baseUrl must end with whatever
		// separator the server path needs.
		String fileUrlString = baseUrl + fileToDownload;
		URL url;
		
		// Downloads go first to the downloads folder under settings, and are moved to destPath
		// only after the whole body has been read.
		String fileName = downloadsPath + fileToDownload;
		
		FileOutputStream fos;
		InputStream httpIS;
		HttpURLConnection httpConn;
		
		long bytesRead = 0;
		int responseCode = -1;
		boolean completed = false;
		
		try {
			url = new URL(fileUrlString);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			// Asks the server to close the connection after this response, with no caching,
			// request body or user interaction.
			httpConn.setRequestProperty("Connection", "close");
			httpConn.setAllowUserInteraction(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(false);
			httpConn.setUseCaches(false);
			
			httpConn.connect();
			
			responseCode = httpConn.getResponseCode();
			// Only HTTP 200 leads to a download. Any other code is reported, and no file is
			// written.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				
				logHttpStatus("httpUrlCon.getInputStream()", httpConn.getResponseCode());
				
				int totalIncomingBytes = httpConn.getHeaderFieldInt("content-length", -1);
				
				File file = new File(fileName);
				
				// Creates the downloads folder and an empty file when needed. An existing file is
				// overwritten by the output stream below.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				
				httpIS = httpConn.getInputStream();
				try {
					fos = new FileOutputStream(file);
					
					try {
						
						int percent = 0;
						int oldPercent = -1;
						
						byte[] buf = new byte[4096];
						int count;
						while ((count = httpIS.read(buf, 0, buf.length)) != -1) {

						    fos.write(buf, 0, count);

							// bytesRead is a long, so bytesRead * 100 cannot overflow before the
							// division. Example: a content-length of 8192 after one 4096-byte read
							// gives 409600 / 8192 = 50 percent.
							bytesRead += count;

							// content-length is -1 when the server does not send it
							percent = totalIncomingBytes <= 0 ? 0 : (int) ((bytesRead * 100) / totalIncomingBytes);
							
							waiting.setMessage(Messages.getMessage("General","Downloading ") + fileToDownload + "... " + percent + "%");

							fos.flush();
						}
						logHttpStatus("bytes read!", httpConn.getResponseCode());
						// completed is set only after the stream has been read to its end. Any
						// failure leaves it false, so the partial file stays in the downloads
						// folder and is not moved.
						completed = true;
						
					} catch (Throwable e) {
						ErrorReporter.report(e, FileUtils.class, "download file");
					}
					fos.close();
				} catch (Throwable e) {
					completed = false;
					ErrorReporter.report(e, FileUtils.class, "download file");
				}
				
				httpIS.close();
				
				httpConn.disconnect();
				logHttpStatus("httpUrlCon.disconnect()", httpConn.getResponseCode());
				if (!completed) {
					return;
				}

			    // Moves the finished file to destPath + fileToDownload. destPath needs a trailing
			    // separator, because the name is appended directly.
			    FileUtils.moveFile(file,new File(destPath+fileToDownload));

				waiting.setMessage(Messages.getMessage("General","Downloading ") + fileToDownload + Messages.getMessage("General","done."));
			} else {
				ErrorReporter.report(new Exception("Communication could not be opened to the url: " + fileUrlString), FileUtils.class);
			}
			
		} catch (MalformedURLException mue) {
			// Each failure type is reported with its own message, and nothing is thrown to the
			// caller.
			ErrorReporter.report(mue, FileUtils.class, "Bad url string Url could not be created");
			
		} catch (ProtocolException pe) {
			ErrorReporter.report(pe, FileUtils.class, "The parameters of the connection couldn't be set due to a TCP protocol error");

		} catch (IOException ioe) {
			ErrorReporter.report(ioe, FileUtils.class, "Failed or interrupted I/O operations");
			
		} catch (Exception ex) {
			ErrorReporter.report(ex, FileUtils.class);
		}
	}
	
	@SuppressWarnings("unused")
	private static void logHttpStatus(String processName, int code) {
		
		// Logs only when ProductConfig reports product type 4 and a development or test build.
		// Otherwise the call returns at once.
		boolean logResult = ProductConfig.getProductType() == 4 && ProductConfig.isDevelOrTest();
		if(!logResult)
			return;
		
		// Each listed status code prints a fixed description after processName. Any unlisted code
		// prints the default line.
		switch (code) {
		case 200:
			ConsoleLogger.println(processName + " - connection status ok!");
			break;
		case 301:
			ConsoleLogger.println(processName + " - Source moved permanently!");
			break;
		case 302:
			ConsoleLogger.println(processName + " - Source moved temporally!");
			break;
		case 304:
			ConsoleLogger.println(processName + " - Source location not modified!");
			break;
		
		case 400:
			ConsoleLogger.println(processName + " - Impossible request or syntax error!");
			break;
		case 401:
			ConsoleLogger.println(processName + " - Request should be retried with proper authorization header.!");
			break;
		case 402:
			ConsoleLogger.println(processName + " - Request should be retried with proper charge-to header.!");
			break;
		case 403:
			ConsoleLogger.println(processName + " - Authorization will not help!");
			break;
		case 405:
			ConsoleLogger.println(processName + " - The request method is not allowed. Typically when trying to execute a normal document or display a script.!");
			break;
		case 406:
			ConsoleLogger.println(processName + " - According to the client's request, it isn't capable of handling the response!");
			break;
		case 407:
			ConsoleLogger.println(processName + " - Indicates that the client must first authenticate itself with the proxy!");
			break;
		case 408:
			ConsoleLogger.println(processName + " - The client did not produce a request within the time that the server was prepared to wait!");
			break;
		case 409:
			ConsoleLogger.println(processName + " -    The request could not be completed due to a conflict with the current state of the resource. Typically only seen with clients that can manage files on the remote server!");
			break;
		case 410:
			ConsoleLogger.println(processName + " - The requested resource is no longer available at the server and no forwarding address is known!");
			break;
		case 411:
			ConsoleLogger.println(processName + " - The server refuses to accept the request without a defined Content-Length header!");
			break;
		case 412:
			ConsoleLogger.println(processName + " - The precondition given in one or more of the header fields failed when it was tested on the server!");
			break;
		case 413:
			ConsoleLogger.println(processName + " - The server is refusing to process a request because the request entity is larger than the server is willing or able to process!");
			break;
		case 414:
			ConsoleLogger.println(processName + " - The server is refusing to service the request because the requested URI is too long!");
			break;
		case 415:
			ConsoleLogger.println(processName + " - The server is refusing to service the request because the client does not support the response format!");
			break;
		
		case 500:
			ConsoleLogger.println(processName + " - The server encountered an unexpected condition which prevented it from fulfilling the request!");
			break;
		case 501:
			ConsoleLogger.println(processName + " - The server does not support the functionality required to fulfill the request!");
			break;
		case 502:
			ConsoleLogger.println(processName + " - The server is a gateway or proxy and received an invalid response from the upstream server it accessed in attempting to fulfill the request.!");
			break;
		case 503:
			ConsoleLogger.println(processName + " - The server is currently unable to handle the request due to a temporary overloading or maintenance of the server!");
			break;
		case 504:
			ConsoleLogger.println(processName + " - The server is a gateway or proxy and did not receive a timely response from the upstream server!");
			break;
		case 505:
			ConsoleLogger.println(processName + " - The server does not support, or refuses to support, the HTTP protocol version that was used in the request!");
			break;
		
		default:
			ConsoleLogger.println(processName + " - Response code could not be retrieved!");
			break;
		}
	}
}
