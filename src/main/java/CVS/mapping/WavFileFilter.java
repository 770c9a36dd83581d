package CVS.mapping;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for wave sounds (*.wav).
 */
class WavFileFilter extends FileFilter
{
	@Override
	public boolean accept( File f ) {
		// Directories stay visible so the chooser can navigate into them.
		return f.isDirectory() || f.getName().toLowerCase().endsWith( ".wav" );
	}

	@Override
	public String getDescription() {
		return "WAV Files (*.wav)";
	}
}
