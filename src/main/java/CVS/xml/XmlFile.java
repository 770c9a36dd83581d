/*
 * Reads and writes one XML file at a path, serializing access to that path through KeyLocks and
 * keeping its on-disk encryption in line with the encrypted flag. load parses the file with
 * XmlStreamReader, decrypts an encrypted root through a NodeCipher from OrderHelper, and rewrites
 * the file through save when the stored form differs from the flag. saveWithRetry makes a
 * read-only file writable, creates missing parent directories, encrypts if required, then writes
 * with XmlStreamWriter. On a write I/O error it may ask the user and retry recursively.
 */
package CVS.xml;

import CVS.CVSApplication;
import CVS.crypto2.NodeCipher;
import CVS.crypto2.OrderHelper;
import CVS.util.BufferedOutput;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class XmlFile {
	public final static String SEPARATOR = File.separator;

	private String path;
	private boolean encrypted;

	public XmlFile(String path) {
		super();
		this.path = path;
		this.encrypted = false;
	}

	public XmlFile(String path, boolean encrypted) {
		super();
		this.path = path;
		this.encrypted = encrypted;
	}

	public XmlNode load() {
		KeyLocks locks = KeyLocks.getInstance();
		// The lock covers only the read. It is released before decryption, and save locks the path
		// again on its own.
		locks.lock(path);
		XmlNode root = null;

		try {
			File file = new File(path);
			// A missing file yields a null root, with no decryption and no save.
			if (file.exists()) {
				FileInputStream istream = new FileInputStream(file);
				try {
					BufferedInputStream bstream = new BufferedInputStream(istream);
					try {
						XmlStreamReader xml = new XmlStreamReader(bstream, null);
						root = xml.getRoot(); // parse root node
						xml.release();
					}
					catch (Throwable t) {
						// A parse failure is reported and leaves root null, so nothing is
						// decrypted or saved.
						ErrorReporter.report(t, this.getClass(), "read XML from:\"" + path + "\"");
					}
					// buffer release
					bstream.close();
				}
				catch (Throwable t) {
					ErrorReporter.report(t, this.getClass(), "load XML from file stream:\"" + path + "\"");
				}

				// file release
				istream.close();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "acces file:\"" + path + "\"");
		}

		locks.unlock(path);

		if (root != null) {
			OrderHelper helper = OrderHelper.getInstance();
			NodeCipher source = helper.getSource();

			// The decrypted node replaces root only when decryptNode returns non-null; otherwise
			// the root as read is returned.
			if (source.isEncrypted(root)) {
				long start = System.currentTimeMillis();
				XmlNode result = source.decryptNode(root);
				long end = System.currentTimeMillis();
				DebugLogger.archiveLog("CRYPTO - decrypt \"" + path + "\" in " + (end - start) + "ms");

				if (result != null) {
					root = result;
					if (!encrypted) { // decrypted but decryption not desired
						save(root);
					}
				}
			}
			else if (encrypted) { // not encrypted but encryption desired
				save(root);
			}
			// The cipher is handed back to the helper whichever branch ran.
			helper.release(source);
		}
		return root;
	}

	public void save(XmlNode root) {
		saveWithRetry(root, false);
	}

	public void saveWithRetry(XmlNode root, boolean patchedMethod) {
		String addon = null;
		KeyLocks locks = KeyLocks.getInstance();
		locks.lock(path);
		File file = null;

		try {
			file = new File(path);
			// A read-only existing file is made writable first, with attrib on Windows and chmod
			// elsewhere. Failures in this block are ignored, and the write is attempted anyway.
			if (file.exists() && !file.canWrite()) {
				String os = System.getProperty("os.name").toLowerCase();
				if (os.startsWith("win")) {
					Process process = Runtime.getRuntime().exec("attrib -r \"" + file.getAbsolutePath() + "\"");
					process.waitFor();
				}
				else {
					Process process = Runtime.getRuntime().exec(new String[] { "chmod", "u+w", file.getAbsolutePath() });
					process.waitFor();
				}
			}

			String dirPath = file.getParent();
			if (dirPath != null) {
				File dir = new File(dirPath);
				// Missing parent directories are created so that FileOutputStream can open the
				// path.
				dir.mkdirs();
			}
		}
		catch (Throwable t) {
		}

		if (encrypted) {
			OrderHelper helper = OrderHelper.getInstance();
			NodeCipher source = helper.getSource();

			try {
				// An already encrypted root is written as it is, and a null result from
				// encryptNode falls back to writing the plain root.
				if (!source.isEncrypted(root)) {
					long start = System.currentTimeMillis();
					XmlNode result = source.encryptNode(root);
					long end = System.currentTimeMillis();
					DebugLogger.archiveLog("CRYPTO - encrypt \"" + path + "\" in " + (end - start) + "ms");
					if (result != null) {
						root = result;
					}
				}
			}
			catch (RuntimeException e) {
				// A runtime failure during encryption releases the path lock before rethrowing, so
				// the path does not stay locked. The finally block still returns the cipher.
				locks.unlock(path);
				throw e;
			}
			finally {
				helper.release(source);
			}
		}

		try {
			// Opening the stream truncates the file, so a null root leaves it empty.
			FileOutputStream fstream = new FileOutputStream(path);
			try {
				BufferedOutput bstream = new BufferedOutput(fstream);
				try {
					XmlStreamWriter xml = new XmlStreamWriter(bstream, null);
					// patchedMethod chooses root.writeTo over writeNode. Both are given the same
					// writer.
					if (patchedMethod) {
						if (root != null) {
							root.writeTo(xml);
						}
					}
					else {
						if (root != null) {
							xml.writeNode(root);
						}
					}
					xml.release();
				}
				catch (IOException e) {
					// Only an IOException raised while writing leads to the retry prompt, and only
					// when ConfirmDialog.isDontShowAgain is false.
					if (!ConfirmDialog.isDontShowAgain()) {
						StringBuilder sb = StringBuilderPool.borrow();
						sb.append("File '");
						sb.append((file != null) ? file.getName() : path);
						sb.append("' cannot be saved on disk.\n");
						sb.append(e.getMessage());
						sb.append(".\n Do you want to try again ?");
						ConfirmDialog confirmDialog = new ConfirmDialog(sb.toString());
						StringBuilderPool.recycle(sb);
						confirmDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Save File - Warning", true);
						if (confirmDialog.isAccepted()) {
							// Accepting sets addon, which triggers another full save. Each further
							// failure can prompt again, so retries continue for as long as the
							// user accepts.
							addon = "try again";
						}
						confirmDialog.destroy();
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t, this.getClass(), "save to buffered stream");
				}
				bstream.close();
			}
			catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "save to file stream");
			}
			fstream.close();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}

		locks.unlock(path);

		if (addon != null) {
			// The retry runs after unlock, so the nested call takes the lock afresh.
			saveWithRetry(root, patchedMethod);
		}
	}

	public void delete() {
		try {
			File file = new File(path);
			// The delete result and any errors are ignored, and no path lock is taken here or in
			// deleteOnExit.
			file.delete();
		}
		catch (Throwable t) {
		}
	}

	public void deleteOnExit() {
		try {
			File file = new File(path);
			file.deleteOnExit();
		}
		catch (Throwable t) {
		}
	}

	public boolean exists() {
		File file = new File(path);
		return file.exists();
	}
}
