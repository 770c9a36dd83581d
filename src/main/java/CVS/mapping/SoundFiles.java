/*
 * Resolves sound paths to file URIs for playback. Only existing regular files ending in mp3 or
 * wav, in any letter case, are accepted. toAudioUri handles files on disk, while
 * loadApplicationSound copies sounds bundled under "sounds/" on the class path into the temp
 * directory once and reuses that copy afterwards. Failures are reported through ErrorReporter, and
 * the public methods return null instead of throwing.
 */
package CVS.mapping;

import CVS.CVSApplication;
import CVS.quotes.TempDirManager;
import CVS.util.ErrorReporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundFiles
{
	private SoundFiles() {
	}
	public static String toAudioUri(String paramString1)
	{
		try {
			// Paths under "settings/sounds/" are relative to the working folder. For example,
			// "settings/sounds/a.wav" on Windows becomes the working folder joined directly, with
			// no separator added, to "settings\sounds\a.wav".
			if (paramString1.startsWith("settings/sounds/")) {
				String str = paramString1.replace("/", File.separator);
				paramString1 = CVSApplication.getWorkingFolder() + str;
			}
			File localFile = new File(paramString1).getAbsoluteFile();
			if ((localFile.exists()) && (!localFile.isDirectory())) {
				String strUri = localFile.toURI().toString();
				String strExt = getFileExtension(localFile);
				if ((strExt != null) && ((strExt.equals("mp3")) || (strExt.equals("wav"))))
				{
					return strUri;
				}throw new Exception("The audio file by absolute path: " + paramString1 + " cant't be loaded");
			}throw new Exception("The audio file dosn't exists:\npath= " + localFile.getAbsolutePath() + "\naudioFileAbsolutePath= " + paramString1);
		}
		catch (Exception localException)
		{
			ErrorReporter.report(localException, SoundFiles.class, "Exception loading audio file by absolute path.");
		}
		return null;
	}
	public static String loadApplicationSound(String paramString1)
	{
		try {
			TempDirManager localContext = TempDirManager.ensureInstance();
			String strApplicationDir = localContext.getTempDir();
			File localFile1 = new File(strApplicationDir + File.separator + "sounds");
			// A plain file named "sounds" does not block this step, though mkdir fails in that
			// case.
			if ((!localFile1.exists()) || (localFile1.isFile())) {
				localFile1.mkdir();
			}
			String strFolders = null;
			String strFileName = paramString1;
			// Splits at the last slash, so "alerts/beep.mp3" gives the folder "alerts" and the
			// file "beep.mp3". A single leading slash, as in "/beep.mp3", gives i = 0, so no split
			// is made.
			int i = paramString1.lastIndexOf('/');
			if (i > 0) {
				strFolders = paramString1.substring(0, i);
				strFileName = paramString1.substring(i + 1);
			}

			File localFile2 = null;
			if (strFolders != null) {
				File localFile3 = new File(localFile1.getAbsolutePath() + File.separator + strFolders);
				if ((!localFile3.exists()) || (localFile3.isFile())) {
					localFile3.mkdirs();
				}
				localFile2 = new File(localFile3.getAbsolutePath() + File.separator + strFileName);
			} else {
				localFile2 = new File(localFile1.getAbsolutePath() + File.separator + strFileName);
			}
			// A file already cached is reused without copying. If its extension is not mp3 or wav,
			// control falls through to the exception.
			if ((localFile2.exists()) && (!localFile2.isDirectory()) && (localFile2.isFile()))
			{
				String str = getFileExtension(localFile2);
				if ((str != null) && ((str.equals("mp3")) || (str.equals("wav"))))
				{
					return localFile2.toURI().toString();
				}
			} else {
				// Copy errors are reported inside copySoundResource, so the check below decides
				// the result.
				copySoundResource(paramString1, localFile2.getAbsolutePath());
				if ((localFile2.exists()) && (!localFile2.isDirectory()) && (localFile2.isFile()))
				{
					String str = getFileExtension(localFile2);
					if ((str != null) && ((str.equals("mp3")) || (str.equals("wav"))))
					{
						return localFile2.toURI().toString();
					}
				}
			}
			throw new Exception("Can't be loaded the application sound = " + paramString1);
		} catch (Exception localException) {
			ErrorReporter.report(localException, SoundFiles.class, "Exception at loading application sound");
		}
		return null;
	}
	private static void copySoundResource(String paramString1, String paramString2)
	{
		try
		{
			// The lookup uses the system class loader with the name prefixed by "sounds/". A
			// missing resource raises the exception below, and no file is written.
			InputStream localInputStream = ClassLoader.getSystemResourceAsStream("sounds/" + paramString1);

			if (localInputStream != null) {
				OutputStream os = null;
				try {
					os = new BufferedOutputStream(new FileOutputStream(paramString2));
					byte[] bytes = new byte[1024];

					int offset = 0;
					int length = bytes.length;

					int i = 0;
					// read returns -1 at the end of the stream, and with a buffer of 1024 it never
					// returns 0, so the loop copies the whole stream in chunks of up to 1 KB.
					while ((i = localInputStream.read(bytes, offset, length)) > 0)
						os.write(bytes, offset, i);
				}
				finally {
					try {
						if (localInputStream != null)
							localInputStream.close();
						if (os != null)
							os.close();
					} catch (IOException ioexception) {
						ErrorReporter.report(ioexception, SoundFiles.class, "Exception at closing the streams.");
					}
				}
			}
			else {
				throw new Exception("The audio file input stream is null.");
			}
		} catch (Exception localException) { ErrorReporter.report(localException, SoundFiles.class, "Exception at copying stream."); }
	}
	private static String getFileExtension(File paramFile)
	{
		String str1 = paramFile.getName();
		try {
			// With no dot, lastIndexOf gives -1 and the whole lowercased name is returned. For
			// example, "beep" yields "beep", which then fails the mp3/wav check.
			String str2 = str1.substring(str1.lastIndexOf(".") + 1);
			return str2.toLowerCase();
		}
		catch (Exception localException) {
		}
		return "";
	}
}
