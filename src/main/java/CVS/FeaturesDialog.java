/*
 * A popup listing features, one tab per category from the data source. A category with a single
 * feature gets one FeatureTable in a scroll pane; other categories get a CategoryPanel of stacked
 * tables. Below the tabs sit an info text with a link, a legend for the two cross icons drawn by
 * FeatureCellRenderer, a video help panel and an OK button that hides the popup. The constructor
 * sets the fonts and the button first, because buildLayout and the tables read them. It then sizes
 * the window from font metrics, tab count and screen size.
 */
package CVS;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

class FeaturesDialog extends PopupContent
{	
	Font plainFont;
	Font boldFont;
	/**
	 * The header texts double as column names and filter attribute keys, so FeatureTableModel and
	 * FeatureTableSettings must see these same strings.
	 */
	String featureHeader = Messages.getMessage("General", "Feature");
	String availableHeader = Messages.getMessage("General", "Available");	
	FeatureDataSource dataSource;
	private OkPane buttonPanel;
	CloseAndMaxTabbedPane categoryTabs;
    /**
     * Maps a category name to the list of FeatureTableModels shown in that tab; it is filled only
     * by CategoryPanel.
     */
    Map categoryPanels = new HashMap();
	/**
	 * Replaced by each FeatureTable as it is constructed, and shared by all tables.
	 */
	FeatureCellRenderer cellRenderer;

	private void buildLayout()
	{
		ComponentPanel panel1 = new ComponentPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		
		categoryTabs = new CloseAndMaxTabbedPane(2);
		categoryTabs.setScrollButtonsVisible(false);
		categoryTabs.setFont(plainFont);
				
		ObjectListView categories = dataSource.getCategories();
		
		for (int i=0; i<categories.size(); i++)
		{			
			String category = (String)categories.get(i);	
			
			ObjectListView features = dataSource.getFeatures(category);
			// A single-feature category gets no title bar, and its table is not put in
			// categoryPanels, so onRecord sorts that table alone.
			if (features.size() == 1)
			{
				ObjectListView values = dataSource.getValues(category, (String)features.first());
				
				ObjectList list = new ObjectList();
				list.addAll(values);				
				categoryTabs.addTab(Messages.getMessage("General", category), new JScrollPane(new FeatureTable(this, list)));
			}
			else
			{
				categoryTabs.addTab(Messages.getMessage("General", category), new CategoryPanel(this, category, dataSource));				
			}			
		}
		panel1.add(categoryTabs);
		
		ComponentPanel panel2 = new ComponentPanel();
		
		ComponentPanel panel3 = new ComponentPanel();
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
		
		// The info text is 12 points below the plain font but never under 12; for example, 28
		// gives 16 and 20 gives 12.
		float fontSize = Math.max(plainFont.getSize() - 12, 12);		
		Font infoFont = FontFactory.deriveFontBySize(plainFont, fontSize);
		// This local bold font shadows the field, so only the info text uses the smaller bold size
		// while the tables keep the field's font.
		Font boldFont = FontFactory.deriveFontByStyle(infoFont, FontStyle.STYLE_BOLD);		
		{
			StyledTextPanel textPanel = new StyledTextPanel();			
			textPanel.appendText(Messages.getMessage("General", "to_change_features"), boldFont, textPanel.getTextColor());			
	        textPanel.appendHyperlink(Messages.getMessage("Properties", "<click here>"), Provisioning.getInstance().getUrl(),
	        		boldFont, textPanel.getAccentColor());
	        
	        InfoPanel2 infoPanel = new InfoPanel2(textPanel);			
			infoPanel.setFont(plainFont);
			panel3.add(infoPanel);					     					
		}		
		{	
			// legend for the exchange fee and paper trading markers
			panel3.add(Box.createVerticalStrut(5));	
			
			int height = FallbackFont.getMetrics(infoFont).getHeight();
			
			// Same clamp as the renderer: the info font height minus 5, kept within 16..32. Here,
			// sizes up to and including 22 use the small images.
			int r = Math.min(32, (Math.max(16, height -5)));
			String name = r <= 22 ? "latin cross small" : "latin cross large";
			
			String text = Messages.getMessage("General", "Exchange fees apply");			
			JLabel label = new JLabel(text);			
			label.setIcon(IconLoader.loadIconScaled(name, r));
			label.setFont(infoFont);
			
			text = Messages.getMessage("General", "paper_trading_only");
			
			name = r <= 22 ? "double latin cross small" : "double latin cross large";

			JLabel label2 = new JLabel(text);
			label2.setIcon(IconLoader.loadIconScaled(name, r));
			label2.setFont(infoFont);
			
			ComponentPanel labelsPanel = new ComponentPanel();			
			labelsPanel.setLayout(new GridLayout(2,1,0,0));
			labelsPanel.add(label);
			labelsPanel.add(label2);
			
			panel3.add(labelsPanel);
		}

		
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panel2.add(panel3);		
		panel2.add(Box.createVerticalStrut(10));
		VideoHelpPanel videoHelpComp = new VideoHelpPanel("CVS.ProvisioningFeaturesDialog");
		panel2.add(videoHelpComp);
		panel2.add(Box.createVerticalStrut(10));
		panel2.add(buttonPanel);
		panel2.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				
		setLayout(new BorderLayout());
		add(panel1, BorderLayout.CENTER);
		add(panel2, BorderLayout.SOUTH);
	}
	
	@Override
	protected void onCommand(String command)
	{
		// Only Ok is handled here; any other command goes to the base class.
		if (command.equals("Ok"))
			hidePopup();
		else
			super.onCommand(command);		
	}
	
	/**
	 * Detaches the action listener from the button panel before it is disposed.
	 */
	@Override
	public void dispose()
	{
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}
	
	public FeaturesDialog(FeatureDataSource dataSource)
	{
		this.dataSource = dataSource;
		
		plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);						
		boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
					
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);		
		
		int tabsFontSize = plainFont.getSize();
		FontMetrics fm = FallbackFont.getMetrics(plainFont);
		buttonPanel = new OkPane(BoxLayout.X_AXIS);
		buttonPanel.addListener(getActionListener());
	    // The button is three text lines tall, capped at 80. Its width is 15 widths of 'W' plus
	    // 25; for example, a 14 px 'W' gives 235.
	    int height = Math.min(80, fm.getHeight() * 3);
		int width = fm.charWidth('W') * 15 + 25;
		buttonPanel.setControlSize("Ok", width, height);
		buildLayout();		
		setTitle(Messages.getMessage("General", "Features"));
		
		Dimension dim = ScreenHelper.getInstance().getScreenSize(CVSApplication.getInstance().getGraphicsConfiguration());
		// The height starts at nine text lines, with at least 120. It then grows by one tab height
		// per tab and is capped 70 px below the screen height.
		int y =  Math.max(120, fm.getHeight() * 9);
		
		// add the height of the tabs
		int tabHeight = categoryTabs == null ? 20 : categoryTabs.getUI().getTabSize(categoryTabs, 0).height;
		int k = categoryTabs == null ? 0 : categoryTabs.getTabCount(); 
		y += tabHeight * k; 
		
		if (y > dim.height - 70)
			y = dim.height - 70;
		
		// The width is a fraction of the screen width: the font size divided by 36, at least 0.4.
		// For example, a 12-point font gives 0.333, raised to 0.4, so a 1920 px screen gives 768
		// px.
		float x = Math.max(tabsFontSize / 36.0f, 0.4f);
		int datePadd = (int) Math.round(dim.getWidth() * x);		
		setSize2(new Dimension(datePadd, y));
				
		setResizable(true);		
	}	
}
