package CVS.util;

import java.io.File;

/**
 *
 * Executable implementation for a FileUtils2.copyFile task, used to copy all the files
 * contained in a source directory at a destination directory (full path)
 *
 */
class CopyFolderTask implements Executable {
	
	/**
	 * The data type for identifying the source folder
	 */
	private File src;
	/**
	 * The data type for identifying the destination folder
	 */
	private File dest;
	/**
	 * The name of the file that needs to be copied from the source directory at
	 * the destination directory
	 */
	private String fileName;
	
	/**
	 * CopyFolderTask's constructor which initializes the source and destination
	 * directories and the name of the file that needs to be copied from the
	 * source directory at the destination directory
	 */
	public CopyFolderTask(File src, File dest, String fileName) {
		this.src = src;
		this.dest = dest;
		this.fileName = fileName;
	}
	
	/**
	 * Copies the selected file from the source directory at the destination
	 * directory
	 */
	@Override
	public void execute() {
		// Recurses when fileName names a subfolder, because copyFileIn goes through copyFile,
		// which hands directories to copyFolder.
		FileUtils2.copyFileIn(src, dest, fileName);
	}
}
