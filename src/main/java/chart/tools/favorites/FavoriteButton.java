package chart.tools.favorites;

import chart.toolbar.FavoritesStarRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * Star button, that uses {@link FavoritesStarRenderer}
 * to draw the star shape. The button only performs layouting.
 * Mouse events are handled in {@link ChartToolList}.
 */
final class FavoriteButton extends JComponent {

    /**
     * The star shape renderer.
     */
    private FavoritesStarRenderer model;

    /**
     * Cell renderer that owns the {@link FavoriteButton}.
     */
    final ChartToolCellRenderer owner;

    /**
     * Initializes the owner reference and the star renderer.
     */
    public FavoriteButton(ChartToolCellRenderer owner) {
        super();
        // The owner is required: a null owner fails here with an exception rather than later on.
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.model = new FavoritesStarRenderer();
    }

    /**
     * Mark the star as hovered, if selected is true.
     *
     * @param selected True, if selected.
     */
    public void setSelected(boolean selected) {
        // Hover is stored in the star renderer and only shows on the next paint.
        this.model.setHovered(selected);
    }

    /**
     * Mark the star as filled, if favorite is true.
     *
     * @param favorite True, if favorite.
     */
    public void setFavorite(boolean favorite) {
        this.model.setFilled(favorite);
    }

    /*
     * --- Overrides rendering methods -----------------------------------------
     */

    /**
     * Paints the component.
     *
     * @param g Graphics handle.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The star is drawn by the shared star model. This component adds no painting of its own.
        this.model.paint(g);
    }

    /*
     * --- Mutator Stuff -------------------------------------------------------
     */

    /**
     * Updates the size of the star renderer and fixes the component
     * size to a square of the same size.
     *
     * @param size Icon size.
     */
    public void setIconSize(int size) {
        this.model.setSize(size);
        Dimension dim = new Dimension(size, size);
        // Setting minimum, preferred and maximum to the same square keeps BoxLayout from
        // stretching the star. The glue can then centre it.
        super.setMinimumSize(dim);
        super.setPreferredSize(dim);
        super.setMaximumSize(dim);
    }

}
