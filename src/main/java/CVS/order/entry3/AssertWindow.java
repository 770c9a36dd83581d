package CVS.order.entry3;

import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is used to show a window that contains a list of all of the
 * current asserts that have occurred in the JVM.
 */

class AssertWindow extends JDialog implements ActionListener,
        ListSelectionListener {

    JTabbedPane tabs;
    JList entryList;
    JEditorPane detailsPane;
    JList instanceList;

    DefaultListModel entryModel;
    DefaultListModel instanceModel;
    Hashtable unusedTable = new Hashtable();

    JEditorPane monitorPane;
    JButton refreshButton;
    JButton clearButton;
    InstanceMonitorTask monitorTask;

    /**
     * Builds the assert, benchmark and instance monitor tabs and schedules
     * the periodic monitor task.
     */
    public AssertWindow() {
        // Called only from OrderStatus.getWindow, so normally one instance exists per JVM.
        setTitle("Order Entry Assert:");
        tabs = new JTabbedPane();

        entryModel = new DefaultListModel();
        entryList = new JList();
        entryList.setModel(entryModel);
        entryList.addListSelectionListener(this);
        JScrollPane listPane = new JScrollPane(entryList);

        JPanel instancePanel = new JPanel();
        instancePanel.setLayout(new BorderLayout());

        instanceModel = new DefaultListModel();
        instanceList = new JList();
        instanceList.setModel(instanceModel);
        JScrollPane instanceListScroll = new JScrollPane(instanceList);

        clearButton = new JButton("Clear Data");
        clearButton.addActionListener(this);

        add(instanceListScroll, BorderLayout.CENTER);
        add(clearButton, BorderLayout.SOUTH);

        detailsPane = new JEditorPane();
        detailsPane.setEditable(false);
        // The HTML content type makes setText render the markup built in valueChanged.
        detailsPane.setContentType("text/html");
        JScrollPane detailsScroll = new JScrollPane(detailsPane);

        monitorPane = new JEditorPane();
        monitorPane.setEditable(false);
        // refreshMonitor passes table markup, so this pane must also parse HTML.
        monitorPane.setContentType("text/html");
        JScrollPane monitorScroll = new JScrollPane(monitorPane);

        refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(this);

        JPanel monitorPanel = new JPanel();
        monitorPanel.setLayout(new BorderLayout());
        monitorPanel.add(monitorScroll, BorderLayout.CENTER);
        monitorPanel.add(refreshButton, BorderLayout.SOUTH);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listPane,
                detailsScroll);
        split.setOneTouchExpandable(true);

        tabs.addTab("Assert", split);
        tabs.addTab("Benchmark", instanceListScroll);
        tabs.addTab("Instances Monitor", monitorPanel);

        add(tabs);

        /**
         * This sets the window to always display on top of others
         */
        setAlwaysOnTop(true);

        // The preferred size is set before pack, so pack sizes the dialog to 500 by 500.
        setPreferredSize(new Dimension(500, 500));
        pack();


        // The task is attached under the "OE Debug Window" group when the window is built.
        monitorTask = new InstanceMonitorTask();
        // First run after 10 ms, then every 3000 ms
        TimerRegistry.getInstance().getGroup("OE Debug Window").
                attachRepeating(
                        monitorTask, 10L,
                        3000L);
    }

    /**
     * This method clears the benchmark data displayed in the window
     */
    public void clearEntries() {
        // Only benchmark data is cleared. Assert entries in entryModel are kept.
        unusedTable.clear();
        instanceModel.clear();
    }

    /**
     * This method adds an entry to the <code>AssertWindow</code>. When called
     * off the event thread the entry is added later on the event thread.
     *
     * @param entry The entry to add to the <code>AssertWindow</code>
     */
    public void addEntry(AssertEntry entry) {
        // Swing models must be changed on the event thread. Off-thread calls are reposted through
        // ShowEntryTask, which calls back into this method on the event thread.
        if ( !SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ShowEntryTask(this, entry));
        }
        else {
            entryModel.addElement(entry);
            // validate and repaint make the new row show without waiting for another event.
            entryList.validate();
            entryList.repaint();
        }
    }

    /**
     * This method implements valueChanged from the
     * <code>ListSelectionListener</code> interface. If the selected value is
     * an <code>AssertEntry</code> then the <code>detailsPane</code> is updated
     * to show its details.
     *
     * @param evt The event context
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // The selection can be empty and give null. The instanceof test then fails, and the pane
        // keeps the last shown details.
        Object value = entryList.getSelectedValue();
        if (value instanceof AssertEntry) {
            AssertEntry entry = (AssertEntry) value;
            StringBuffer buffer = new StringBuffer();
            // When source is null the class line is left out, and only the error and details are
            // shown.
            if (entry.source != null) {
                buffer.append("<b>Class: </b>").append(entry.source).
                        append("<br>");
            }
            buffer.append("<b>Error: </b>").append(entry.message).append(
                    "<br>");
            buffer.append("<b>Details: </b><br>").append(entry.details).append(
                    "<br>");
            detailsPane.setText(buffer.toString());
        }
    }

    /**
     * Sets the html text of the monitor pane
     *
     * @param text The text to display
     */
    public void setMonitorText(String text) {
        monitorPane.setText(text);
    }

    /**
     * Refreshes the monitor when the refresh button is pushed and clears the
     * data when the clear button is pushed.
     *
     * @param evt The event context
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Both buttons share this listener and are told apart by reference.
        if (evt.getSource() == refreshButton) {
            OrderStatus.refreshMonitor();
        }
        else if (evt.getSource() == clearButton) {
            clearEntries();
        }
    }

}
