/*
 * Popup that fills the heap on demand and shows memory use while it does so. A timer task
 * refreshes the label with used, maximum and free figures. Start schedules an allocation task that
 * calls allocateMemory, which keeps adding RandomBuffer objects to samples until the dialog can
 * close. dispose cancels both tasks, drops samples and then calls MemoryTool.startCleanerThread.
 * The popup size comes from the current font's metrics.
 */
package CVS.test;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.MemoryTool;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class MemoryAllocationDialog extends PopupContent {
   private ComponentPanel contentPanel;
   private JLabel versionLabel;
   JLabel memoryLabel;
   private ComponentButton startButton;
   Random random;
   private Vector samples;
   private AllocateMemoryTask allocatorTask;
   private UpdateMemoryLabelTask memoryUpdater;

   public MemoryAllocationDialog() {
      this.initComponents();
      this.layoutComponents();
      // The label updater is scheduled at construction and cancelled only in dispose.
      TimerRegistry.getInstance().getDefaultGroup().schedule(this.memoryUpdater, new DateTime(), 600L);
   }

   @Override
   public void dispose() {
      if (this.canClose()) {
         return;
      }
      super.dispose();
      // Cancelled after the base dispose; clearing samples then removes the references that keep
      // the allocated buffers reachable.
      memoryUpdater.cancel();
      allocatorTask.cancel();
      if (this.samples != null) {
         this.samples.clear();
         this.samples = null;
      }

      MemoryTool.startCleanerThread();
   }

   private void initComponents() {
      this.versionLabel = new JLabel();
      this.memoryLabel = new JLabel();
      String msg = Messages.getMessage("General", "Java Version") + ": ";
      msg = msg + System.getProperty("java.version") + " ";
      msg = msg + System.getProperty("sun.arch.data.model") + " bit";
      this.versionLabel.setText(msg);
      this.startButton = new ComponentButton("Start");
      this.startButton.setText("Start");
      this.startButton.addFireListener(this.getActionListener());
      this.random = new Random();
      this.samples = new Vector(1000000);
      this.allocatorTask = new AllocateMemoryTask(this);
      this.memoryUpdater = new UpdateMemoryLabelTask(this);
   }

   private void layoutComponents() {
      ComponentPanel buttonPanel = new ComponentPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(this.startButton);
      buttonPanel.add(Box.createHorizontalGlue());
      this.contentPanel = new ComponentPanel();
      this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.Y_AXIS));
      this.contentPanel.add(this.versionLabel);
      this.contentPanel.add(Box.createVerticalStrut(10));
      this.contentPanel.add(this.memoryLabel);
      this.contentPanel.add(Box.createVerticalStrut(10));
      this.contentPanel.add(buttonPanel);
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.setTitle("Test allocate available memory");
      this.setLayout(new BorderLayout());
      this.add(this.contentPanel, "Center");
      this.setResizable(true);
      // The memory label is still empty here, so the laid-out height would leave out its line
      // and cut off the Start button.
      this.updateSize();
   }

   final void updateMemoryLabel() {
      try {
         String msg = Messages.getMessage("General", "Memory") + ": ";
         // Used memory is max minus available, in whole MB: with 1024 MB max and 256 MB available
         // this reads 768MB / 1024MB, then (25% free) after a newline.
         msg = msg + (MemoryTool.getMaxMemory() - MemoryTool.getAvailableMemory()) / 1048576L + "MB / " + MemoryTool.getMaxMemory() / 1048576L + "MB";
         msg = msg + "\n";
         // Percent free is floored: 255.9 of 1024 MB gives 24.99, shown as 24.
         msg = msg + " (" + Math.round(Math.floor((double)MemoryTool.getAvailableMemory() * 100.0D / (double)MemoryTool.getMaxMemory())) + "% free)";
         this.setMemoryText(msg);
      } catch (Exception ex) {
         ErrorReporter.report(ex, this.getClass());
      }

   }

   private void setMemoryText(String text) {
      // The label text is set by a queued SetTextTask rather than directly here.
      SwingUtils.invokeLater(new SetTextTask(this, text));
   }

   final void allocateMemory() {
      // The free percentage picks which RandomBuffer constructor is used: at 30% free the form
      // taking true, at 22% the form taking false, and below 20% the one-argument form.
      double availPercent = (double)MemoryTool.getAvailableMemory() * 100.0D / (double)MemoryTool.getMaxMemory();

      try {
         // Loops until canClose() reports true, pausing 2 ms per buffer and recomputing the free
         // percentage after each add.
         while(!this.canClose()) {
            Thread.sleep(2L);
            if (availPercent >= 25.0D) {
               this.samples.add(new RandomBuffer(this, true));
            } else if (availPercent >= 20.0D) {
               this.samples.add(new RandomBuffer(this, false));
            } else {
               this.samples.add(new RandomBuffer(this));
            }

            availPercent = (double)MemoryTool.getAvailableMemory() * 100.0D / (double)MemoryTool.getMaxMemory();
         }

      } catch (Throwable ex) {
         // Throwable is caught, so an OutOfMemoryError thrown while allocating ends the loop and
         // is reported.
         ErrorReporter.report(ex, this.getClass());
      }
   }

   @Override
   protected void onCommand(String cmd) {
      if (cmd.equals("Start")) {
         // Start does nothing while the allocator is still scheduled, so repeated clicks never
         // start a second allocation loop.
         if (!this.allocatorTask.isScheduled()) {
            TimerRegistry.getInstance().getDefaultGroup().schedule(this.allocatorTask, 0L);
         }
      } else {
         super.onCommand(cmd);
      }

   }

   @Override
   public void handleClose() {
      super.handleClose();
      // Closing also disposes the dialog, which cancels both timer tasks.
      this.dispose();
   }

   public void applyFont(Font f) {
      if (this.canClose() || f == null) {
         return;
      }

      // Identity check: passing the same Font instance again skips the updates and the resize.
      if (this.getFont() == f) {
         return;
      }

      this.setFont(f);

      try {
         this.versionLabel.setFont(f);
         this.memoryLabel.setFont(f);
         this.startButton.setFont(f);
      } catch (Throwable ex) {
         ErrorReporter.report(ex, this.getClass(), "Test Memoru Allocation dialog - Update components font");
      }

      this.updateSize();
   }

   private void updateSize() {
      if (this.canClose()) {
         return;
      }

      Font current = this.getFont();
      if (current == null) {
         return;
      }

      try {
         FontMetrics fm = FallbackFont.getMetrics(current);
         // Leaves room for three text lines plus padding, and for twenty W widths plus padding: a
         // 16-pixel line height and a 12-pixel W give 300 by 98.
         int h = fm.getHeight() * 3 + 10 + 40;
         this.setPopupSize(fm.charWidth('W') * 20 + 40 + 20, h);
      } catch (Throwable ex) {
         ErrorReporter.report(ex, this.getClass(), "Test Memory Allocation dialog - Update components size");
      }

   }
}
