/*
 * JTable for quote grids that holds the appearance settings and chooses cell renderers from a
 * RenderStyle. getCellRenderer builds a new renderer for every cell request, so renderers read
 * settings, highlight levels and the current font at paint time. applyFont resolves the font from
 * settings and sizes rows and header to it, and setRowHeight always adds the settings' row insets.
 * refreshSettings must be called to pick up a changed highlight setting, because the flag is
 * cached.
 */
package CVS.quotes.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.FeatureGate;
import CVS.q.epx.AppearanceSettings;
import CVS.workspace.KeyStrokes;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class QuoteTable extends JTable {

    AppearanceSettings settings;
    QuoteTableModel tableModel;
    private boolean closed = false;
    /**
     * Null until applyFont runs; renderers keep their default font while it is null.
     */
    Font font = null;
    private RenderStyle renderStyle;

    /**
     * Copy of the settings flag, read by renderers and updated only in the constructor and in
     * refreshSettings.
     */
    boolean highlightEnabled;

    public QuoteTable(QuoteTableModel tableModel, AppearanceSettings settings) {
        super(tableModel);
        this.settings = settings;
        this.tableModel = tableModel;
        this.renderStyle = RenderStyle.DEFAULT;
        // Uses the model's column model so that column definitions built by the model drive the
        // table.
        this.setColumnModel(tableModel.getColumnModel());
        this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        getTableHeader().setReorderingAllowed(false);

        // Fixes the header at 20 pixels high until applyFont resizes it to the font.
        getTableHeader().setMinimumSize(new Dimension(10, 20));
        getTableHeader().setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        getTableHeader().setPreferredSize(new Dimension(200, 20));
        this.highlightEnabled = settings.isHighlightEnabled();

        if (FeatureGate.isBuildAllowedAT()) {
            // Maps Shift+Delete to the action key "none" in the map used when a descendant has
            // focus, replacing any inherited binding for that keystroke.
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStrokes.shiftDelete, "none");
        }
    }

    public void setRenderStyle(RenderStyle renderStyle) {
        this.renderStyle = renderStyle;
    }

    public void refreshSettings() {
        this.highlightEnabled = settings.isHighlightEnabled();
    }

    /**
     * Row height becomes font size + 3 and header height font size + 8. For a 12-point font, rows
     * are 15 plus the row insets and the header is 20 high, using the plain style of the font.
     */
    public void applyFont() {
        this.font = FontUtils.getEffectiveFont(settings.getFontAdapter());
        Font plain = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
        int height = font.getSize();
        setRowHeight(height + 3);
        getTableHeader().setMaximumSize(new Dimension(Integer.MAX_VALUE, height + 8));
        getTableHeader().setPreferredSize(new Dimension(200, height + 8));
        getTableHeader().setFont(plain);
    }

    /**
     * A style with no dedicated renderer, such as NONE or a style cleared by dispose, gets a plain
     * DefaultTableCellRenderer.
     */
    public DefaultTableCellRenderer createRenderer(int row, int column) {
        if (renderStyle == RenderStyle.FIRST_FIVE_QUARTER) {
            return new FirstFiveQuarterRenderer(this, row, column);
        } else if (renderStyle == RenderStyle.SECOND_FIVE_QUARTER) {
            return new SecondFiveQuarterRenderer(this, row, column);
        } else if (renderStyle == RenderStyle.PACKS_AND_BUNDLES) {
            return new PacksAndBundlesRenderer(this, row, column);
        } else if (renderStyle == RenderStyle.DEFAULT) {
            return new DefaultRenderer(this, row, column);
        } else {
            return new DefaultTableCellRenderer();
        }

    }

    @Override
    public void setRowHeight(int height) {
        // Settings is assigned only after the JTable constructor returns, so row-height calls made
        // before then skip the insets.
        if (settings != null) {
            height += settings.getRowInsets();
        }

        super.setRowHeight(height);
    }

    /**
     * Disposes the model and drops settings, font and style. Any exception raised during this is
     * swallowed.
     */
    public void dispose() {
        if (!closed) {
            try {
                tableModel.dispose();
                settings = null;
                font = null;
                this.renderStyle = null;
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return this.createRenderer(row, column);
    }
}
