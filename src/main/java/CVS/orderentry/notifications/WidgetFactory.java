/*
 * Static helpers for the notification panel: they turn named properties of a PropertyContainer
 * into sized Swing controls, measure combo item widths and set scroll speed, and each control is
 * the component the property itself returns.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class WidgetFactory
{
    /**
     * Returns the pixel width of the widest item text in the property's combo, measured with the
     * factory's plain default font rather than the panel's metrics; the component must be a
     * JComboBox with at least one item.
     */
    public static int maxItemWidth( Property property )
    {
        final JComboBox combo = ( JComboBox )property.getOrCreateComponent();
        final int size = combo.getItemCount();

        final FontMetrics fm =
            FallbackFont.getMetrics(
                FontFactory.getDefaultFontByStyle(
                    FontStyle.STYLE_PLAIN ) );

        // Item 0 seeds the maximum and the loop starts at 1; items measuring 20, 45 and 40 px give
        // 45.
        int max = fm.stringWidth( combo.getItemAt( 0 ).toString() );

        for( int i = 1; i < size; i++ )
        {
            final String currentValue = combo.getItemAt( i ).toString();
            final int currentItemWidth = fm.stringWidth( currentValue );

            if( currentItemWidth > max )
            {
                max = currentItemWidth;
            }
        }

        return max;
    }


    /**
     * Builds a horizontal row holding the property's checkbox; when the container or the property
     * is missing, an empty panel is returned. The cast requires a JCheckBox component.
     */
    public static JPanel createCheckBoxRow(
            final String propName,
            final PropertyContainer settings,
            final Font defaultFont )
    {
        final JPanel returnPanel = new JPanel();
        returnPanel.setLayout( new BoxLayout(returnPanel, BoxLayout.X_AXIS) );

        if( settings != null )
        {
            final Property prop = settings.getProperty( propName );

            if( prop != null )
            {
                final JCheckBox checkbox = ( JCheckBox )prop.getOrCreateComponent();
                checkbox.setFont( defaultFont );

                // Checkboxes that are CVSCheckBox keep their own size; every other checkbox gets a
                // fixed 200 x 50.
                if( checkbox instanceof CVSCheckBox == false )
                {
                    final Dimension cbSize = new Dimension( 200, 50 );
                    checkbox.setSize( cbSize );
                    checkbox.setPreferredSize( cbSize );
                }

                returnPanel.add( checkbox );
                // Trailing glue keeps the checkbox at the left of the row.
                returnPanel.add( Box.createHorizontalGlue() );
            }
        }

        return returnPanel;
    }


    /**
     * Sets a 20 px unit increment on both scroll bars; a null pane is ignored.
     */
    public static void applyScrollSpeed(JScrollPane scrollPane)
    {
        if( scrollPane != null )
        {
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }


    /**
     * Returns the property's own component with pl registered on that property, the given font,
     * and a preferred size of exactly width by height.
     */
    public static JComponent createSizedControl(
            final String propertyName,
            final PropertyContainer settings,
            final int width,
            final int height,
            final Font font,
            final PropertyListener pl )
    {
        if(settings != null && propertyName != null)
        {
            final Property tmpProp = settings.getProperty(propertyName);
            if(tmpProp != null)
            {
                tmpProp.addChangeListener( pl );
                final JComponent returnComponent =
                    tmpProp.getOrCreateComponent();

                returnComponent.setFont(font);
                returnComponent.setPreferredSize(new Dimension(
                    width,
                    height ) );

                return returnComponent;
            }
        }

        // An empty JPanel stands in when the container, the name or the property is missing; no
        // listener is registered in that case.
        return new JPanel();
    }
}
