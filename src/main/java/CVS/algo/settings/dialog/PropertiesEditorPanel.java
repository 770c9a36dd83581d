package CVS.algo.settings.dialog;

import CVS.ComponentsV2.ClockLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel used in the {@link PropertiesDialog}. 
 *
 */
public class PropertiesEditorPanel extends ComponentPanel {

	public PropertiesEditorPanel() {
		buildLayout();
	}
	
	public void buildLayout(){
		
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BorderLayout());

		ComponentPanel oddPanel = new ComponentPanel();
		oddPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Odd rows colors")));
		// Two rows: background above foreground.
		oddPanel.setLayout(new GridLayout(2, 1, 5, 5));
		// Odd rows default to white background and black foreground. Even rows use the inverse.
		oddPanel.add(createEditor(new ColorSwatch("Odd Background Color", Color.WHITE), "Background"));
		oddPanel.add(createEditor(new ColorSwatch("Odd Foreground Color", Color.BLACK), "Foreground"));

		ComponentPanel evenPanel = new ComponentPanel();
		evenPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Even rows colors")));
		evenPanel.setLayout(new GridLayout(2, 1, 5, 5));
		evenPanel.add(createEditor(new ColorSwatch("Even Background Color", Color.BLACK), "Background"));
		evenPanel.add(createEditor(new ColorSwatch("Even Foreground Color", Color.WHITE), "Foreground"));

		ComponentPanel fontPanel = new ComponentPanel();
		fontPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Font")));
		fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.X_AXIS));
		fontPanel.add(createEditor(new IntegerEditor("Font Size", FontFactory.getInstance()
				.resolveDefaultSize()), "Font Size"));

		ComponentPanel panels = new ComponentPanel();
		// A 2x2 grid holds three panels, so the fourth cell stays empty.
		panels.setLayout(new GridLayout(2, 2, 5, 5));
		panels.add(oddPanel);
		panels.add(evenPanel);
		panels.add(fontPanel);

		mainPanel.add(panels, BorderLayout.NORTH);

		add(mainPanel);
	}

	/**
	 * Method to clean components of this design
	 * @see CVS.ComponentsV2.ComponentPanel#dispose()
	 */
	@Override
	public void dispose() {
		if(canClose())
			return;
		
		super.dispose();
	}
	
	/**
	 * Method to load the settings into the editors
	 * @param settings
	 */
	public void loadSettings(AlgoSettings settings) {
		
	}

	/**
	 * Method to save the current settings
	 * @param settings
	 */
	public void saveSettings(AlgoSettings settings) {
		
	}
	
	/**
	 * Architecture of the property editor is the following:
	 * <ul>
	 * <li> Panel: a panel with a horizontal box layout
	 * <li> Left Label: label with the given name, added only if the name is not empty
	 * <li> Right Editor: editor placed after the label
	 * </ul>
	 * @param editor
	 * 		the editor to be added
	 * @param labelName
	 * 		the label name that will be visible on the left side of the editor 
	 * @return
	 * 		a box panel containing the label at the left and the property editor < Label:PropertyEditor >, or null if the editor is null
	 */
	private JComponent createEditor(JComponent editor, String labelName) {
		
		// A null editor returns null without building a panel.
		if(editor==null){
			return null;
		}
		
		// The panel is returned even if building fails below, and may then lack the label or the
		// editor.
		JPanel borderPanel = new JPanel();
		
		try{
			ClockLabel leftPropLabel = null;
			// Only the exact empty string skips the label. A null name still creates a ClockLabel.
			if(!"".equals(labelName)){
				leftPropLabel = new ClockLabel(labelName);
			}
			
			// Get the default font metrics
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			FontMetrics metrics = FallbackFont.getMetrics(font);
			
			// Example: a 'W' width of 10 px gives 10 * 6 + 30 = 90 px. Minimum, preferred and
			// maximum are all set to this size, so every editor stays fixed.
			int width = metrics.charWidth('W') * 6 + 30;
			int height = metrics.getHeight() + 6;
			Dimension dim = new Dimension(width, height);
			
			editor.setFont(font);
			editor.setMinimumSize(dim);
			editor.setPreferredSize(dim);
			editor.setMaximumSize(dim);
			
			borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.X_AXIS));
			if(!"".equals(labelName)){
				borderPanel.add(leftPropLabel);
				borderPanel.add(Box.createHorizontalStrut(10));
				borderPanel.add(Box.createHorizontalGlue());
			}
			borderPanel.add(editor);
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "AE - create a property editor in dialog");
		}
		
		return borderPanel;
	}
	
}
