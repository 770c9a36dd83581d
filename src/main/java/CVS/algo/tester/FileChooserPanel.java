package CVS.algo.tester;

import CVS.CVSApplication;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;

/**
 * 
 * Allow the user to select a existing algorithm to load in the tester
 * 
 * 
 */
class FileChooserPanel extends ComponentPanel implements StringActionListener
{
	//the listener for the chooser
	private AlgorithmLoader listener;

	//the field where we put the name of the file
	private EditorField fileField;

	//the button that opens the file chooser
	private ComponentButton chooserButton;

	/**
	 * 
	 * Create the panel that reads the input files
	 */
	public FileChooserPanel(AlgorithmLoader tester)
	{
		super();

		// Can be null after close, which makes loadFile skip the load.
		listener = tester;

		fileField = new EditorField("");
		// Read-only: the field only shows the name of the file chosen through the button.
		fileField.setEditable(false);
		fileField.setFixedSize(300, 25);

		chooserButton = new ComponentButton("chooser");
		chooserButton.setIcon(IconLoader.loadIcon("search"));
		chooserButton.setFixedSize(25, 25);
		chooserButton.addFireListener(this);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(Box.createHorizontalStrut(5));
		this.add(new AutoSizeLabel("Choose the XML file that holds the algorithm data:"));
		this.add(Box.createHorizontalStrut(25));
		this.add(Box.createHorizontalGlue());
		this.add(fileField);
		this.add(chooserButton);
		this.add(Box.createHorizontalStrut(5));

		this.setBorder(BorderFactory.createTitledBorder("Load"));
		this.setHeight2(60);
	}

	@Override
	public void close()
	{
		if (this.canClose())
			return;

		chooserButton.removeFireListener(this);
		chooserButton.dispose();
		fileField.dispose();
		listener = null;

		super.close();
	}

	/**
	 * Called by the chooser button to open the file chooser
	 */
	@Override
	public void actionPerformed(String actionCommand)
	{
		if (actionCommand.equals("chooser"))
		{
			JFileChooser chooser = new JFileChooser();

			// get the last accessed folder
			String lastDir = FileUtils2.getLastFolderPath("Tester");

			if (lastDir == null)
				lastDir = CVSApplication.getWorkingFolder()
						+ File.separator + "test_algo";

			// set the current directory
			chooser.setCurrentDirectory(new File(lastDir));

			chooser.setFileFilter(new AlgorithmFileFilter(this));

			// Cancelling the dialog leaves the field and the loaded algorithm unchanged.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				File f = chooser.getSelectedFile();

				// save the last working folder
				FileUtils2.saveLastFolderPath(f.getParent(), "Tester");

				// show the selected file name
				fileField.setText(f.getName());

				// load the file
				loadFile(f);
			}
		}
	}

	/**
	 * Load the content of the file and parse it to a {@link XmlNode} object
	 * 
	 * @param f The file to load
	 */
	private void loadFile(File f)
	{
		try
		{
			XmlFile file = new XmlFile(f.getAbsolutePath());

			XmlNode node = file.load();

			// An empty parse result or a closed panel loads nothing. Load errors are reported, not
			// thrown.
			if (node != null)
				if (listener != null)
					listener.loadAlgorithm(node);

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - load the test file");
		}
	}

}
