/*
 * Builds a one-row panel for picking a JAR and handing its path to the algo manager. The Browse
 * button fills the path text field through a file chooser. The Install button reads whatever text
 * is in that field, whether typed by hand or chosen, and passes it to AlgoManager.installFrom.
 * Both buttons reach the panel through small listener classes that call its package-private browse
 * and install methods.
 */
package CVS.ui.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.AlgoManager;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Install component
 *
 */
public class InstallPanel extends ComponentPanel {

    private JTextField pathField;
    private JButton browseButton;
    private JButton installButton;

    public InstallPanel() {
        JLabel jarLabel = createLabel("JAR:");

        pathField = createPathField();
        browseButton = createBrowseButton();
        installButton = createInstallButton();

        pathField.setText("");

        ComponentPanel labels = new ComponentPanel();
        labels.setLayout(new GridLayout(2, 1, 5, 5));
        labels.add(jarLabel);
        labels.setWidth2(50);

        ComponentPanel texts = new ComponentPanel();
        texts.setLayout(new BoxLayout(texts, BoxLayout.X_AXIS));
        texts.add(browseButton);
        texts.add(Box.createHorizontalGlue());

        JPanel texts2 = new JPanel();
        texts2.setLayout(new GridLayout(2, 1, 5, 5));
        texts2.add(pathField);
        texts2.add(texts);

        // Row layout from left: the tall Install button, a gap, the label column, and the
        // field-and-Browse column. Glue and a fixed 160-pixel strut then keep the content pushed
        // left with trailing space.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(installButton);
        add(Box.createHorizontalStrut(10));
        add(labels);
        add(texts2);
        add(Box.createHorizontalStrut(10));
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(160));

        installButton.setEnabled(true);
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        super.dispose();
    }

    private JLabel createLabel(String text) {
        JLabel result = new JLabel(text);
        // Minimum, maximum and preferred sizes are all set to the same value so BoxLayout can
        // neither stretch nor shrink the component.
        Dimension dim = new Dimension(50, 20);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);
        return result;
    }

    private JTextField createPathField() {
        JTextField result = new JTextField();
        Dimension dim = new Dimension(400, 20);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);
        return result;
    }

    private JButton createBrowseButton() {
        JButton result = new JButton("Browse");
        Dimension dim = new Dimension(80, 25);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);

        result.addActionListener(new BrowseListener(this));
        return result;
    }

    private JButton createInstallButton() {
        JButton result = new JButton("Install");
        Dimension dim = new Dimension(80, 60);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);

        result.addActionListener(new InstallListener(this));
        return result;
    }

    final void install() {
        // The field text is passed on unchecked, so an empty or mistyped path goes straight to
        // installFrom.
        String path = pathField.getText();

        AlgoManager manager = AlgoManager.getInstance();
        manager.installFrom(path);
    }

    final void browse() {
        String path = pathField.getText();
        JFileChooser fc;
        // A null or empty field opens the chooser in its default directory; otherwise it starts at
        // the typed path.
        if ((path == null) || (path.isEmpty())) {
            fc = new JFileChooser();
        } else {
            fc = new JFileChooser(path);
        }
        // The JAR filter is added as a choosable option alongside the chooser's default filter
        // rather than replacing it.
        fc.addChoosableFileFilter(new JarFileFilter(this));

        int key = fc.showOpenDialog(this);
        // Cancel or a dialog error leaves the field's existing text untouched.
        if (key != JFileChooser.APPROVE_OPTION) return;

        File file = fc.getSelectedFile();
        if (file == null) return;

        path = file.getPath();
        pathField.setText(path);
    }

}
