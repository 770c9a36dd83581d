package CVS.protocol.gateway.inject;

import CVS.ComponentsV2.PopupContent;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServiceLocator;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Test window of the injectors: a hand-written XML document, under the given name, is sent to the
 * server as a request, or written into the local request cache as if the server had answered it.
 * The result of the last injection is shown under the text.
 */
class InjectorPanel extends PopupContent
{
    private final boolean toCache;
    private final JTextField nameField = new JTextField(30);
    private final JTextArea xmlArea = new JTextArea(20, 60);
    private final JLabel status = new JLabel(" ");

    InjectorPanel(boolean toCache)
    {
        this.toCache = toCache;
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Name"));
        top.add(nameField);
        add(top, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(xmlArea);
        scroll.setPreferredSize(new Dimension(600, 350));
        add(scroll, BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout());
        JButton inject = new JButton("Inject");
        inject.addActionListener(e -> injectText());
        bottom.add(status, BorderLayout.CENTER);
        bottom.add(inject, BorderLayout.EAST);
        add(bottom, BorderLayout.SOUTH);
    }

    private void injectText()
    {
        String name = nameField.getText().trim();
        XmlParser2 parser = new XmlParser2();
        try
        {
            XmlNode xml = parser.parse(xmlArea.getText());
            if (name.length() == 0 || xml == null)
            {
                status.setText("A name and a well-formed XML document are needed");
                return;
            }
            status.setText(inject(name, xml) ? "Injected " + name : "Not injected: " + name);
        }
        catch (Throwable t)
        {
            status.setText("Error: " + t.getMessage());
        }
        finally
        {
            parser.release();
        }
    }

    private boolean inject(String name, XmlNode xml)
    {
        if (toCache)
        {
            ServerAPI.getInstance().sendCachedRequest(name, xml);
            return true;
        }
        return ServiceLocator.getInstance().sendRequestAsync(name, xml);
    }
}
