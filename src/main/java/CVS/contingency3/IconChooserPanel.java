/*
 * Shows a preview of a template icon next to a small arrow button that opens an icon popup just
 * below the panel. The popup holds the selected icon template. chooseIcon lets the user pick an
 * image file, stores its absolute path as the selected icon's text, asks the popup to sync its
 * custom icon and then repaints. The last folder used is remembered under the "IconEditor" key.
 */
package CVS.contingency3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;
import CVS.util.FileUtils2;

import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class IconChooserPanel extends ComponentPanel
{
    /**
     * Command id given to the arrow button; onAction compares incoming actions against it to open
     * the popup.
     */
    private static String popupAction = "popupWindow";
    private IconPreview preview;
    private IconButton popupButton;
    IconPopupMenu popup;

    private IconPopupActionListener popupButtonListener = new IconPopupActionListener(this);
    private ImageFileFilter imageFilter = new ImageFileFilter(this);

    public IconChooserPanel(ContingencyTemplate template)
    {
        popup = new IconPopupMenu(this, template);
        buildUi();
    }

    @Override
    public void destroy()
    {
        popup.dispose();
        preview.destroy();
        popupButton.dispose();
    }

    private void buildUi()
    {
        preview = new IconPreview(this);
        preview.setPreviewSize(30, 30);
        popupButton = new IconButton(popupAction, IconLoader.loadIcon("v"));
        popupButton.addFireListener(popupButtonListener);
        popupButton.setFixedSize(20, 30);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(preview);
        add(popupButton);
    }

    public void chooseIcon(JComponent parent)
    {
        popup.getSelectedIcon().getText();
        String folderPath = FileUtils2.getLastFolderPath("IconEditor");
        JFileChooser chooser = new JFileChooser();

        if (folderPath != null)
            chooser.setCurrentDirectory(new File(folderPath));

        // Removing the accept-all filter leaves the image filter as the only choice in the
        // chooser.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(imageFilter);

        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();

            // The chosen file's folder is saved, so the next chooser opens there.
            FileUtils2.saveLastFolderPath(file.getParent(), "IconEditor");

            String path = file.getAbsolutePath();

            popup.getSelectedIcon().setText(path);
            popup.syncCustomIcon();
            repaint();
        }
    }

    void onAction(String action)
    {
        // The popup is shown at x 0 and at a y equal to the panel height, which places it directly
        // under the panel.
        if (action.equals(popupAction))
            popup.show(this, 0, getHeight());
    }

    public ContingencyTemplate getIconData()
    {
        return popup.getSelectedIcon();
    }
}
