/*
 * Builds the editor for the data suite colors, with a block of labelled setting rows above the
 * preview supplied by the base class. Each createRow call pairs a localized label with one of the
 * setting keys defined in DataSuiteModuleTheme, and the preview is sized to the width of the
 * settings block. Border titles use getFont, which prefers the default plain font.
 */
package CVS.contractview;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ModuleFactory;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ThemeEditorPanel extends ThemePanel {
    public ThemeEditorPanel( ModuleConfig theme ) {
        super( theme );
    }

    @Override
    protected String getThemeKey() {
        return ModuleFactory.DEFAULT_MODULE_NAME;
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel left = createSettingsPanel();
        LayeredPreviewPanel right = createPreview();
        JPanel peer = new JPanel( new BorderLayout());
        peer.add( left, BorderLayout.NORTH );
        peer.add( right, BorderLayout.CENTER );

        // Preferred sizes are read after both parts exist: the preview keeps its own height but
        // takes the width of the settings block, so the two line up.
        int height = right.getPreferredSize().height;
        int width = left.getPreferredSize().width;
        right.setPreviewSize( width, height );

        TitledBorder b = BorderFactory.createTitledBorder( Messages.getMessage( "Properties", "Preview" ));
        right.setBorder( b );
        b.setTitleFont( getFont() );
        return peer;
    }

    private LayeredPreviewPanel createPreview() {
        // The preview is the panel returned by the base class's getThemeSelector, not a new one.
        return getThemeSelector();
    }

    private JPanel createSettingsPanel() {
        Font labelFont = getFont();

        // view background, view labels, view name and data default get no row here, so they change
        // only through their defaults or onColorsChanged.
        JPanel header = new JPanel();
        TitledBorder etb1 = new TitledBorder( Messages.getMessage( "MenuItems", "main_view" ));
        etb1.setTitleFont( labelFont );
        header.setBorder( etb1 );
        // Grid sizes match the rows added: 2 by 2 for the four rows here and in the table group, 3
        // by 2 for the six data rows, 1 by 2 for the two strike rows, so adding a row means
        // growing the grid.
        header.setLayout( new GridLayout( 2, 2, 5, 5 ));
        header.add( createRow( Messages.getMessage( "Properties", "Background" ), "header background" ));
        header.add( createRow( Messages.getMessage( "Properties", "id_title" ), "header title" ));
        header.add( createRow( Messages.getMessage( "Properties", "id_labels" ), "header labels" ));
        header.add( createRow( Messages.getMessage( "Properties", "Values" ), "header values" ));

        JPanel tablePanel = new JPanel();
        TitledBorder etb2 = new TitledBorder( Messages.getMessage( "Properties", "Table" ));
        etb2.setTitleFont( labelFont );
        tablePanel.setBorder( etb2 );
        tablePanel.setLayout( new GridLayout( 2, 2, 5, 5 ));
        tablePanel.add( createRow( Messages.getMessage( "Properties", "id_odd_row_background" ), "odd row background" ));
        tablePanel.add( createRow( Messages.getMessage( "Properties", "id_column_names" ), "table columns" ));
        tablePanel.add( createRow( Messages.getMessage( "Properties", "id_even_row_background" ), "even row background" ));
        tablePanel.add( createRow( Messages.getMessage( "Properties", "Grid" ), "table grid" ));

        JPanel dataPanel = new JPanel();
        TitledBorder etb3 = new TitledBorder( Messages.getMessage( "Properties", "Data" ));
        etb3.setTitleFont( labelFont );
        dataPanel.setBorder( etb3 );
        dataPanel.setLayout( new GridLayout( 3, 2, 5, 5 ));
        dataPanel.add( createRow( Messages.getMessage( "General", "Text" ), "table data" ));
        dataPanel.add( createRow( Messages.getMessage( "Properties", "id_overview" ), "table name" ));
        dataPanel.add( createRow( Messages.getMessage( "TableHeaders", "id_bid" ), "data bid" ));
        dataPanel.add( createRow( Messages.getMessage( "Properties", "NC positive" ), "data positive net change" ));
        dataPanel.add( createRow( Messages.getMessage( "TableHeaders", "id_ask" ), "data ask" ));
        dataPanel.add( createRow( Messages.getMessage( "Properties", "NC negative" ), "data negative net change" ));

        JPanel strikesPanel = new JPanel();
        TitledBorder etb4 = new TitledBorder( Messages.getMessage( "Properties", "Strikes" ));
        etb4.setTitleFont( labelFont );
        strikesPanel.setBorder( etb4 );
        strikesPanel.setLayout( new GridLayout( 1, 2, 5, 5 ));
        strikesPanel.add( createRow( Messages.getMessage( "Properties", "Background" ), "table strikes" ));
        strikesPanel.add( createRow( Messages.getMessage( "Properties", "Foreground" ), "data strike" ));

        // Header and table groups stack in the left column, data and strike groups in the right,
        // and the two columns sit side by side.
        JPanel a = new JPanel();
        a.setLayout( new BoxLayout( a, BoxLayout.Y_AXIS ));
        a.add( header );
        a.add( tablePanel );

        JPanel b = new JPanel();
        b.setLayout( new BoxLayout( b, BoxLayout.Y_AXIS ));
        b.add( dataPanel );
        b.add( strikesPanel );

        JPanel peer = new JPanel();
        peer.setLayout( new BoxLayout( peer, BoxLayout.X_AXIS ));
        peer.add( a );
        peer.add( b );

        return peer;
    }

    @Override
    public Font getFont() {
        // Falls back to the inherited font when the factory has no plain default.
        Font f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        if( f == null )
            return super.getFont();
        return f;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Adds 20 pixels of height to the inherited preferred size and leaves the width unchanged.
        return new Dimension( d.width, d.height + 20 );
    }
}
