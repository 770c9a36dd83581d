/*
 * Shows a SummaryPanel styled by a DataSuiteModuleTheme so that edits can be seen before saving.
 * createContent builds a suite from the current settings and applies its fonts, and repaintPreview
 * later pushes each color setting onto the panel. The config must be a DataSuiteModuleTheme, since
 * both methods cast it.
 */
package CVS.contractview;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.contentpanes.CVSModulesFactory;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;

public class ThemePreview extends LayeredPreviewPanel {
    private SummaryPanel preview;
    private LookSettings colors;

    public ThemePreview( ModuleConfig config ) {
        super( config );
    }

    @Override
    public void dispose() {
        // The panel and look are released only when canClose returns false.
        if( canClose())
            return;

        preview.dispose();
        colors.release();
        super.dispose();
    }

    @Override
    protected ComponentPanel createContent() {
        colors = ((DataSuiteModuleTheme) getConfig()).createTheme().getLook();
        preview = new SummaryPanel( colors );
        for( ThemeFont f : ThemeFont.values()) {
            // Only the font whose label matches the HEADER_TITLE label is enlarged, by four
            // points, so a 12-point title shows at 16.
            boolean makeBigger = ( f.getLabel() == ThemeFont.HEADER_TITLE.getLabel());
            Font font = colors.getFont( f );
            int size = font.getSize();
            if( makeBigger )
                font = FontFactory.deriveFontBySize( font, size + 4 );
            preview.applyFont( f, font );
        }
        return preview;
    }

    @Override
    public boolean isActive() {
        // The preview counts as active only when the provisioning check for this entitlement
        // passes.
        return CVSModulesFactory.getInstance().hasEntitlement( Provisioning.getInstance(), 1152921504623624192L );
    }

    @Override
    public void repaintPreview() {
        if( preview == null )
            return;

        try {
            DataSuiteModuleTheme t = (DataSuiteModuleTheme) getConfig();

            // Colors with no key in colorKeyName are skipped; any failure is reported, and the
            // base repaint still runs afterwards.
            for( ThemeColor c : ThemeColor.values()) {
                String setting = colorKeyName(c);
                if (setting != null) {
                    Color color = (Color) t.getSetting(setting).getValue();
                    preview.applyColor(c, color);
                }
            }
        } catch( Throwable tx ) {
            ErrorReporter.report( tx, getClass(), "CVSDataSuiteModuleThemePreview.update() - " );
        }

        super.repaintPreview();
    }

    private String colorKeyName( ThemeColor c ) {
        // Maps each color slot to the setting key that DataSuiteModuleTheme uses for it and
        // returns null for any other slot; these strings must match that class exactly.
        switch( c ) {
            case HEADER_BG: return "header background";
            case HEADER_LABELS: return "header labels";
            case HEADER_TITLE: return "header title";
            case HEADER_VALUES: return "header values";
            case VIEW_BG: return "view background";
            case VIEW_LABELS: return "view labels";
            case VIEW_NAME: return "view name";
            case TABLE_DATA: return "table data";
            case TABLE_COLUMNS: return "table columns";
            case TABLE_ODD_ROW_BG: return "odd row background";
            case TABLE_EVEN_ROW_BG: return "even row background";
            case TABLE_GRID:  return "table grid";
            case TABLE_NAME: return "table name";
            case TABLE_STRIKES_BG: return "table strikes";
            case DATA_DEFAULT: return "data default";
            case DATA_ASK: return "data ask";
            case DATA_BID: return "data bid";
            case DATA_NEGATIVE_NET_CHANGE: return "data negative net change";
            case DATA_POSITIVE_NET_CHANGE: return "data positive net change";
            case DATA_STRIKES: return "data strike";
        }
        return null;
    }
}
