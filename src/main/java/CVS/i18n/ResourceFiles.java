package CVS.i18n;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.Language;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Purpose: Utility functions for accessing resource files.
 * 
 * 
 */
public class ResourceFiles
{
	/**
	 * Ensure all translations are complete for a given resource base name.
	 * 
	 * @param baseFileName
	 *            Base file name, e.g. "Gender" for "Gender.res", etc.
	 * @returns TRUE if the resource set is complete, otherwise FALSE.
	 */
	public static boolean isResourceSetComplete( String baseFileName )
	{
		Language[ ] languages = AppVersion.getLanguages();

		// check all languages
		for( Language language : languages )
		{
			String sLanguage = language.toString();

			// English uses the bare name and other languages add _CODE. For example, Gender with
			// code FR gives Gender_FR.res.
			String sResourcePath = CVSApplication.getWorkingFolder() + "resources" + File.separator + baseFileName
					+ ( sLanguage.equals( "EN" ) ? "" : "_" + sLanguage ) + ".res";
			sResourcePath = FilenameUtils.normalize( sResourcePath );

			File resFile = new File( sResourcePath );

			// we need a writeable resource file for every language supported.
			if( !resFile.exists() )
				return false;
			else if( !resFile.canWrite() )
				return false;
		}

		return true;
	}

	/**
	 * Return whether or not there is a file resource for a given language code.
	 * 
	 * @param baseName
	 *            Resource base name.
	 * @param langCode
	 *            The Language code for the file.
	 * @return TRUE if the file exists on the file system, otherwise FALSE.
	 */
	static boolean hasResourceFor( String baseName, String langCode )
	{
		Language[ ] languages = AppVersion.getLanguages();

		// can the language code map to a resource file?
		for( Language language : languages )
		{
			// Only codes of supported languages are checked, so any other code returns false
			// without touching the disk.
			if( langCode.equals( language.toString() ) )
			{
				// try to load the file resource using the path name
				String fileName = baseName + "_" + langCode + ".res";
				// getName drops any directory part of the name, so the path stays inside the
				// resources folder.
				fileName = FilenameUtils.getName( fileName );
				String filePath = CVSApplication.getWorkingFolder() + File.separator + "resources" + File.separator + fileName;
				filePath = FilenameUtils.normalize( filePath );

				File file = new File( filePath );

				// return TRUE if the file exists on the disk
				if( file.exists() )
					return true;
			}
		}

		return false;
	}

}
