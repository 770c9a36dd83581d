package CVS.algo.tester;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter of the tester's file panel: the XML files that hold an algorithm.
 */
class AlgorithmFileFilter extends FileFilter
{
	//the panel that shows the chooser
	final FileChooserPanel owner;

	AlgorithmFileFilter(FileChooserPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean accept(File f)
	{
		// Directories stay visible so the chooser can navigate into them.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	@Override
	public String getDescription()
	{
		return "Algorithm Files (*.xml)";
	}
}
