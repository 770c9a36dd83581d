/*
 * Shows a template list under a header that switches between two modes. Expanded mode shows a
 * down-arrow icon, the label, Favourites and All radio buttons and the list, with a height fixed
 * from the font; compressed mode shows only the icon and the label above a separator. One
 * TemplateSelectionHandler listens to the radios, the list and FavouritesManager. handleCommand
 * takes the radio and mode commands, setting the list filter or switching mode and rebuilding, and
 * picks go out through fireSelection. rebuild always clears the pane and builds the layout for the
 * current mode.
 */
package CVS.uds.ui;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

class TemplatesPane extends ComponentPanel {
    
    private PaneMode mode;
    
    private TemplateListener listener;
    private TemplateSelectionHandler selectionListener;
    
    private FavouriteTemplatesList templateList;
    RadioButton         favoritesButton;
    private RadioButton         allButton;
    private AutoSizeLabel       templatesLabel;
    
    private Font font;
    
    public TemplatesPane(TemplateListener listener) {
        this.listener = listener;
        
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        templateList = new FavouriteTemplatesList();
        
        favoritesButton = new RadioButton("load_fav",Messages.getMessage("General","id_fav"));
        allButton = new RadioButton("load_all",Messages.getMessage("General","id_all"));
        templatesLabel = new AutoSizeLabel(Messages.getMessage("Charts","id_templates"));
        
        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadio(favoritesButton);
        radioGroup.addRadio(allButton);
        
        selectionListener = new TemplateSelectionHandler(this);
        favoritesButton.addActionListener(selectionListener);
        allButton.addActionListener(selectionListener);
        templateList.addSelectionListener(selectionListener);
        FavouritesManager.getInstance().addListener(selectionListener);
        
        // Mode must be set before the first rebuild, because rebuild branches on it.
        mode = PaneMode.EXPANDED;
        rebuild();
        
        // The first radio chosen depends on whether any favourites exist: Favourites if so,
        // otherwise All.
        if (FavouritesManager.getInstance().hasFavourites())
            favoritesButton.setSelected(true);
        else
            allButton.setSelected(true);
    }
    
    @Override
    public void destroy() {
        if (canClose())
            return;
        
        templateList.removeSelectionListener(selectionListener);
        favoritesButton.removeActionListener(selectionListener);
        allButton.removeActionListener(selectionListener);
        FavouritesManager.getInstance().removeListener(selectionListener);
        favoritesButton.dispose();
        allButton.dispose();
        templateList.destroy();
        listener = null;
      
        super.destroy();
    }
    
    private void rebuild() {
        // Removing all children first lets the shared label and controls be placed in the new
        // header panel.
        removeAll();
        
        if (mode == PaneMode.COMPRESSED)
            buildCompressed();
        else
            buildExpanded();
    }
    
    private void buildCompressed() {
        // Only the height follows the font: the font height plus 10.
        setHeight(FallbackFont.getMetrics(font).getHeight()+10);
        
        AutoSizeLabel icon = new AutoSizeLabel("");
        icon.setIcon(IconLoader.loadIcon("^"));
        
        templatesLabel.setFont(font);
        
        ComponentPanel compressedPane = new ComponentPanel();
        compressedPane.setLayout(new BoxLayout(compressedPane,BoxLayout.X_AXIS));
        compressedPane.add(Box.createHorizontalStrut(5));
        compressedPane.add(icon);
        compressedPane.add(templatesLabel);
        compressedPane.add(Box.createHorizontalGlue());
        // Each compressed build puts a fresh Profiler on a new header panel, so the old listener
        // goes with the discarded panel.
        compressedPane.addMouseListener(new Profiler(this));

        ToolsBarSeparator separator = new ToolsBarSeparator();
        
        setLayout(new BorderLayout());
        add(compressedPane,BorderLayout.NORTH);
        add(separator,BorderLayout.SOUTH);
    }
    
    private void buildExpanded() {
        // Height is six font lines plus 180, so a 15-pixel font gives 90+180 = 270; the width is
        // unbounded so the layout can stretch the pane.
        int preferredHeight = FallbackFont.getMetrics(font).getHeight()*6 + 180;
        Dimension dimension = new Dimension(Integer.MAX_VALUE,preferredHeight);
        setMaximumSize(dimension);
        setPreferredSize(dimension);

        AutoSizeLabel icon = new AutoSizeLabel("");
        icon.setIcon(IconLoader.loadIcon("v"));
        
        templatesLabel.setFont(font);
        favoritesButton.setFont(font);
        allButton.setFont(font);
        templateList.setFont(font);
        
        ComponentPanel expandedPane = new ComponentPanel();
        expandedPane.setLayout(new BoxLayout(expandedPane,BoxLayout.X_AXIS));
        expandedPane.add(Box.createHorizontalStrut(5));
        expandedPane.add(icon);
        expandedPane.add(templatesLabel);
        expandedPane.add(Box.createHorizontalGlue());
        expandedPane.add(favoritesButton);
        expandedPane.add(allButton);
        expandedPane.addMouseListener(new ActivationContingency(this));
                
        setLayout(new BorderLayout());
        add(expandedPane,BorderLayout.NORTH);
        add(templateList,BorderLayout.CENTER);
    }
    
    /**
     * Unknown commands are ignored, and the radio commands only change the list filter. Mode
     * switches rebuild, then revalidate and repaint because children of a live pane were replaced;
     * if the rebuild fails, the error is reported and mode keeps its new value.
     */
    void handleCommand(String command) {
        if (command == "load_fav")
            templateList.setFilter(TemplateScope.FAVORITES);
        else if (command == "load_all")
            templateList.setFilter(TemplateScope.ALL);
        else if (command == "compress") {
            try {
                mode = PaneMode.COMPRESSED;
                rebuild();
                
                revalidate();
                repaint();
            }
            catch (Throwable ex) {
                ErrorReporter.report(ex,getClass(),"UDS - compress the templates pane");
            }
        }
        else if (command == "expand") {
            try {
                mode = PaneMode.EXPANDED;
                rebuild();
                
                revalidate();
                repaint();
            }
            catch (Throwable ex) {
                ErrorReporter.report(ex,getClass(),"UDS - expand the templates pane");
            }
        }
    }
    
    /**
     * After destroy the listener is null and picks are dropped.
     */
    void fireSelection(TemplateItem template) {
        if (listener != null)
            listener.onTemplateSelected(template);
    }
    
    private boolean isCompressed() {
        return mode == PaneMode.COMPRESSED;
    }
    
    /**
     * A pane asked for a different mode is rebuilt, as compressed when expanded and as expanded
     * when compressed. The assignment
     * afterwards stores newMode without another rebuild.
     */
    public void setMode(PaneMode newMode) {
        // Asking for the mode already in place skips both branches and rebuilds nothing.
        if (!isCompressed() && mode != newMode)
            handleCommand("compress");
        else if (isCompressed() && mode != newMode)
            handleCommand("expand");
        
        mode = newMode;
    }
    
    /**
     * Sets the font on the list separately, then rebuilds the current mode so that labels and
     * sizes use it.
     */
    public void applyFont(Font font) {
        try {
            this.font = font;
            
            templateList.setFonts(font);
            
            rebuild();
            
            revalidate();
            repaint();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex,getClass(),"UDS - Builder - UDSTemplatesPane - update font");
        }
    }
    
    /**
     * Only hides a visible list tooltip; nothing is reloaded here.
     */
    public void reload() {
        templateList.hideTooltipIfVisible();
    }    
}
