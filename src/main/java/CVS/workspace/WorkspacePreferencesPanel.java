package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Popup that lists the properties of one or more settings containers, each with the editor the
 * property makes for itself; the edits apply at once, and the Ok button closes it.
 */
class WorkspacePreferencesPanel extends PopupContent
{
    private OkPane okPane;

    WorkspacePreferencesPanel(PropertyContainer[] settings)
    {
        setLayout(new BorderLayout());
        JPanel rows = new ComponentPanel();
        rows.setLayout(new GridLayout(0, 2, 8, 4));
        rows.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (int i = 0; i < settings.length; i++)
        {
            if (settings[i] == null)
            {
                continue;
            }
            for (Enumeration names = settings[i].propertyNames(); names.hasMoreElements();)
            {
                Property property = settings[i].getProperty((String) names.nextElement());
                if (property == null)
                {
                    continue;
                }
                rows.add(new JLabel(property.getLabel(), SwingConstants.LEFT));
                rows.add(property.getOrCreateComponent());
            }
        }
        add(new JScrollPane(rows), BorderLayout.CENTER);
        okPane = new OkPane(0);
        okPane.addListener(getActionListener());
        add(okPane, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command)
    {
        requestClose();
    }

    @Override
    public void release()
    {
        if (okPane != null)
        {
            okPane.removeListener(getActionListener());
            okPane.dispose();
            okPane = null;
        }
        super.release();
    }
}
