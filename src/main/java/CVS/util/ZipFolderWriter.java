package CVS.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import CVS.LifecycleObject;

class ZipFolderWriter extends LifecycleObject { 
	
	/** The ZipTask owning an instance of this task. */
	final ZipTask owner;

	/** Internal field used to store the length of the fixed folder path prefix used as base for zipping. */
	private int basePrefixLength;
	
	/** The ZIP output stream to be written to. */
	private ZipOutputStream zipStream;
	/** The byte buffer used by the zip operation. */
	private byte[] buffer;
	
	ZipFolderWriter(ZipTask owner,ZipOutputStream out, byte buffer[])
	{
		this.owner = Objects.requireNonNull(owner);
		this.zipStream = out;
		this.buffer = buffer;
	}
	
	//zip the directory recursively
	//@param dir the directory to be zipped
	private void zipDirectory(File dir) throws IOException
	{
		BufferedInputStream origin=null;
		File entries[] = dir.listFiles();
		//add an entry for an empty directory
		if(dir.listFiles().length==0)
		{
			// A trailing separator marks a directory entry. Only empty folders get one; other
			// folders are implied by their files' paths.
			ZipEntry en = new ZipEntry(dir.getAbsolutePath().substring(basePrefixLength).replace(File.separatorChar, '/')+"/");
			zipStream.putNextEntry(en);
			zipStream.closeEntry();
		}
		
		for (File entry2 : entries) 
		{
			//if directory, do recursion
			if (entry2.isDirectory()) 
			{
				zipDirectory(entry2);
			} 
			else 
			{
				try 
				{
					origin = new BufferedInputStream(new FileInputStream(entry2), buffer.length);
					// The name is the absolute path with the parent prefix cut off, e.g.
					// /a/b/c/d.txt under parent /a/b is stored as c/d.txt.
					ZipEntry en = new ZipEntry(entry2.getAbsolutePath().substring(basePrefixLength).replace(File.separatorChar, '/'));
					zipStream.putNextEntry(en);

					// Transfer bytes from the file to the ZIP file
					int len;
					// The buffer is shared with ZipTask; calls run one after another, never at the
					// same time.
					while ((len = origin.read(buffer, 0, buffer.length)) != -1) 
					{
						// If operation was cancelled, leave the method
						if (owner.isCancelled())
						{
							break;
						}
						zipStream.write(buffer, 0, len);
					}
				}
				finally
				{
					// The entry is closed even when reading fails or the copy is cancelled,
					// leaving the stream ready for the next entry.
					zipStream.closeEntry();			
					if (origin != null)
					{
						origin.close();
					}
				}
			}
		}
	}  

	/**
	 * zip a folder and its contents, maintaining relative paths.
	 * @param fileToZip the folder to be zipped
	 */
	void zipFolder(File fileToZip) throws IOException
	{
		//get length of fixed prefix part
		basePrefixLength = fileToZip.getParentFile().getAbsolutePath().length()+1;
		// basePrefixLength is the parent path length plus one separator, e.g. /a/b gives 5, so
		// entry names start with the zipped folder's own name.
		zipDirectory(fileToZip);
	}

	@Override
	public void release() {
		zipStream=null;
		buffer=null;
	}
}
