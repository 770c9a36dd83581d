/*
 * Fonts, colours and opacity that GridPopup keeps in step with its model; opacity is a percentage,
 * and 0 leaves opacityComposite null.
 */
package CVS.H.chart.overlay;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.util.Objects;

class GridStyle
{
    int					fontSize;
    Font				plainFont;
    Font				boldFont;
    Color				headerColor;
    Color				bodyColor;
    
    int					opacity;
    Composite			opacityComposite;

    GridStyle(GridPopup outer)
    {
        Objects.requireNonNull(outer);
    }
}
