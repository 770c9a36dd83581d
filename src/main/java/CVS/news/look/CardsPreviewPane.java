/*
 * Renders a live preview of the news cards table for the look preferences editor, taking its
 * colors and insets from the LookSettings held by the owning PreferencesLookPane. buildContent
 * places the header above the table. buildLayout is rerun whenever a look property that is not
 * font-related changes, and it pushes the current values into the shared renderer, the table grid
 * and the header before repainting.
 */
package CVS.news.look;

import CVS.news2.BaseTableCellRenderer;
import CVS.news2.CardPanel;
import CVS.news2.PreviewCard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Objects;

class CardsPreviewPane extends PreviewCard {

    /**
     * The renderer is created on first use by getLayoutModel and reused afterwards, so every
     * buildLayout call updates the same instance.
     */
    private HighlightCellRenderer model;

    final PreferencesLookPane lookPane;

    CardsPreviewPane(final PreferencesLookPane lookPane) {
        Objects.requireNonNull(lookPane);
        this.lookPane = lookPane;
    }


    @Override
    public void buildLayout() {
        final Color evenBG = lookPane.settings.getColor("even_row_bg"); //$NON-NLS-1$
        final Color evenFG = lookPane.settings.getColor("even_row_fg"); //$NON-NLS-1$
        final Color oddBG = lookPane.settings.getColor("odd_row_bg"); //$NON-NLS-1$
        final Color oddFG = lookPane.settings.getColor("odd_row_fg"); //$NON-NLS-1$
        final Color hotFG = lookPane.settings.getColor("hot_story_fg"); //$NON-NLS-1$
        final Color hotBG = lookPane.settings.getColor("hot_story_accent"); //$NON-NLS-1$
        final BaseTableCellRenderer cr = getLayoutModel();
        cr.setBackgrounds(evenBG, oddBG);
        cr.setForegrounds(evenFG, oddFG);
        cr.setRowForegrounds(evenFG, oddFG);
        cr.setHotStoryColors(hotBG, hotFG);
        final Color gridColor = lookPane.settings.getColor("grid_Color"); //$NON-NLS-1$
        final CardPanel table = getTable();
        table.setGridColor(gridColor);
        cr.setInsets(lookPane.settings.getInsetsSize());
        // Rows are refit only after the renderer has received the new insets value, so a changed
        // insets setting shows up in the preview rows.
        table.fitRows(table.getRowCount());
        final Color headerBG = lookPane.settings.getColor("header_bg"); //$NON-NLS-1$
        final Color headerFG = lookPane.settings.getColor("header_fg"); //$NON-NLS-1$
        getHeader().setColors(headerBG, headerFG);
        repaint();
    }


    @Override
    public BaseTableCellRenderer getLayoutModel() {
        if (model == null)
            model = new HighlightCellRenderer(lookPane);
        return model;
    }


    @Override
    public void buildContent() {
        setLayout(new BorderLayout());
        add(getHeader(), BorderLayout.NORTH);
        add(getTable(), BorderLayout.CENTER);
    }
}
