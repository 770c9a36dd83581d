/*
 * A popup that lets the user pick a saved theme for one frame while previewing that frame with a
 * copy of the active theme. The constructor builds the widgets, lays them out and asks the themes
 * model for a refresh. The model answers through ThemesListener. onThemesClosed swaps the list for
 * a loading message and disables Ok. onThemesRefreshed restores the list, fills it, picks a
 * selection and enables Ok again. The button listener sets accepted, after which callers read
 * isAccepted and getFrameTheme.
 */
package CVS.themes;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class FrameThemesManagerDialog extends PopupContent implements Refreshable, ThemesListener {
	
	private FrameThemesButtonListener buttonListener;

	/**
	 * Written by FrameThemesButtonListener on Ok; stays false after Cancel.
	 */
	boolean accepted;

	private ThemesJList themesList;
	private OkCancelPane buttonPanel;
	private LayeredPreviewPanel previewPanel;
	private ThemesModel themesModel;
	/**
	 * Private clone of the active theme that feeds the preview, so the preview never works on the
	 * live theme; refreshThemeLabel recopies it from the active theme's XML.
	 */
	private Theme themeManager;
	private final String frameId;
	private final Color baseColor;

	private JLabel themeLabel;
	private JScrollPane scrollPane;

	
	public FrameThemesManagerDialog(String frameId, Color baseColor) {
		this.frameId = frameId;
		this.baseColor = baseColor;
		setTitle(Messages.getMessage("Properties", "id_import_theme")); 
		try{
			initComponents();
			layoutComponents();
			// The list fills later, when the model answers this request through onThemesRefreshed.
			themesModel.scheduleRefresh();
		}catch (Throwable e) {
			// Any failure during setup is reported and swallowed here, so the constructor returns
			// even if setup stopped partway.
			ErrorReporter.report(e,getClass(),"FrameThemesManagerDialog.FrameThemesManagerDialog() - ");
		}
	}

	@Override
	public void destroy(){

		if(canClose()){
			return;
		}

		themesList.dispose();
		previewPanel.destroy();
		themeManager.release();

		themesModel.release();
		
		// The listener is detached before the pane is destroyed, so no command reaches this dialog
		// during teardown.
		buttonPanel.removeListener(buttonListener);
		
		buttonPanel.destroy();
		
		
		super.destroy();
		
	}

	private void initComponents()  {

		
		themesModel = new ThemesModel();
		themesModel.addObserver(this);
		
		themeLabel=new JLabel(" ");
		themeLabel.setFont(getFont());

		buttonListener = new FrameThemesButtonListener(this);
		
		buttonPanel = new OkCancelPane();
		buttonPanel.addListener(buttonListener);
		buttonPanel.setFont(getFont());
				
		// For example, a font line height of 16 gives Ok and Cancel buttons 26 pixels tall.
		int buttonHeight = FallbackFont.getMetrics(getFont()).getHeight() + 10;
		buttonPanel.setControlHeight("Ok",buttonHeight);
		buttonPanel.setControlHeight("Cancel",buttonHeight);
		
		ModuleFactory moduleFactory=ModuleFactory.getInstance();
		themeManager = (Theme) ThemesManager.getInstance().getActiveTheme().clone();
		
		themesList=new ThemesJList(this);
		themesList.setFont(getFont());
		
		ModuleConfig config=themeManager.getModule(frameId);
		previewPanel=moduleFactory.createModuleView(config);
		// The module factory returns no view for some frame configs; those get a panel that only
		// shows a message.
		if(previewPanel==null){
			previewPanel=new NoPreviewThemePanel(config);
		}
		
		int size=getFont().getSize();
		// Preview width and height follow the font size through SwingUtils2.linearScale, so larger
		// fonts get a larger preview.
		previewPanel.setWidth2((int)SwingUtils2.linearScale(450.0,950.0,size));
		previewPanel.setHeight2((int)SwingUtils2.linearScale(160.0,350.0,size));
		
	}

	private void layoutComponents(){

		scrollPane=new JScrollPane(themesList);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane);

		int scrollWidth=(int)SwingUtils2.linearScale(160.0,350.0,getFont().getSize());
		// The scroll pane gets a font-scaled width but keeps the list's own preferred height.
		scrollPane.setPreferredSize(new Dimension(scrollWidth,themesList.getPreferredSize().height));
		
		JPanel gridPanel=new JPanel(new GridBagLayout());
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.insets=new Insets(0,0,10,10);
		constraints.weightx=1.0;
		constraints.weighty=1.0;
		constraints.anchor=GridBagConstraints.WEST;
		// The list column spans both grid rows, beside the theme label in row one and the preview
		// in row two.
		constraints.gridheight=2;
		constraints.fill=GridBagConstraints.VERTICAL;
		gridPanel.add(panel,constraints);
		
		constraints.gridheight=1;
		constraints.gridx=1;
		
		constraints.weightx=0.0;
		constraints.fill=GridBagConstraints.VERTICAL;
		constraints.insets=new Insets(0,0,10,10);
		gridPanel.add(themeLabel,constraints);
		
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.insets=new Insets(0,0,10,0);
		gridPanel.add(previewPanel,constraints);

		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		add(gridPanel);
		
		add(Box.createVerticalStrut(10));
		add(buttonPanel);
		
		Border border = BorderFactory.createEmptyBorder(10,10,10,10);
		gridPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), 
                                                           BorderFactory.createEmptyBorder(10,10,0,10))); 
		setBorder(border);
	}

	

	@Override
	public void onThemesRefreshed(ObjectListView newCustomModuleList) {
		try{
			// Ends the loading state first, putting the list back into the scroll pane and
			// re-enabling Ok.
			setLoading(false);

			updateListData(newCustomModuleList);

			// A theme whose base color equals the dialog's base color wins; without a base color
			// or a match the selection falls back to the entry named Default.
			Theme2 base=null;
			
			if(baseColor!=null){
				base=getThemeForBaseColor(baseColor);
			}
			
			if(base!=null){
				
				themesList.setSelectedValue(base, true);
			}else{
				
				// Theme2 equality compares ids only, and a Theme2 built from a name alone has id
				// "0", so this selects whichever entry carries that id.
				themesList.setSelectedValue(new Theme2("Default"), true);
			}
			onAction();
			
			fitToScreen();
		}catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"FrameThemesManagerDialog.themesModelCreated() - ");
		}
	}

	@Override
	public void onThemesUpdated(ObjectListView newList) {
	}

	/**
	 * Loads the new entries and selects the active theme's settings, or Default when it has none;
	 * onThemesRefreshed then replaces that selection.
	 */
	private void updateListData(ObjectListView newList){

		try{
		Theme activeTheme=ThemesManager.getInstance().getActiveTheme();
		themesList.updateThemes(newList);
		Theme2 selected = activeTheme.getSettings();
		if(selected==null){
			
			selected=new Theme2("Default");
		}
		themesList.setSelectedValue(selected, true);

		}catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"FrameThemesManagerDialog.updateListData() - ");
		}

	}

	public boolean isAccepted(){
		return accepted;
	}
	/**
	 * Builds a full Theme from the selected list entry and returns the module config for this
	 * dialog's frame id.
	 */
	public ModuleConfig getFrameTheme(){
		return new Theme((Theme2) themesList.getSelectedValue()).getModule(frameId);
	}

	
	@Override
	public Font getFont() {
		
		// All widgets here use the factory's default plain font; the component's own font is used
		// only when the factory returns none.
		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		if(font==null){
			return super.getFont();
		}
		return font;
	}

	private void refreshThemeLabel() {
		Theme activeTheme=ThemesManager.getInstance().getActiveTheme();
		// Copies the active theme into the private clone through its XML form, then repaints the
		// preview so it shows the copy.
		themeManager.fromXml(activeTheme.toXml());
		previewPanel.repaintPreview();
		
		String name=activeTheme.getName();
		themeLabel.setText("Theme: "+name);
	}

	@Override
	public void refresh() {
		refreshThemeLabel();
	}

	public Theme2 getThemeForBaseColor(Color baseColor){

		ThemesManager themes=ThemesManager.getInstance();

		try {
			// Searches getAllThemes first and getThemes second, returning the first theme whose
			// base color equals the given one; with no match, or after a reported error, the
			// result is null.
			Enumeration allThemes = themes.getAllThemes();
			while(allThemes.hasMoreElements()){
				Theme2 theme = (Theme2) allThemes.nextElement();
				if(theme.getBaseColor().equals(baseColor)){
					return theme;
				}
			}

			Enumeration bmpIcons = themes.getThemes();
			while(bmpIcons.hasMoreElements()){
				Theme2 theme = (Theme2) bmpIcons.nextElement();
				if(theme.getBaseColor().equals(baseColor)){
					return theme;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"FrameThemesManagerDialog.getThemeForBaseColor() - ");
		}
		return null;
	}

	@Override
	public void onThemesClosed() {
		setLoading(true);
	}
	
	/**
	 * Switches the scroll pane between a white loading panel with Ok disabled and the themes list
	 * with Ok enabled, so Ok can't be pressed while the list is being reloaded.
	 */
	private void setLoading(boolean on){
		if(on){
			JPanel loadingPanel=new JPanel(new BorderLayout());

			String text = Messages.getMessage("General","loading_message");

			JLabel loading = new JLabel(text+"...");

			loadingPanel.setBackground(Color.WHITE);
			loading.setHorizontalAlignment(SwingConstants.CENTER);
			loading.setFont(getFont());
			loadingPanel.add(loading);

			loadingPanel.setBorder(getBorder());


			scrollPane.setViewportView(loadingPanel);
			buttonPanel.disableControl("Ok");
		}else{
			scrollPane.setViewportView(themesList);
			buttonPanel.enableControl("Ok");
		}
	}

}
