/*
 * Lays out one editor component for each connection property of a feed source in a vertical stack,
 * skipping the allowed-FCMs override. The editor works on its own ConnectionProperties, built for
 * the feed source and filled by copyFrom when a source object is given. getConnectionProperties
 * returns that instance, and isValidInput accepts it only when it is non-null, non-empty and
 * supports fill.
 */
package CVS.login.connection;

import CVS.ComponentsV2.ComponentPanel;
import CVS.order.FeedSource;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class OEConnectionPropertiesEditor extends ComponentPanel {
    /**
     * Labels longer than this many characters are wrapped over several lines.
     */
    final int maxLabelLength = 45;
    private ConnectionProperties connectionProperties;

    public OEConnectionPropertiesEditor(FeedSource feedSource) {
        connectionProperties = new ConnectionProperties(feedSource);
        buildContentPane();
    }

    public OEConnectionPropertiesEditor(ConnectionProperties properties, FeedSource feedSource) {
        connectionProperties = new ConnectionProperties(feedSource);
        connectionProperties.copyFrom(properties);
        buildContentPane();
    }

    public ConnectionProperties getConnectionProperties() {
        return connectionProperties;
    }

    public boolean isValidInput() {
        if (connectionProperties == null || connectionProperties.isEmpty()
                || !connectionProperties.isFillSupported())
            return false;
        return true;
    }

    private void buildContentPane() {
        try {
            int _width = 0;
            int _height = 0;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(Box.createVerticalStrut(5));

            // The allowed-FCMs override property is not shown in this editor.
            for (Property prop : connectionProperties.getPropertyList()) {
                if (prop.getName().equals(ConnectionProperty.PROP_ALLOWED_FCMS_OVERRIDE.getLabel()))
                    continue;

                JComponent component = prop.getOrCreateComponent();
                FontMetrics cfm = component.getFontMetrics(component.getFont());
                int charSize = cfm.charWidth('M');

                String propName = prop.getName();
                // Width is estimated from the label length using the width of 'M'. For example, a
                // 30-character name with a 10-pixel 'M' gives (30 - 8) * 10 = 220 pixels on one
                // line.
                _width = ((propName.length() - 8) * charSize);
                _height = cfm.getHeight();
                // Long labels get a line count and a narrower width. For example, 100 characters
                // gives ceil(100 / 45) = 3 lines, a width of 10 * (100 / 3) = 330 pixels and a
                // height of three text lines. Only checkbox labels are wrapped in html so that
                // Swing breaks the text.
                if (propName.length() > maxLabelLength) {
                    if (component instanceof JCheckBox)
                        ((JCheckBox) component).setText("<html>" + propName + "</html>");
                    int line = (int) Math.ceil((double) propName.length() / (double) maxLabelLength);
                    _width = charSize * (propName.length() / line);
                    _height = cfm.getHeight() * line;
                }

                // Setting preferred, minimum and maximum sizes to the same value stops BoxLayout
                // from stretching the component to the panel width.
                component.setPreferredSize(new Dimension(_width, _height));
                component.setMinimumSize(new Dimension(_width, _height));
                component.setMaximumSize(new Dimension(_width, _height));
                add(component);
                add(Box.createVerticalStrut(15));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "OEConnectionPropertiesEditor - create content pane");
        }
    }
}
