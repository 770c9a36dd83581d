/*
 * Builds a save dialog that puts an image-settings panel beside a JFileChooser offering only JPG
 * and PNG filters. The constructor loads the passed settings into the dialog's own ImageSettings,
 * whose property components are the controls shown, so every edit lands in that instance and
 * callers read it back through getSettings. One SettingsChangeListener is attached to the chooser
 * and to each settings property, and one ImageDialogActionHandler to the chooser and the keyboard
 * manager. On a command, the handler sets approved and copies the chosen filter's type into the
 * settings before closing. Callers then read isApproved, getSelectedFile and getSettings, and
 * dispose detaches these listeners.
 */
package CVS.image;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.util.FileUtils2;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class ImageSavingDialog extends PopupContent {

	/**
	 * Starts false and becomes true only when the action handler sees an approve with a selected
	 * file, so a cancel or Escape leaves it false.
	 */
	boolean approved;
	private JFileChooser fileChooser;
	private ImageSettings editor = new ImageSettings();
	/**
	 * The file that replaceExtension builds new names from. While it is non-null, later calls
	 * start from it instead of the chooser's current selection.
	 */
	File cachedFile;
	private KeyboardManager bm;
	private JLabel typeLabel, sizeLabel;
	/**
	 * This width and defaultHeight are the size shown when rescaling is off.
	 */
	private int defCustWidth;
	private int defaultHeight;
	private ImageDialogActionHandler bAction;
	/**
	 * Both filters are matched by identity in saveTypeFromFilter, so these exact instances must be
	 * the ones given to the chooser.
	 */
	JpgFileFilter jpgFilter;
	PngFileFilter pngFilter;
	private SettingsChangeListener listener;

	public ImageSavingDialog(ImageSettings settings, 
	                         int defaultWidth, int defaultHeight) {
		// The settings must be copied in before create(), because create() takes the Width, Height
		// and checkbox components from these properties.
		editor.copyFrom(settings);
		approved = false;
		defCustWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		bAction = new ImageDialogActionHandler(this);
		fileChooser = new JFileChooser();
		fileChooser.addActionListener(bAction);
		// The labels are created before create(), which sets their fonts and places them.
		// updateSizeLabel later fills in their text.
		typeLabel = new JLabel();
		sizeLabel = new JLabel();
		create();
		// This needs the filters that create() builds. It runs before the listener is attached, so
		// the initial filter choice does not reach it.
		selectFilterBasedOnEditor();
		updateEnableWidthHeight();
		updateSizeLabel();
		listener = new SettingsChangeListener(this);
		fileChooser.addPropertyChangeListener(listener);
		PropertyContainer pc = editor.getSettingsGroup();
		// Each property gets the listener, so any edit refreshes the size and type labels through
		// onSettingChanged.
		for (Enumeration propEnum = pc.propertyNames(); propEnum.hasMoreElements(); ) {
			pc.getProperty((String)propEnum.nextElement()).addChangeListener(listener);
		}
		// Enter approves and Escape cancels the selection
		bm = new KeyboardManager(this);
		bm.registerAction(new KeyActionDescriptor(
		                  "ApproveSelection", 
		                  KeyEvent.VK_ENTER),
		                  JComponent.WHEN_IN_FOCUSED_WINDOW);
		bm.registerAction(new KeyActionDescriptor(
		                  "CancelSelection", 
		                  KeyEvent.VK_ESCAPE),
		                  JComponent.WHEN_IN_FOCUSED_WINDOW);
		bm.addActionListener(bAction);
	}
	
	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		
		// Detaches the handler and the listener from the keyboard manager, from each settings
		// property and from the chooser, mirroring what the constructor attached.
		bm.removeActionListener(bAction);
		bm.release();
		PropertyContainer pc = editor.getSettingsGroup();
		for (Enumeration propEnum = pc.propertyNames(); propEnum.hasMoreElements(); ) {
			pc.getProperty((String)propEnum.nextElement()).removeChangeListener(listener);
		}
		
		fileChooser.removePropertyChangeListener(listener);
			
		fileChooser.removeActionListener(bAction);	
			
		// Clearing the handler is done after it has been removed from both the chooser and the
		// keyboard manager.
		bAction = null;
		super.dispose();
	}

	private void create() {
		Font fo = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metr = FallbackFont.getMetrics(fo);
		int width = 0;
		int height = metr.getHeight() + 5;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Text fields get the width of four "W" glyphs plus 40 pixels. For example, with a
		// 10-pixel "W" and a 15-pixel font height, each field is 80 by 25 and each row is 20 high.
		int widthTextFie = metr.stringWidth("W") * 4 + 40;
		Dimension textSize = new Dimension(widthTextFie, height + 5);

		ComponentPanel rightPanel = new ComponentPanel();
		ComponentPanel optionsPanel = new ComponentPanel();
		ComponentPanel useCustomSizePanel = new ComponentPanel();
		// The checkbox is the property's own component, so toggling it changes the setting
		// directly. The cast requires that property's component to be a JCheckBox.
		JCheckBox useCustomSize = (JCheckBox)editor.getSettingsGroup()
		                                           .getProperty("Rescale Image")
		                                           .getOrCreateComponent();
		useCustomSize.setText(Messages.getMessage("Options", 
		                                          "Rescale Image"));
		useCustomSize.setFont(fo);
		// Setting the minimum, maximum and preferred sizes to the label width plus 30 pins the
		// checkbox size, so BoxLayout neither stretches nor squeezes it.
		width = useCustomSize.getFontMetrics(fo)
		                     .stringWidth(Messages.getMessage("Options", 
		                                                      "Rescale Image"));
		Dimension customSize = new Dimension(width + 30, height);
		useCustomSize.setMinimumSize(customSize);
		useCustomSize.setMaximumSize(customSize);
		useCustomSize.setPreferredSize(customSize);
		useCustomSizePanel.setLayout(new BoxLayout(useCustomSizePanel, 
		                                           BoxLayout.X_AXIS));
		useCustomSizePanel.add(Box.createHorizontalStrut(5));
		useCustomSizePanel.add(useCustomSize);
		useCustomSizePanel.add(Box.createHorizontalGlue());
		useCustomSizePanel.add(Box.createHorizontalStrut(5));
		useCustomSizePanel.setHeight2(height);
		ComponentPanel widthPanel = new ComponentPanel();
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));
		widthPanel.add(Box.createHorizontalStrut(5));
		JLabel widthLabel = new JLabel(Messages.getMessage("Properties", 
		                                                         "Width"));
		widthLabel.setFont(fo);
		widthPanel.add(widthLabel);
		widthPanel.add(Box.createHorizontalGlue());
		// The field is the Width property's component, so typing into it updates the editor's
		// width, and the property's change listener then refreshes the size label.
		JComponent widthFiel = editor.getSettingsGroup()
		                             .getProperty("Width")
		                             .getOrCreateComponent();
		widthFiel.setFont(fo);
		widthFiel.setPreferredSize(textSize);
		widthFiel.setMinimumSize(textSize);
		widthFiel.setMaximumSize(textSize);
		widthPanel.add(widthFiel);
		widthPanel.add(Box.createHorizontalStrut(5));
		widthPanel.setHeight2(height);
		ComponentPanel heightPanel = new ComponentPanel();
		heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.X_AXIS));
		heightPanel.add(Box.createHorizontalStrut(5));
		JLabel heightLabel = new JLabel(Messages.getMessage("Options", "Height"));
		heightLabel.setFont(fo);
		heightPanel.add(heightLabel);
		heightPanel.add(Box.createHorizontalGlue());
		JComponent heightFiel = editor.getSettingsGroup()
		                              .getProperty("Height")
		                              .getOrCreateComponent();
		heightFiel.setFont(fo);
		heightFiel.setPreferredSize(textSize);
		heightFiel.setMinimumSize(textSize);
		heightFiel.setMaximumSize(textSize);
		heightPanel.add(heightFiel);
		heightPanel.add(Box.createHorizontalStrut(5));
		heightPanel.setHeight2(height);
		ComponentPanel fixedColorsPanel = new ComponentPanel();
		JCheckBox fixedColors = (JCheckBox)editor.getSettingsGroup()
		                                         .getProperty("Printable Colors")
		                                         .getOrCreateComponent();
		fixedColors.setText(Messages.getMessage("Options", "Printable Colors"));
		fixedColors.setFont(fo);
		width = fixedColors.getFontMetrics(fo)
		                   .stringWidth(Messages.getMessage("Options", 
		                                                    "Printable Colors"));
		Dimension fixedSize = new Dimension(width + 30, height);
		fixedColors.setMinimumSize(fixedSize);
		fixedColors.setMaximumSize(fixedSize);
		fixedColors.setPreferredSize(fixedSize);
		fixedColorsPanel.setLayout(new BoxLayout(fixedColorsPanel, BoxLayout.X_AXIS));
		fixedColorsPanel.add(Box.createHorizontalStrut(5));
		fixedColorsPanel.add(fixedColors);
		fixedColorsPanel.add(Box.createHorizontalGlue());
		fixedColorsPanel.add(Box.createHorizontalStrut(5));
		fixedColorsPanel.setHeight2(height);
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.add(fixedColorsPanel);
		optionsPanel.add(useCustomSizePanel);
		optionsPanel.add(widthPanel);
		optionsPanel.add(Box.createVerticalStrut(5));
		optionsPanel.add(heightPanel);
		sizeLabel.setFont(fo);
		typeLabel.setFont(fo);
		TitledBorder tb = new TitledBorder(Messages.getMessage("Options", 
		                                                       "Image Settings"));
		tb.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		optionsPanel.setBorder(tb);
		ComponentPanel describePanel = new ComponentPanel();
		ComponentPanel sizePanel = new ComponentPanel();
		sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.X_AXIS));
		JLabel dimensionLabel = new JLabel(Messages.getMessage(
		                                    "Properties", "Size"));
		dimensionLabel.setFont(fo);
		sizePanel.add(dimensionLabel);
		sizePanel.add(Box.createHorizontalGlue());
		sizePanel.add(sizeLabel);
		sizePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		ComponentPanel typePanel = new ComponentPanel();
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		JLabel typeLabel2 = new JLabel(Messages.getMessage("Properties", "Type") + 
		                               ":");
		typeLabel2.setFont(fo);
		typePanel.add(typeLabel2);
		typePanel.add(Box.createHorizontalGlue());
		typePanel.add(typeLabel);
		typePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		describePanel.setLayout(new BoxLayout(describePanel, BoxLayout.Y_AXIS));
		describePanel.add(sizePanel);
		describePanel.add(typePanel);
		describePanel.add(Box.createVerticalGlue());
		TitledBorder titledBorder2 = new TitledBorder(Messages.getMessage(
		                                "Options", "Image Info"));
		titledBorder2.setTitleFont(FontFactory.getDefaultFontByStyle(
		                           FontStyle.STYLE_PLAIN));
		describePanel.setBorder(titledBorder2);
		rightPanel.setLayout(new BorderLayout(5, 5));
		rightPanel.add(optionsPanel, BorderLayout.NORTH);
		rightPanel.add(describePanel, BorderLayout.CENTER);
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));


		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// The folder is read under the same "ImageSavingDialog" key that the action handler writes
		// on approve, so the dialog reopens in the last folder saved to.
		String lastDirectory = FileUtils2.getLastFolderPath("ImageSavingDialog");
		if (lastDirectory != null) {
			fileChooser.setCurrentDirectory(new File(lastDirectory));
		}
		
		jpgFilter = new JpgFileFilter(this);
		pngFilter = new PngFileFilter(this);
		
		// With the accept-all filter removed, the user can choose only the JPG or PNG filter.
		fileChooser.removeChoosableFileFilter(
		    fileChooser.getAcceptAllFileFilter());
		fileChooser.addChoosableFileFilter(jpgFilter);
		fileChooser.addChoosableFileFilter(pngFilter);

		JPanel componentsPanel = new JPanel();
		componentsPanel.setLayout(new BoxLayout(
		                          componentsPanel, BoxLayout.X_AXIS));
		// BoxLayout places children in the order they are added, so the settings panel sits to the
		// left of the chooser.
		componentsPanel.add(rightPanel, BorderLayout.WEST);
		componentsPanel.add(fileChooser, BorderLayout.CENTER);
		add(componentsPanel);

		add(new VideoHelpPanel("CVS.Images.ImageSavingDialog",
				(byte)1));
	}

	public boolean isApproved() {
		return approved;
	}

	public File getSelectedFile() {
		return fileChooser.getSelectedFile();
	}

	public void setSelectedFile(File f) {
		fileChooser.setSelectedFile(f);
	}

	public File getCurrentDirectory() {
		return fileChooser.getCurrentDirectory();
	}

	public ImageSettings getSettings() {
		return editor;
	}

	/**
	 * The match is case-sensitive. Any other type leaves the chooser's current filter unchanged.
	 */
	private void selectFilterBasedOnEditor() {
		if (editor.getType().equals("Jpg")) {
			fileChooser.setFileFilter(jpgFilter);
		}
		else if (editor.getType().equals("Png")) {
			fileChooser.setFileFilter(pngFilter);
		}
	}

	/**
	 * The action handler calls this for approve and cancel alike, so the type follows the last
	 * filter shown. Any other filter leaves the type as it was.
	 */
	final void saveTypeFromFilter() {
		if (fileChooser.getFileFilter() == jpgFilter) {
			editor.setType("Jpg");
		}
		else if (fileChooser.getFileFilter() == pngFilter) {
			editor.setType("Png");
		}
	}

	// Replaces a known image extension of the selected file with the given one
	final void replaceExtension(String extension) {
		File f = cachedFile;
		// The selection is cached on first use, so later calls keep the same base name.
		if (f == null) {
			f = cachedFile = getSelectedFile();
		}
		
		// With no file selected, nothing is renamed.
		if (f == null) {
			return;
		}
		String path = f.toString();
		String ext = ImageSaver.getExtension(path);
		// The extension is stripped only when ImageSaver recognises it, and the extra 1 removes
		// the dot. For example, "pic.jpg" has length 7 and "jpg" has length 3, giving "pic", which
		// becomes "pic.png" for "png". An extension that formatName rejects stays, and the new one
		// is appended after it.
		if (ImageSaver.formatName(ext) != null) {
			path = path.substring(0, path.length() - ext.length() - 1);
		}
		
		String newPath = path + "." + extension;
		setSelectedFile(new File(newPath));
	}
	
	/**
	 * Only the rescale flag changes which fields are enabled. Every change refreshes the labels,
	 * because width, height or type may have changed.
	 */
	final void onSettingChanged(Property prop) {
		if (prop.getName().equals("Rescale Image")) {
			updateEnableWidthHeight();
		}
		
		updateSizeLabel();
	}

	private void updateEnableWidthHeight() {
		// When rescaling is off, Width and Height are disabled, since the shown size then comes
		// from the constructor's defaults.
		boolean isBook = ! editor.isRescaleImage();
		PropertyContainer pc = editor.getSettingsGroup();
		pc.getProperty("Width").setDisabled(isBook);
		pc.getProperty("Height").setDisabled(isBook);
	}

	final void updateSizeLabel() {
		// For example, with rescaling off and defaults of 1024 and 768, the label reads "1024 x
		// 768". With rescaling on and settings of 800 and 600, it reads "800 x 600". A type of
		// "Png" is shown as "PNG".
		int aWidth = editor.isRescaleImage() ? editor.getWidth() 
		                                 : defCustWidth;
		int aHeitht = editor.isRescaleImage() ? editor.getHeight() 
		                                 : defaultHeight;
		sizeLabel.setText(String.valueOf(aWidth) + " x " + 
		    String.valueOf(aHeitht));
		typeLabel.setText(editor.getType().toUpperCase());
	}

}
