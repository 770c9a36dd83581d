package CVS.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

public class ZipTask extends LifecycleObject {
	
	/** Strings containing the paths of files to be zipped. */
	private ObjectListView paths;
	
	/** The path on which the ZIP file is created. */
	private String targetPath;
	/** The listener object to be notified of zipping progress. */
	private ZipProgressListener listener;

	/** Value that can be set to request interruption of the zipping process. */
	private boolean cancelled;

	/** Object responsible for writing folders into the zip stream. */
	private ZipFolderWriter folderWriter;
	
	
	// CONSTRUCTION AND RELEASE
	
	/**
	 * Default constructor.
	 * @param pathsOfFilesToZip the files to include in the zip.
	 * @param targetPath the path to save the zip file to.
	 * @param progressListener the listener to be notified upon zipping progress.
	 */
	public ZipTask(ObjectListView pathsOfFilesToZip, String targetPath, ZipProgressListener progressListener) {
		// zipAll reads the paths twice, once for sizing and once for zipping, so the view must not
		// change in between.
		this.paths = pathsOfFilesToZip;
		this.targetPath = targetPath;
		this.listener = progressListener;
		this.cancelled = false;
	}
	
	@Override
	public void release() {
		paths = null;
		targetPath = null;
		listener = null;
		if (folderWriter != null)
			folderWriter.release();
	}
	

	// PUBLIC METHODS
	
	/**
	 * Zip all given files.
	 * The code is constructed so that an error occuring while trying to zip one file does
	 * not prevent the other files from being handled. Errors are reported and not
	 * thrown by this method.
	 */
	public void zipAll() {
		// Create the progress callback object
		ProgressReporter progress = new ProgressReporter(this, listener);
		
		// Create the receiving target file
		byte [] buffer = new byte[1024];
		try {
			// Compute the total size to be zipped from the sizes of the files and folders
			long totalSize = 0;
			// This first pass sums the sizes of existing paths. The total is the 100% mark for
			// progress.
			for (String path : (Iterable<String>) paths) {
				File file = new File(path);
				// Skip paths that do not exist
				if (!file.exists()) continue;
				totalSize += FileUtils2.folderSize(file);
			}
			long totalDone=0;
			
			// Opening the target creates or truncates it. If that fails, nothing is zipped and the
			// outer catch reports it.
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(targetPath));
			// Zip all files in the path table
			try {
				for (String path : (Iterable<String>) paths) {
					// Cancellation is checked between paths and between buffer reads. A cancelled
					// file still has its entry closed, so the archive keeps a truncated entry.
					if (cancelled) {
						break;
					}
					File file = new File(path);
					
					// Skip paths that do not exist
					if (!file.exists()) continue;
					
					// Zip a single file
					if (!file.isDirectory()) {
						FileInputStream in;
						try {
							in = new FileInputStream(file);
						} catch (Exception e) {
							ErrorReporter.report(e, getClass(), "zip entry");
							continue;
						}
						// Add ZIP entry to output stream.
						try {
							// Only the file name is stored. Two files with the same name in
							// different folders make putNextEntry throw ZipException; that is
							// reported and the remaining paths are still processed.
							String zippedFileName = file.getName();
							out.putNextEntry(new ZipEntry(zippedFileName));
							// Transfer bytes from the file to the ZIP file
							int len;
							while ((len = in.read(buffer)) > 0) {
								// If operation was cancelled, leave the method
								if (cancelled) {
									break;
								}
								out.write(buffer, 0, len);
								totalDone = totalDone + len;
								// Percent is bytes done over the total, e.g. 300 of 1200 gives 25.
								// Multiplying before dividing keeps integer precision.
								progress.setProgress((int)((100*totalDone)/totalSize));
							}
							// Complete the entry
							out.closeEntry();
						} catch (Throwable e) {
							ErrorReporter.report(e, getClass(), "zip entry");
						}
						in.close();
					}
					// Zip a folder
					else {
						if (folderWriter == null) {
							// Created once and reused for every folder; it shares this output
							// stream and buffer.
							folderWriter = new ZipFolderWriter(this, out, buffer);
						}
						// Add ZIP entry with a directory path
						try {
							folderWriter.zipFolder(file);
						} catch (Exception e) {
							ErrorReporter.report(e, getClass(), "failed to zip folder");
						}
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "zip files");
			}
			// Complete the ZIP file
			out.close();
		} catch (Throwable e) {
			// Every failure ends here, including opening the target. The progress reporter is
			// still released afterwards, which sends onFinish.
			ErrorReporter.report(e, getClass(), "zipping "+targetPath);
		}
		// Remove the progress callback object
		progress.release();
	}
	
	/**
	 * ZipFolderWriter polls this during its copy loop.
	 */
	final boolean isCancelled() {
		return cancelled;
	}
}
