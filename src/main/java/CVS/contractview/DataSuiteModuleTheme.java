/*
 * Holds the editable color settings of the data suite module and moves them between the property
 * model and a DataSuite. createSettings seeds twenty named color properties with defaults,
 * onColorsChanged overwrites all of them from one base color, and save or saveTo copy them into
 * the ThemeColor slots of a DataSuite, with save going through the stored default suite. The
 * setting names are plain strings shared with the editor panel and the preview, so a key renamed
 * in one place must be renamed in all of them, or getSetting will not find it.
 */
package CVS.contractview;

import CVS.AppVersion;
import CVS.ComponentsV2.ThemeColors;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.Color;

/**
 * Theme for data suite module. It relies on the basic theme settings stored in DataSuite
 */

public class DataSuiteModuleTheme extends ModuleConfig {
    public DataSuiteModuleTheme( String name ) {
        super( name );
    }

    @Override
    protected PropertyContainer createSettings() {
        // Every key defined here is read back by name in save, saveTo and onColorsChanged, so this
        // list and those methods must hold the same twenty strings.
        PropertyGroup root = new PropertyGroup();
        PropertyFactory F = PropertyFactory.getInstance();
        PropertyVisitor c = root.getChangeListener();

        // Both branches define the same keys and differ in only four colors: header title, header
        // values, view name and table name are dark gray when isEquotes is false and the fixed
        // color (231, 138, 1) when it is true.
        if( ! AppVersion.isEquotes() ) {
            c.visit( F.colorProperty("header background",     Color.WHITE));
            c.visit( F.colorProperty("header title",          Color.DARK_GRAY));
            c.visit( F.colorProperty("header labels",         Color.BLACK));
            c.visit( F.colorProperty("header values",         Color.DARK_GRAY));

            c.visit( F.colorProperty("view background",       Color.WHITE));
            c.visit( F.colorProperty("view labels",           Color.BLACK));
            c.visit( F.colorProperty("view name",             Color.DARK_GRAY));

            c.visit( F.colorProperty("table name",            Color.DARK_GRAY));
            c.visit( F.colorProperty("table columns",         Color.BLACK));
            // Grid (204, 204, 204) and even rows (242, 242, 242) are light grays, so even rows
            // stand slightly apart from the white odd rows.
            c.visit( F.colorProperty("table grid",            new Color( 204, 204, 204 )));
            c.visit( F.colorProperty("table data",            Color.BLACK));
            c.visit( F.colorProperty("even row background",   new Color( 242, 242, 242 )));
            c.visit( F.colorProperty("odd row background",    Color.WHITE));
            c.visit( F.colorProperty("table strikes",         Color.DARK_GRAY ));

            c.visit( F.colorProperty("data default",          Color.BLACK));
            c.visit( F.colorProperty("data ask",              Color.RED));
            c.visit( F.colorProperty("data bid",              Color.BLUE));
            c.visit( F.colorProperty("data positive net change",      Color.GREEN.darker() ));
            c.visit( F.colorProperty("data negative net change",      Color.RED));
            c.visit( F.colorProperty("data strike",           Color.WHITE ));
        } else {
            c.visit( F.colorProperty("header background",     Color.WHITE));
            c.visit( F.colorProperty("header title",          new Color( 231, 138, 1 ) ));
            c.visit( F.colorProperty("header labels",         Color.BLACK));
            c.visit( F.colorProperty("header values",         new Color( 231, 138, 1 ) ));

            c.visit( F.colorProperty("view background",       Color.WHITE));
            c.visit( F.colorProperty("view labels",           Color.BLACK));
            c.visit( F.colorProperty("view name",             new Color( 231, 138, 1 ) ));

            c.visit( F.colorProperty("table name",            new Color( 231, 138, 1 ) ));
            c.visit( F.colorProperty("table columns",         Color.BLACK));
            c.visit( F.colorProperty("table grid",            new Color( 204, 204, 204 )));
            c.visit( F.colorProperty("table data",            Color.BLACK));
            c.visit( F.colorProperty("even row background",   new Color( 242, 242, 242 )));
            c.visit( F.colorProperty("odd row background",    Color.WHITE));
            c.visit( F.colorProperty("table strikes",         Color.DARK_GRAY ));

            c.visit( F.colorProperty("data default",          Color.BLACK));
            c.visit( F.colorProperty("data ask",              Color.RED));
            c.visit( F.colorProperty("data bid",              Color.BLUE));
            c.visit( F.colorProperty("data positive net change",      Color.GREEN.darker() ));
            c.visit( F.colorProperty("data negative net change",      Color.RED));
            c.visit( F.colorProperty("data strike",           Color.WHITE ));
        }

        return root.getModel();
    }

    @Override
    public void save() {
        // Starts from the loaded default suite rather than a fresh one, so values this method does
        // not set come from what was stored, then writes each setting and stores the suite again.
        DataSuite s = DataSuite.loadDefault();

        // Each value is cast to Color; unlike saveTo, nothing here catches an exception, so a
        // missing key or a non-Color value ends save before saveDefault runs.
        s.setColor( ThemeColor.HEADER_BG,         (Color) getSetting( "header background" ).getValue());
        s.setColor( ThemeColor.HEADER_LABELS,     (Color) getSetting( "header labels" ).getValue());
        s.setColor( ThemeColor.HEADER_TITLE,      (Color) getSetting( "header title" ).getValue());
        s.setColor( ThemeColor.HEADER_VALUES,     (Color) getSetting( "header values" ).getValue());
        s.setColor( ThemeColor.VIEW_BG,           (Color) getSetting( "view background" ).getValue());
        s.setColor( ThemeColor.VIEW_LABELS,       (Color) getSetting( "view labels" ).getValue());
        s.setColor( ThemeColor.VIEW_NAME,         (Color) getSetting( "view name" ).getValue());
        s.setColor( ThemeColor.TABLE_DATA,        (Color) getSetting( "table data" ).getValue());
        s.setColor( ThemeColor.TABLE_COLUMNS,     (Color) getSetting( "table columns" ).getValue());
        s.setColor( ThemeColor.TABLE_ODD_ROW_BG,  (Color) getSetting( "odd row background" ).getValue());
        s.setColor( ThemeColor.TABLE_EVEN_ROW_BG, (Color) getSetting( "even row background" ).getValue());
        s.setColor( ThemeColor.TABLE_GRID,        (Color) getSetting( "table grid" ).getValue());
        s.setColor( ThemeColor.TABLE_NAME,        (Color) getSetting( "table name" ).getValue());
        s.setColor( ThemeColor.TABLE_STRIKES_BG,  (Color) getSetting( "table strikes" ).getValue());
        s.setColor( ThemeColor.DATA_DEFAULT,      (Color) getSetting( "data default" ).getValue());
        s.setColor( ThemeColor.DATA_ASK,          (Color) getSetting( "data ask" ).getValue());
        s.setColor( ThemeColor.DATA_BID,          (Color) getSetting( "data bid" ).getValue());
        s.setColor( ThemeColor.DATA_NEGATIVE_NET_CHANGE,  (Color) getSetting( "data negative net change" ).getValue());
        s.setColor( ThemeColor.DATA_POSITIVE_NET_CHANGE,  (Color) getSetting( "data positive net change" ).getValue());
        s.setColor( ThemeColor.DATA_STRIKES,      (Color) getSetting( "data strike" ).getValue());

        DataSuite.saveDefault( s );
    }

    @Override
    protected void onColorsChanged( Color c, boolean invert, boolean lockControls ) {
        // c1 becomes the even-row background: the base color itself, or, when lockControls is set,
        // the base passed through ColorUtils.adjustForBackground.
        Color c1 = c;
        if( lockControls )
            c1 = ColorUtils.adjustForBackground( c );

        // c3 and c4 apply darken or adjustBrightness three times; c5, the strike background, takes
        // the brightened one for a dark base and the darkened one otherwise, so a white base gives
        // white darkened three times.
        Color c3 = ColorUtils.darken( ColorUtils.darken( ColorUtils.darken( c )));
        Color c4 = ColorUtils.adjustBrightness( ColorUtils.adjustBrightness( ColorUtils.adjustBrightness( c )));
        Color c5 = ColorUtil.isDark( c ) ? c4 : c3;

        // lc comes from getAdjustedColor with the invert flag and colors labels, columns and data;
        // lcu shifts it once more, lighter when lc is dark and darker when not, and colors titles,
        // values and names. strikeFg is derived from c5 the same way lc is derived from c.
        Color lc = ColorUtils.getAdjustedColor( c, null, invert );
        Color lcu = ColorUtils.isDark( lc ) ? ColorUtils.adjustBrightness( lc ) : ColorUtils.darken( lc );
        Color strikeFg = ColorUtils.getAdjustedColor( c5, null, invert );

        // The net change colors start as red and (0, 165, 0) and are replaced by makeDistinctFrom
        // only when isTooSimilar reports them too close to the base.
        Color nc  = Color.RED;
        if( ColorUtil.isTooSimilar( c, nc ))
            nc = ColorUtil.makeDistinctFrom( c, nc );

        Color pc  = new Color( 0, 165, 0 );
        if( ColorUtil.isTooSimilar( c, pc ))
            pc = ColorUtil.makeDistinctFrom( c, pc );

        // The bid color starts blue and is tested first against the base and then against the
        // even-row color; each failed test strengthens it, with adjustStrong on a dark background
        // and darkenStrong on a light one, so it can change twice when c1 differs from c.
        Color stripeBg = Color.BLUE;
        if( ColorUtil.isTooSimilar( stripeBg, c ))
            stripeBg = ColorUtils.isDark( c ) ? ColorUtils.adjustStrong( stripeBg ) : ColorUtils.darkenStrong( stripeBg );
        if( ColorUtil.isTooSimilar( stripeBg, c1 ))
            stripeBg = ColorUtils.isDark( c1 ) ? ColorUtils.adjustStrong( stripeBg ) : ColorUtils.darkenStrong( stripeBg );

        // The ask color goes through the same two tests, starting from a darkened red.
        Color stripeFg = Color.RED.darker();
        if( ColorUtil.isTooSimilar( stripeFg, c ))
            stripeFg = ColorUtils.isDark( c ) ? ColorUtils.adjustStrong( stripeFg ) : ColorUtils.darkenStrong( stripeFg );
        if( ColorUtil.isTooSimilar( stripeFg, c1 ))
            stripeFg = ColorUtils.isDark( c1 ) ? ColorUtils.adjustStrong( stripeFg ) : ColorUtils.darkenStrong( stripeFg );

        // The grid color is computed against both row backgrounds: c for odd rows and c1 for even
        // rows.
        Color g = ThemeColors.computeGridColorAgainst( c, c1 );

        // All twenty settings are overwritten, so any manual edit is replaced when the base color
        // changes; the odd rows and both backgrounds take the base color itself.
        getSetting( "header background" ).setValue( c );
        getSetting( "header labels" ).setValue( lc );
        getSetting( "header title" ).setValue( lcu );
        getSetting( "header values" ).setValue( lcu );
        getSetting( "view background" ).setValue( c );
        getSetting( "view labels" ).setValue( lc );
        getSetting( "view name" ).setValue( lcu );
        getSetting( "table columns" ).setValue( lc );
        getSetting( "table data" ).setValue( lc );
        getSetting( "even row background" ).setValue( c1 );
        getSetting( "odd row background" ).setValue( c );
        getSetting( "table grid" ).setValue( g );
        getSetting( "table name" ).setValue( lcu );
        getSetting( "table strikes" ).setValue( c5 );
        getSetting( "data default" ).setValue( lc );
        getSetting( "data ask" ).setValue( stripeFg );
        getSetting( "data bid" ).setValue( stripeBg );
        getSetting( "data negative net change" ).setValue( nc );
        getSetting( "data positive net change" ).setValue( pc );
        getSetting( "data strike" ).setValue( strikeFg );
    }

    public DataSuite createTheme() {
        // Builds a fresh suite from the current settings without touching the stored default;
        // ThemePreview uses it to style its sample panel.
        DataSuite suite = new DataSuite();
        saveTo( suite );
        return suite;
    }

    public void saveTo( DataSuite theme ) {
        // Any Throwable is reported rather than rethrown; colors set before the failing key stay
        // in the theme, and the later ones are left as they were.
        try {
        theme.setColor( ThemeColor.HEADER_BG,         (Color) getSetting( "header background" ).getValue());
        theme.setColor( ThemeColor.HEADER_LABELS,     (Color) getSetting( "header labels" ).getValue());
        theme.setColor( ThemeColor.HEADER_TITLE,      (Color) getSetting( "header title" ).getValue());
        theme.setColor( ThemeColor.HEADER_VALUES,     (Color) getSetting( "header values" ).getValue());
        theme.setColor( ThemeColor.VIEW_BG,           (Color) getSetting( "view background" ).getValue());
        theme.setColor( ThemeColor.VIEW_LABELS,       (Color) getSetting( "view labels" ).getValue());
        theme.setColor( ThemeColor.VIEW_NAME,         (Color) getSetting( "view name" ).getValue());
        theme.setColor( ThemeColor.TABLE_DATA,        (Color) getSetting( "table data" ).getValue());
        theme.setColor( ThemeColor.TABLE_COLUMNS,     (Color) getSetting( "table columns" ).getValue());
        theme.setColor( ThemeColor.TABLE_ODD_ROW_BG,  (Color) getSetting( "odd row background" ).getValue());
        theme.setColor( ThemeColor.TABLE_EVEN_ROW_BG, (Color) getSetting( "even row background" ).getValue());
        theme.setColor( ThemeColor.TABLE_GRID,        (Color) getSetting( "table grid" ).getValue());
        theme.setColor( ThemeColor.TABLE_NAME,        (Color) getSetting( "table name" ).getValue());
        theme.setColor( ThemeColor.TABLE_STRIKES_BG,  (Color) getSetting( "table strikes" ).getValue());
        theme.setColor( ThemeColor.DATA_DEFAULT,      (Color) getSetting( "data default" ).getValue());
        theme.setColor( ThemeColor.DATA_ASK,          (Color) getSetting( "data ask" ).getValue());
        theme.setColor( ThemeColor.DATA_BID,          (Color) getSetting( "data bid" ).getValue());
        theme.setColor( ThemeColor.DATA_NEGATIVE_NET_CHANGE,  (Color) getSetting( "data negative net change" ).getValue());
        theme.setColor( ThemeColor.DATA_POSITIVE_NET_CHANGE,  (Color) getSetting( "data positive net change" ).getValue());
        theme.setColor( ThemeColor.DATA_STRIKES,      (Color) getSetting( "data strike" ).getValue());
        } catch( Throwable tx ) {
            ErrorReporter.report( tx, getClass(), "CVSDataSuiteModuleTheme.saveTo() - " );
        }
    }
}
