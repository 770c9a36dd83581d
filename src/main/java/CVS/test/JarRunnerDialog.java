/*
 * Popup that shows one ServicePanel per algorithm installed in AlgoManager, an InstallPanel below
 * them, and a shared log area. It registers itself as a listener, and its LogPanel as a logger,
 * with the AlgoManager singleton. Install and uninstall events each queue a task that clears and
 * rebuilds the panels. dispose unregisters both and queues a final clear.
 */
package CVS.test;

import CVS.algo.AlgoDescriptor;
import CVS.algo.AlgoListener;
import CVS.algo.AlgoManager;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ui.install.InstallPanel;
import CVS.ui.install.LogPanel;
import CVS.ui.install.ServicePanel;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import qst.trading.bridge.ITradingId;

public class JarRunnerDialog extends PopupContent implements AlgoListener {
   private JTextArea outputArea;
   private LogPanel logWriter;
   private ServicePanel[] runnerPanels;
   private InstallPanel summaryPanel;

   public JarRunnerDialog() {
      this.setWindowType(2);
      this.setTitle("Test JAR Runner");
      this.setPopupSize(750, 500);
      this.setResizable(true);
      this.outputArea = this.createOutputArea();
      // The LogPanel writes into this text area. The area is created once and survives rebuilds,
      // so earlier log text stays.
      this.logWriter = new LogPanel(this.outputArea);
      AlgoManager installer = AlgoManager.getInstance();
      installer.addListener(this);
      installer.addLogger(this.logWriter);
      this.buildRunners();
   }

   @Override
   public void dispose() {
      if (this.canClose()) {
         return;
      }

      // Panel clearing is queued through SwingUtils.invokeLater, the same path the reload tasks
      // take.
      SwingUtils.invokeLater(new ClearRunnersTask(this));
      AlgoManager installer = AlgoManager.getInstance();
      // Unregistered before release, so AlgoManager no longer holds a released writer.
      installer.removeLogger(this.logWriter);
      installer.removeListener(this);
      this.logWriter.release();
      super.dispose();
   }

   private JTextArea createOutputArea() {
      JTextArea jtarea = new JTextArea();
      jtarea.setEditable(false);
      return jtarea;
   }

   private void buildRunners() {
      ObjectListView descriptors = AlgoManager.getInstance().getInstalled();
      this.runnerPanels = new ServicePanel[descriptors.size()];

      for(int i = 0; i < this.runnerPanels.length; ++i) {
         this.runnerPanels[i] = new ServicePanel((AlgoDescriptor) descriptors.get(i));
      }

      this.summaryPanel = new InstallPanel();
      ComponentPanel runnersHost = new ComponentPanel();
      // One grid row per runner plus one for the summary: three installed algorithms give four
      // rows.
      runnersHost.setLayout(new GridLayout(this.runnerPanels.length + 1, 1, 10, 10));

      for (ServicePanel servicePanel : this.runnerPanels) {
         runnersHost.add(servicePanel);
      }

      runnersHost.add(this.summaryPanel);
      JScrollPane logScroll = new JScrollPane(this.outputArea);
      this.setLayout(new BorderLayout(10, 10));
      this.add(runnersHost, "North");
      this.add(logScroll, "Center");
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
   }

   final void clearRunners() {

      for(int i = 0; i < this.runnerPanels.length; ++i) {
         this.runnerPanels[i].dispose();
         this.runnerPanels[i] = null;
      }

      // removeAll also drops the log scroll pane, so buildRunners must add it back along with the
      // new panels, layout and border.
      this.removeAll();
   }

   /**
    * Rebuilds from the current installed list instead of adding or removing a single panel, so the
    * event's descriptor is not needed.
    */
   final void reloadRunners() {
      this.clearRunners();
      this.buildRunners();
      this.invalidate();
      this.repaint();
      this.onAction();
   }

   @Override
   public void onAlgoInstalled(AlgoDescriptor descriptor) {
      SwingUtils.invokeLater(new AddedRunnerTask(this));
   }

   @Override
   public void onAlgoUninstalled(AlgoDescriptor descriptor) {
      SwingUtils.invokeLater(new RemovedRunnerTask(this));
   }

   /**
    * Run start and stop events are ignored; only install changes alter the panel list.
    */
   @Override
   public void onRealtimeStarted(ITradingId runnerId) {
   }

   @Override
   public void onRealtimeStopped(ITradingId runnerId) {
   }

   @Override
   public void onBacktestStarted(ITradingId runnerId) {
   }

   @Override
   public void onBacktestStopped(ITradingId runnerId) {
   }
}
