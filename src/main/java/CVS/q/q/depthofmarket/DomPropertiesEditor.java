/*
 * Builds the color theme editor for the depth-of-market ladder: a settings panel of labelled color
 * rows grouped in titled boxes, with a centered preview pane below it sized from the default plain
 * font. Each row pairs a localized label with a property key through the inherited createRow. When
 * a property changes, three of the background keys are also passed to the theme's matching
 * foreground setters, and then the preview rebuilds its table from the config's colors. With a
 * premium account the rows are split into "Look" and "Order Entry" tabs; otherwise only the look
 * rows are returned.
 */
package CVS.q.q.depthofmarket;

import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.ladder.view.DefaultLadderTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

// DoM properties editor
public class DomPropertiesEditor
  extends ThemePanel
{
    // -----------------------------------------------------
    // data members
    
    // borders
    private TitledBorder titledBorder;
    
    // -----------------------------------------------------
    // constructor
    
    // default
    public DomPropertiesEditor(ModuleConfig preferences)
    {
        // super
        super(preferences);
    }
    
    // -----------------------------------------------------
    // destructor
    
    // cease
    @Override
    public void close()
    {
        // not close 
        if (canClose()) return;
        
        // super close
        super.close();
    }
    
    // -----------------------------------------------------
    // getters
    
    // theme key
    @Override
    protected String getThemeKey()
    {
        // The key is the edited config's module name, so editors over configs with the same module
        // name share one key.
        return getConfig().getModuleName();
    }
    
    // -----------------------------------------------------
    // handlers
    
    // handles changes of property
    @Override
    protected void onPropertyChanged(Property property)
    {
        // cast
        DefaultLadderTheme moduleTheme = (DefaultLadderTheme)getConfig();
        
        // update related colors
        if (property.getName().equals("Odd row bg color"))
        {
            // set odd row color
            moduleTheme.setOddRowForeground((Color)property.getValue());
        }
        
        // update related colors
        if (property.getName().equals("Even row bg color"))
        {
            // set even row color
            moduleTheme.setEvenRowForeground((Color)property.getValue());
        }
        
        // update related colors
        if (property.getName().equals("Last price cell bg color"))
        {
            // set last price background color
            moduleTheme.setLastPriceForeground((Color)property.getValue());
        }
        
        // repaint preview
        DomPreviewPane previewPanel = (DomPreviewPane)getThemeSelector();
        // The theme selector is cast to DomPreviewPane; a null selector passes the cast and is
        // skipped here, while a selector of another type throws ClassCastException before this
        // check.
        if (previewPanel != null)
        {
            // repaintPreview does nothing until the preview has built its table in createContent,
            // so early property changes are not drawn.
            previewPanel.repaintPreview();
        }
    }
    
    // -----------------------------------------------------
    // creation
    
    // creates content
    @Override
    protected JPanel createContentPanel()
    {
        // local fonts
        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // The metrics serve only the preview height. Width is 550 × max(1, fontSize/12): a
        // 12-point font gives 550, a 15-point font gives round(687.5) = 688, and smaller fonts
        // never shrink it below 550. Height is round(lineHeight × 5.2) + 41, so a 16-pixel line
        // gives 83 + 41 = 124. Unlike onPropertyChanged, the preview is used below without a null
        // check, so a selector must exist here.
        FontMetrics metrics = FallbackFont.getMetrics(defaultFont);
        
        // components panel
        ComponentPanel panelSettings = new ComponentPanel();
        
        // panel with components
        JComponent themePanel = buildSettingsPanel();

        // create preview panel
        ComponentPanel previewAndRelatedPanel = new ComponentPanel();

        // preview panel
        DomPreviewPane previewPanel = (DomPreviewPane)getThemeSelector();

        // calculate proportional size
        double proportion = Math.max(1.0f, ((float)defaultFont.getSize() / 12f));

        // calculate height
        int previewHeight = (int)Math.round(metrics.getHeight() * 5.2) + 41;
        
        // set preview size
        previewPanel.setSize2(new Dimension((int)Math.round(550 * proportion), previewHeight));
        
        // setup layout for panel
        previewAndRelatedPanel.setLayout(new BoxLayout(previewAndRelatedPanel, BoxLayout.X_AXIS));

        // add struts
        previewAndRelatedPanel.add(Box.createHorizontalGlue());
        // Glue on both sides of the preview in the X_AXIS box centers it horizontally.
        previewAndRelatedPanel.add(previewPanel);
        previewAndRelatedPanel.add(Box.createHorizontalGlue());

        // setup border
        this.titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties","Preview")); // "Preview"
        // The titledBorder field is overwritten by every group built in buildSettingsPanel, so
        // once this method returns it holds the preview border.
        this.titledBorder.setTitleFont(defaultFont);

        // add border
        previewAndRelatedPanel.setBorder(this.titledBorder);

        // setup layout for main panel
        panelSettings.setLayout(new BorderLayout());

        // add panel
        panelSettings.add(themePanel, BorderLayout.NORTH);
        // The settings go NORTH and the preview SOUTH; BorderLayout gives both their preferred
        // heights and leaves the empty center to absorb extra space.
        panelSettings.add(previewAndRelatedPanel, BorderLayout.SOUTH);

        return panelSettings;
    }
    
    // builds settings
    private JComponent buildSettingsPanel()
    {
        // local font
        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        // look
        
        // look panel
        ComponentPanel lookPanel = new ComponentPanel();
        // The 5-pixel empty border insets the groups from the tab or panel edge.
        lookPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // row setups
        ComponentPanel evenPanel = createTwoRowGroup(Messages.getMessage("Properties","Even Rows"),
                             createRow(Messages.getMessage("Properties","Background"), "Even row bg color"),
                             createRow(Messages.getMessage("Properties","Foreground"), "Even row fg color"));
        
        // The keys passed here ("Odd row bg color" and the others) are the names onPropertyChanged
        // compares against, so renaming one here also means changing it there.
        ComponentPanel oddPanel  = createTwoRowGroup(Messages.getMessage("Properties","Odd Rows"),
                             createRow(Messages.getMessage("Properties","Background"), "Odd row bg color"),
                             createRow(Messages.getMessage("Properties","Foreground"), "Odd row fg color"));

        // The last price group follows the same two-row pattern; its background key also drives
        // setLastPriceForeground.
        ComponentPanel lastPricePanel  = createTwoRowGroup(Messages.getMessage("Properties","Last Price Cell"),
                             createRow(Messages.getMessage("Properties","Background"), "Last price cell bg color"),
                             createRow(Messages.getMessage("Properties","Foreground"), "Last price cell fg color"));
        
        // rows
        ComponentPanel rowsPanel = new ComponentPanel();
        
        // setup layout
        rowsPanel.setLayout(new GridLayout(1, 3, 5, 5));
        // GridLayout places components left to right in add order, so Odd Rows is leftmost even
        // though Even Rows was built first.
        rowsPanel.add(oddPanel);
        rowsPanel.add(evenPanel); 
        rowsPanel.add(lastPricePanel);
        
        // window components
        lookPanel.setLayout(new BoxLayout(lookPanel, BoxLayout.Y_AXIS));
        lookPanel.add(rowsPanel);
        // The fixed 13-pixel strut keeps a gap under the rows, and the glue takes any remaining
        // vertical space so the rows stay at the top.
        lookPanel.add(Box.createVerticalStrut(13));
        lookPanel.add(Box.createVerticalGlue());
        
        // order entry
        
        // order entry panel
        ComponentPanel orderEntryPanel = new ComponentPanel();
        orderEntryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ComponentPanel leftRow = new ComponentPanel();
        // Three-row groups use a 3 × 1 grid; the order entry keys follow the same label/key
        // pairing as the look rows.
        ComponentPanel orders = createThreeRowGroup(Messages.getMessage("OrderEntry","Orders"), // "Orders"
                             createRow(Messages.getMessage("Properties","Buy Order"),  "Buy order color"),   // "Buy Order"
                             createRow(Messages.getMessage("Properties","Sell Order"),  "Sell order color"),  // "Sell Order"
                             createRow(Messages.getMessage("Properties","Agregate"),  "Agregate color"));  // "Aggregate"

        ComponentPanel plPanel = createThreeRowGroup(Messages.getMessage("Properties","P/L"), // "P/L"
                             createRow(Messages.getMessage("Properties","Gain"),  "PL gain color"),       // "Gain"
                             createRow(Messages.getMessage("Properties","Loss"),  "PL loss color"),       // "Loss"
                             createRow(Messages.getMessage("Properties","Breakeven"),  "PL breakeven color"));       // "Breakeven"

        // Tooltip has only text and box colors, so it uses the two-row group even though it shares
        // a grid with three-row groups.
        ComponentPanel tooltipPanel = createTwoRowGroup(Messages.getMessage("Properties","Tooltip"), // "Tooltip"         
                             createRow(Messages.getMessage("Properties","Tooltip"),  "Tooltip text color"), // "Tooltip"
                             createRow(Messages.getMessage("Properties","Box"),  "Tooltip box color"));   // "Box"

        // The 1 × 3 grid gives Orders, P/L and Tooltip equal widths with a 5-pixel gap.
        leftRow.setLayout(new GridLayout(1, 3, 5, 5));
        leftRow.add(orders);
        leftRow.add(plPanel);
        leftRow.add(tooltipPanel);
        
        // window
        orderEntryPanel.setLayout(new BoxLayout(orderEntryPanel, BoxLayout.Y_AXIS));
        orderEntryPanel.add(leftRow);
        orderEntryPanel.add(Box.createVerticalStrut(10));
        orderEntryPanel.add(Box.createVerticalGlue());

        // The order entry panel is built either way, but without a premium account only lookPanel
        // is returned, so its color rows are not shown in this editor.
        if (FeatureGate.hasPremiumAccount())
        {
            // main panel
            JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

            // setup font
            tabbedPane.setFont(defaultFont);

            // add artifacts
            tabbedPane.addTab(Messages.getMessage("Properties","Look"),lookPanel);  // "Look"
            // The tabs use SCROLL_TAB_LAYOUT, so they scroll in one row rather than wrapping when
            // the editor is narrow.
            tabbedPane.addTab(Messages.getMessage("Properties","Order Entry"), orderEntryPanel);  // "Order Entry"
            
            return tabbedPane;
        }
        else
        {
            // simple look properties
            return lookPanel;
        }
    }
    
    // initializes two row group panel
    private ComponentPanel createTwoRowGroup(String title, JPanel firstPanel, JPanel secondPanel)
    {
        // components panel
        ComponentPanel groupPanel = new ComponentPanel();
        
        // setup layout
        groupPanel.setLayout(new GridLayout(2, 1, 3,3));
        
        // add panel
        if (firstPanel != null)
        {
            // A null row is skipped and leaves its grid cell empty; the group keeps its 2 × 1
            // shape with 3-pixel gaps.
            groupPanel.add(firstPanel);
        }
        
        // add panel
        if (secondPanel != null)
        {
            groupPanel.add(secondPanel);
        }
        
        // setup border
        this.titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",title));
        // Each group gets a fresh border and title font; only the last one created stays in the
        // field.
        this.titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        
        // set border
        groupPanel.setBorder(this.titledBorder);
        
        // return group panel
        return groupPanel;
    }
    
    // initializes three row group panel
    private ComponentPanel createThreeRowGroup(String title, JPanel firstPanel, JPanel secondPanel, JPanel thirdPanel)
    {
        // components panel
        ComponentPanel groupPanel = new ComponentPanel();
        
        // setup layout
        groupPanel.setLayout(new GridLayout(3, 1, 3,3));
        
        // add panel
        if (firstPanel != null)
        {
            // As with two-row groups, null rows are skipped and the 3 × 1 grid keeps its empty
            // cells.
            groupPanel.add(firstPanel);
        }
        
        // add panel
        if (secondPanel != null)
        {
            groupPanel.add(secondPanel);
        }
        
        // add panel
        if (thirdPanel != null)
        {
            groupPanel.add(thirdPanel);
        }
        
        // setup border
        this.titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",title));
        this.titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        
        // set border
        groupPanel.setBorder(this.titledBorder);
        
        // return group panel
        return groupPanel;
    }
    
    // -----------------------------------------------------
} // end of class
