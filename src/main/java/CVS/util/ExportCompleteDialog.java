/*
 * Popup shown after an export: a centred message naming the exported file above Open and Close
 * buttons. The constructor stores the file, builds a vertical box layout and registers an
 * ExportActionListener. That listener reads the package-visible file field when Open is pressed.
 * Construction errors are reported, not thrown, so a partly built popup can still be returned.
 */
package CVS.util;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.Label;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ExportCompleteDialog extends PopupContent {

    /**
     * Set in the constructor, read by ExportActionListener to open the file, and cleared by
     * release.
     */
    File file;

    public ExportCompleteDialog(String filename) {
        try {

            setTitle(Messages.getMessage("OrderEntry", "Export"));
            setWindowType(2);
            file = new File(filename);

            Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            setFont(defaultFont);
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            OkCancelPane buttonPanel = new OkCancelPane(0, 0,
                    Messages.getMessage("OrderEntry", "Open"), Messages.getMessage("OrderEntry", "Close"),
                    IconLoader.loadIcon("ok"), IconLoader.loadIcon("Close Modern Large"));

            buttonPanel.addListener(new ExportActionListener(this));

            // The message template gets only the bare file name under the fileName key, not the
            // full path.
            HashMap map = new HashMap(1);
            map.put("fileName", file.getName());
            Label message = new Label(Messages.getMessage("OrderEntry", "export_completed_message", map), Label.CENTER);
            message.setFont(defaultFont);

            // Struts of 8, 8 and 6 pixels space the message and buttons vertically.
            add(Box.createVerticalStrut(8));
            add(message);
            add(Box.createVerticalStrut(8));
            add(buttonPanel);
            add(Box.createVerticalStrut(6));

            validate();
            repaint();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    @Override
    public void release() {
        file = null;
        super.release();
    }

}
