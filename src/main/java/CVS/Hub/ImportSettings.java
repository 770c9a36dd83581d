/*
 * Holds one item fetched from the hub and writes it to disk. saveSettingsToFile Base64-decodes the
 * item data into settings.zip in the temp folder under the working folder, then unzips it into
 * that same folder. isAlreadyImported checks whether a file with the item's file name already
 * exists in trading_algos.
 */
package CVS.Hub;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.codec.Base64Codec;
import CVS.util.ErrorReporter;
import CVS.util.UnzipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

class ImportSettings extends LifecycleObject {
	/**
	 * Computed once when the class loads by plain concatenation, e.g. a working folder /w/ gives
	 * /w/temp/.
	 */
	private static String tempDir = CVSApplication.getWorkingFolder() + "temp" + File.separator;
	private String requestId;
	private String type;
	private String xmlNode;
	private String jarId;
	private String filename;

	public ImportSettings() {

	}

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}
		super.release();
	}

	String getType() {
		return this.type;
	}

	void setType(String value) {
		this.type = value;
	}

	void setXmlNode(String value) {
		this.xmlNode = value;
	}

	void setRequestId(String value) {
		this.requestId = value;
	}

	public String getJarId() {
		return jarId;
	}

	public void setJarId(String jarId) {
		this.jarId = jarId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	void saveSettingsToFile() {
		// Without data nothing is written. The zip is written and closed before unzipping, so the
		// archive is complete when it is read; the close in finally covers failures between
		// opening and that first close.
		if (this.xmlNode != null) {
			byte[] zipData = Base64Codec.getInstance().decode(this.xmlNode);
			OutputStream fos = null;
			try {
				File tempFile = new File(tempDir + "settings.zip");
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
				fos = new FileOutputStream(tempFile);
				fos.write(zipData);
				fos.close();
				File file = new File(tempDir);
				file.mkdir();
				// mkdir does nothing when mkdirs above already made the folder; unzip runs only if
				// the path is a directory.
				if (file.exists() && file.isDirectory()) {
					new UnzipTask(tempFile, file, null).unzipFile();
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "Save imported settings to file");
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable ignored) {
					}
				}
			}
		}
	}

	public boolean isAlreadyImported() {
		try {
			// Without a file name nothing can match, so the item counts as new; any error also
			// counts as not imported.
			if (Objects.isNull(filename)) {
				return false;
			}
			String algoPath = CVSApplication.getWorkingFolder() + "trading_algos" + File.separator +  filename;
			File f = new File(algoPath);
			return f.exists();

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Error during checking if JAR already imported");
			return false;
		}
	}
}
