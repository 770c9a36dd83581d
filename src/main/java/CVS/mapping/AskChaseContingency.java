package CVS.mapping;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for mp3 sounds (*.mp3).
 */
class AskChaseContingency extends FileFilter
{
	@Override
	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith( ".mp3" );
	}

	@Override
	public String getDescription() {
		return "MP3 Files (*.mp3)";
	}
}
