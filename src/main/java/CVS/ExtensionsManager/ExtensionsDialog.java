package CVS.ExtensionsManager;

import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.ExtensionsManager.Windows.RegistryUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog of the add-ins: each one the server offers with its installed and available version,
 * and the installation of the one selected, with its progress.
 */
class ExtensionsDialog extends JDialog implements ITaskObserver {

    private final ExtensionsManager manager;
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Add-in", "Installed", "Available"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JButton installButton = new JButton("Install");
    private final JButton cancelButton = new JButton("Cancel");
    private final JLabel status = new JLabel(" ");
    private final JProgressBar progress = new JProgressBar();
    private volatile IJob job;
    private volatile boolean canceled;

    ExtensionsDialog(ExtensionsManager manager, Component parent) {
        super(parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
                "Extensions", ModalityType.APPLICATION_MODAL);
        this.manager = manager;
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        installButton.addActionListener(e -> installSelected());
        cancelButton.addActionListener(e -> cancel());
        cancelButton.setEnabled(false);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());

        JPanel south = new JPanel(new BorderLayout(5, 5));
        south.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        south.add(status, BorderLayout.NORTH);
        south.add(progress, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(installButton);
        buttons.add(cancelButton);
        buttons.add(close);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        refresh();
        setSize(480, 320);
        setLocationRelativeTo(getOwner());
    }

    private void refresh() {
        model.setRowCount(0);
        ExtensionsAPI api = ExtensionsAPI.get();
        List<ExtensionsAPI.AddIn> addIns = api.getAddIns();
        for (ExtensionsAPI.AddIn addIn : addIns) {
            String installed = RegistryUtilities.getInstalledVersion(addIn.getId());
            model.addRow(new Object[]{addIn.getId(), installed == null ? "" : installed, addIn.getVersion()});
        }
        if (!api.wasServerConnectionEstablished()) status.setText("The extensions server cannot be reached");
        installButton.setEnabled(!addIns.isEmpty());
    }

    private void installSelected() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        canceled = false;
        installButton.setEnabled(false);
        cancelButton.setEnabled(true);
        manager.install((String) model.getValueAt(row, 0), this);
    }

    private static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public void taskStarted() {
        later(() -> progress.setValue(0));
    }

    public void taskStopped() {
        later(() -> {
            cancelButton.setEnabled(false);
            refresh();
        });
    }

    public void taskProgress(int value) {
        later(() -> progress.setValue(value));
    }

    public void setTaskLength(int length) {
        later(() -> progress.setMaximum(Math.max(length, 1)));
    }

    public void operationStarted(int operationId, String message) {
        later(() -> status.setText(message + "..."));
    }

    public void operationStopped(int operationId, String message) {
        later(() -> status.setText(message));
    }

    public void operationFailed(int operationId, String message) {
        later(() -> status.setText("Failed: " + message));
    }

    public void setRestartText(String text) {
        later(() -> status.setText(text));
    }

    public IJob getJob() {
        return job;
    }

    public void setJob(IJob job) {
        this.job = job;
    }

    public void cancel() {
        canceled = true;
        IJob j = job;
        if (j != null) j.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void release() {
        dispose();
    }
}
