/*
 * Builds the tech-support form, with a screenshot checkbox, three log checkboxes, a
 * problem-description area and a three-button pane, and turns a submission into uploaded archives.
 * The Yes command with a non-empty description clears active, hides the panel and starts an
 * OrderHelper with the panel's UploadJob. Separately, runUpload archives a crash report, gathers
 * files through collectUploadFiles, uploads them with one retry, shows the outcome and deletes the
 * temporary archives. collectUploadFiles writes description.txt, dumps threads, and zips
 * screenshots and logs from the log manager's current directory. The static sentLogFiles set keeps
 * zip paths already archived so that later submissions skip them.
 */
package CVS.crashreport;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.util.Timestamps;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.PathEscaper;
import CVS.util.ScreenshotPreview;
import CVS.util.DeadlockDumper;
import CVS.util.SwingUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

public class TechSupportPanel extends PopupContent implements PreviewCallbacks {
   /**
    * Dialog-based MessageSink handed to the UploadJob built in the constructor.
    */
   private DialogMessageSink messageReporter;
   private CVSCheckBox imageCheckbox;
   private CVSCheckBox logsCheckbox;
   private CVSCheckBox quoteLogsCheckbox;
   private CVSCheckBox newsLogsCheckbox;
   /**
    * Action listener attached only to logsCheckbox; removed and nulled in release().
    */
   private OffsetContingency logsCheckboxListener;
   private YesNoCancelPane actionButtons;
   private JTextArea descriptionArea;
   private UploadJob uploader;
   /**
    * Cleared when the Yes command hands off the upload; release() does its cleanup only while this
    * is true.
    */
   boolean active = true;
   /**
    * Set through setRetryDisabled; when true, runUpload makes no second attempt.
    */
   private boolean retryDisabled;
   private Font font;
   /**
    * Shared by every panel for the life of the class: zipLogFiles adds archive paths here and
    * addLogFileIfWanted skips them, and nothing in this class removes entries.
    */
   private static HashSet sentLogFiles = new HashSet();
   /**
    * Result of the last upload attempt in runUpload, including the retry.
    */
   private boolean uploadSucceeded;

   public TechSupportPanel() {
      // The sink and the uploader are created first, so the uploader reports through dialogs
      // parented to this panel.
      this.messageReporter = new DialogMessageSink(this);
      this.uploader = new UploadJob(this.messageReporter);
      this.logsCheckboxListener = new OffsetContingency(this);
      this.setLayout(new BorderLayout(0, 10));
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics fm = CachedFont.getMetrics(this.font);
      // Each checkbox is sized to its text: the height is the font height plus 10 and the width is
      // the text width plus 40, so a 16px font and a 120px label give 160x26.
      int controlHeight = fm.getHeight() + 10;
      this.imageCheckbox = new CVSCheckBox("images_chkbox", Messages.getMessage("General", "screenshot_upload"));
      this.imageCheckbox.setFont(this.font);
      int controlWidth = fm.stringWidth(this.imageCheckbox.getText()) + 40;
      this.imageCheckbox.setFixedSize(controlWidth, controlHeight);
      this.imageCheckbox.setSelected(true);
      this.logsCheckbox = new CVSCheckBox("logs_chkbox", Messages.getMessage("General", "log_upload"));
      this.logsCheckbox.setFont(this.font);
      controlWidth = fm.stringWidth(this.logsCheckbox.getText()) + 40;
      this.logsCheckbox.setFixedSize(controlWidth, controlHeight);
      // This action command must match the test in onCheckboxAction, which ignores every other
      // command.
      this.logsCheckbox.setActionCommand("logs_chkbox");
      this.logsCheckbox.addActionListener(this.logsCheckboxListener);
      // The quote and news boxes start enabled but unchecked; updateLogCheckboxes is not run here,
      // so their enabled state follows logsCheckbox only after its first click.
      this.logsCheckbox.setSelected(true);
      this.quoteLogsCheckbox = new CVSCheckBox("quote_logs_checkbox", Messages.getMessage("General", "id_include_quote_logs"));
      this.quoteLogsCheckbox.setFont(this.font);
      controlWidth = fm.stringWidth(this.quoteLogsCheckbox.getText()) + 40;
      this.quoteLogsCheckbox.setFixedSize(controlWidth, controlHeight);
      this.quoteLogsCheckbox.setSelected(false);
      this.newsLogsCheckbox = new CVSCheckBox("news_logs_checkbox", Messages.getMessage("General", "id_include_news_logs"));
      this.newsLogsCheckbox.setFont(this.font);
      controlWidth = fm.stringWidth(this.newsLogsCheckbox.getText()) + 40;
      this.newsLogsCheckbox.setFixedSize(controlWidth, controlHeight);
      this.newsLogsCheckbox.setSelected(false);
      ComponentPanel descriptionPanel = new ComponentPanel();
      descriptionPanel.setLayout(new BorderLayout());
      this.descriptionArea = new JTextArea();
      this.descriptionArea.setEditable(true);
      this.descriptionArea.setLineWrap(true);
      this.descriptionArea.setWrapStyleWord(true);
      this.descriptionArea.setFont(this.font);
      JScrollPane scrollpane = new JScrollPane(this.descriptionArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollpane.setPreferredSize(new Dimension(200, 125));
      descriptionPanel.add(scrollpane, "Center");
      TitledBorder descriptionBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Problem Description/Comment"));
      descriptionBorder.setTitleFont(this.font);
      descriptionPanel.setBorder(descriptionBorder);
      // Controls are addressed by the keys Yes, No and Cancel, the same strings onCommand tests.
      this.actionButtons = new YesNoCancelPane(BoxLayout.X_AXIS, 5, "Upload", "Preview Screenshot", "Cancel");
      this.actionButtons.setControlIcon("No", (ImageIcon)null);
      this.actionButtons.addListener(this.getActionListener());
      // Registers with the EventHub and removes itself in release(); if the hub is already
      // running, the Yes control starts disabled.
      EventHub eventHub = EventHub.getInstance();
      eventHub.addListener(this);
      if (eventHub.isRunning()) {
         this.actionButtons.disableControl("Yes");
      }

      ComponentPanel checkboxHeader = new ComponentPanel();
      checkboxHeader.setLayout(new BoxLayout(checkboxHeader, BoxLayout.PAGE_AXIS));
      checkboxHeader.add(this.imageCheckbox);
      checkboxHeader.add(Box.createVerticalGlue());
      ComponentPanel checkboxPanel = new ComponentPanel();
      checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.PAGE_AXIS));
      checkboxPanel.add(this.logsCheckbox);
      checkboxPanel.add(Box.createVerticalGlue());
      checkboxPanel.add(this.quoteLogsCheckbox);
      checkboxPanel.add(Box.createVerticalGlue());
      checkboxPanel.add(this.newsLogsCheckbox);
      ComponentPanel headerPanel = new ComponentPanel();
      headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      headerPanel.add(checkboxHeader);
      headerPanel.add(Box.createHorizontalGlue());
      headerPanel.add(checkboxPanel);
      this.add(headerPanel, "North");
      this.add(descriptionPanel, "Center");
      this.add(this.actionButtons, "South");
   }

   @Override
   public void release() {
      // Skipped entirely once the Yes command has cleared active, so after a hand-off the uploader
      // and the listeners stay registered.
      if (this.active) {
         this.uploader.release();
         this.actionButtons.removeListener(this.getActionListener());
         EventHub.getInstance().removeListener(this);
         if (this.logsCheckbox != null) {
            this.logsCheckbox.removeActionListener(this.logsCheckboxListener);
            this.logsCheckbox.dispose();
         }

         this.logsCheckboxListener = null;
         if (this.quoteLogsCheckbox != null) {
            this.quoteLogsCheckbox.dispose();
            this.quoteLogsCheckbox = null;
         }

         if (this.newsLogsCheckbox != null) {
            this.newsLogsCheckbox.dispose();
            this.newsLogsCheckbox = null;
         }

         super.release();
      }
   }

   /**
    * Only the logs checkbox's command does anything; all other commands are ignored.
    */
   void onCheckboxAction(ActionEvent evt) {
      if (evt.getActionCommand().equals("logs_chkbox")) {
         this.updateLogCheckboxes();
      }

   }

   /**
    * Unchecking logs disables and clears the quote and news boxes; checking it again only
    * re-enables them and leaves them unchecked until the user selects them.
    */
   private void updateLogCheckboxes() {
      if (!this.logsCheckbox.isSelected()) {
         this.quoteLogsCheckbox.setEnabled(false);
         this.quoteLogsCheckbox.setSelected(false);
         this.newsLogsCheckbox.setEnabled(false);
         this.newsLogsCheckbox.setSelected(false);
      } else {
         this.quoteLogsCheckbox.setEnabled(true);
         this.newsLogsCheckbox.setEnabled(true);
      }

   }

   /**
    * The steps run in order: archive a crash report, build the upload list, upload, retry once
    * unless retry is disabled, show a dialog, then delete the temporary archives. Any Exception is
    * printed and the remaining steps are skipped, so archives already built may stay on disk.
    */
   void runUpload(UploadProgress progress) {
      try {
         CrashArchiver crashArchiver = new CrashArchiver(LogTarget.EXCEL_ADAPTER_LOGS);
         crashArchiver.archiveCrashReport();
         ObjectList selectedFiles = this.collectUploadFiles(progress);
         // Registers this panel with the uploader before each upload run.
         this.uploader.setCallback(this);
         this.uploadSucceeded = this.uploader.uploadWithResult(progress, selectedFiles.getView());
         // The retry reuses the same list; the failure dialog appears only when the result is
         // still false and retry is allowed.
         if (!this.uploadSucceeded && !this.retryDisabled) {
            this.uploadSucceeded = this.uploader.uploadWithResult(progress, selectedFiles.getView());
         }

         if (!this.uploadSucceeded && !this.retryDisabled) {
            MessageDialogs.showUploadResultDialog(this, false, Messages.getMessage("General", "id_failed_logs_upload"));
         } else {
            MessageDialogs.showInfoDialog(this, Messages.getMessage("General", "id_successful_logs_upload"));
         }

         // Deletes listed files whose names end in zip or png, ignoring case: a_screenshots.ZIP
         // yields "ZIP", which lowercases to "zip" and is deleted.
         for(int i = 0; i < selectedFiles.size(); ++i) {
            File fileToDelete = new File((String)selectedFiles.get(i));
            if (fileToDelete.exists()) {
               String fileName = fileToDelete.getName();
               String fileExt = fileName.substring(fileName.length() - 3, fileName.length());
               if (fileExt != null && (fileExt.toLowerCase().equals("zip") || fileExt.toLowerCase().equals("png"))) {
                  fileToDelete.delete();
               }
            }
         }

         // A fixed-name archive in the log directory is removed as well; only this deletion
         // reports an error when it fails.
         File fileToDelete = new File(LogManager2.getInstance().getCurrentDirectory() + File.separatorChar + "Spark.zip");
         if (fileToDelete.exists()) {
            boolean delete = fileToDelete.delete();
            if (!delete) {
               ErrorReporter.report(new Exception(), this.getClass(), "Failed to remove Spark logs after TechSupport upload.");
            }
         }

         // Removes the crash-report zip if archiveCrashReport produced one; a null path means
         // there is nothing to delete.
         String zipPathKc = crashArchiver.getZipPath();
         if (zipPathKc != null) {
            File zipFile = new File(zipPathKc);
            if (zipFile.exists()) {
               zipFile.delete();
            }
         }

         crashArchiver.clear();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   void setRetryDisabled(boolean retryDisabled) {
      this.retryDisabled = retryDisabled;
   }

   /**
    * Lists the current log directory once and keeps regular files whose lowercased extension is in
    * extensions, filtered through addLogFileIfWanted; directories are added only when addFolders
    * is true. The extension is the text after the last dot, so app.2.LOG yields "log", while a
    * name with no dot gives extPos 0 and no extension.
    */
   private ObjectListView collectLogFiles(ObjectListView extensions, boolean addFolders) {
      ObjectList fileList = new ObjectList();
      File appDir = new File(LogManager2.getInstance().getCurrentDirectory() + File.separator);
      File[] allFiles = appDir.listFiles();
      int extPos = -1;

      for(int i = 0; i < allFiles.length; ++i) {
         String ext = null;
         if (allFiles[i].isFile()) {
            extPos = allFiles[i].getName().lastIndexOf("." ) + 1;
            if (extPos > 0) {
               ext = allFiles[i].getName().substring(extPos, allFiles[i].getName().length());
            }

            if (ext != null && extensions.indexOfEqual(ext.toLowerCase()) >= 0) {
               this.addLogFileIfWanted(fileList, allFiles[i].getAbsolutePath());
            }
         } else if (addFolders) {
            fileList.add(allFiles[i].getAbsolutePath());
         }
      }

      // The KC folder under the logs directory is added whenever it exists, even when addFolders
      // is false, and it bypasses addLogFileIfWanted.
      File kcLogsFolder = new File(LogManager2.getLogsDirectory() + "KC" + File.separator);
      if (kcLogsFolder.exists()) {
         fileList.add(kcLogsFolder.getAbsolutePath());
      }

      return fileList.getView();
   }

   // Quote and news logs are only added when their checkbox is selected
   private void addLogFileIfWanted(ObjectList fileList, String filePath) {
      if (fileList == null || filePath == null) {
         return;
      }

      // Paths recorded by an earlier zipLogFiles call are never collected again.
      if (this.sentLogFiles.contains(filePath)) {
         return;
      }

      if (this.isNewsLogIncluded(filePath)) {
         fileList.add(filePath);
         return;
      }

      if (this.isQuoteLogIncluded(filePath)) {
         fileList.add(filePath);
         return;
      }

      // A news or quote file that gets this far has its box unchecked, so it is dropped.
      if (this.isNewsLogFile(filePath) || this.isQuoteLogFile(filePath)) {
         return;
      }

      fileList.add(filePath);
   }

   private boolean isQuoteLogIncluded(String filePath) {
      return this.isQuoteLogFile(filePath) && this.isQuoteLogsSelected();
   }

   private boolean isQuoteLogsSelected() {
      return this.quoteLogsCheckbox != null && this.quoteLogsCheckbox.isSelected();
   }

   private boolean isNewsLogIncluded(String filePath) {
      return this.isNewsLogFile(filePath) && this.isNewsLogsSelected();
   }

   private boolean isNewsLogsSelected() {
      return this.newsLogsCheckbox != null && this.newsLogsCheckbox.isSelected();
   }

   /**
    * Both file checks look for a fixed marker anywhere in the whole path; a match at index 0 does
    * not count.
    */
   private boolean isQuoteLogFile(String filePath) {
      return filePath != null && filePath.indexOf("CBOX_online_quotes") > 0;
   }

   private boolean isNewsLogFile(String filePath) {
      return filePath != null && filePath.indexOf("NEWS_updates") > 0;
   }

   /**
    * The name is firmId_userName_logDirName_ followed by the formatted time, with no extension:
    * firm F1, user u1 and directory logs give F1_u1_logs_ and then the timestamp.
    */
   private String buildLogArchiveName(long currTime) {
      File logsDir = new File(LogManager2.getInstance().getCurrentDirectory());
      ServiceLocator svcLocator = ServiceLocator.getInstance();
      String prefix = svcLocator.getFirmId() + "_" + svcLocator.getUserName();
      String zipName = prefix + "_" + logsDir.getName() + "_";
      zipName = zipName + Timestamps.timestampFor(currTime);
      return zipName;
   }

   /**
    * Calls stopServices on the ServiceLocator before collecting, then zips log, zip, report, rep,
    * que, csv and txt files, plus subfolders, into one archive.
    */
   private String zipLogFiles(UploadProgress progress) {
      ServiceLocator.getInstance().stopServices();
      ObjectList extensions = new ObjectList();
      extensions.add("log");
      extensions.add("zip");
      extensions.add("report");
      extensions.add("rep");
      extensions.add("que");
      extensions.add("csv");
      extensions.add("txt");
      ObjectListView fileList = this.collectLogFiles(extensions.getView(), true);
      Iterator it = fileList.iterator();

      // remember zip archives so later uploads skip them
      while(it.hasNext()) {
         String fileName = (String)it.next();
         // The test looks at the whole path, not the extension: any path containing "zip"
         // qualifies unless it holds one of the two excluded markers, so a folder whose name
         // contains "zip" is recorded too.
         if (fileName.indexOf("CBOX_request_response") == -1 && fileName.indexOf("zip") != -1 && fileName.indexOf("Spark") == -1) {
            this.sentLogFiles.add(fileName);
         }
      }

      long currTime = System.currentTimeMillis();
      String zipName = this.buildLogArchiveName(currTime) + ".zip";
      String logsPath = LogManager2.getInstance().getCurrentDirectory() + File.separator;
      String zipPath = logsPath + PathEscaper.escapeFileName(zipName);
      // The path is returned even when nothing was zipped; callers check that the file exists
      // before using it.
      if (fileList.size() > 0) {
         ArchiveTask zipper = new ArchiveTask(fileList, zipPath, progress);
         zipper.zipFiles();
         zipper.release();
      }

      return zipPath;
   }

   /**
    * Collects png and txt files only, with no folders apart from the KC folder, zips them as a
    * _screenshots.zip archive, then deletes every listed path that still exists, which removes
    * description.txt and threadDump.txt before the log archive is built.
    */
   private String zipScreenshots(UploadProgress progress) {
      ObjectList extensions = new ObjectList();
      extensions.add("png");
      extensions.add("txt");
      ObjectListView fileList = this.collectLogFiles(extensions.getView(), false);
      long currTime = System.currentTimeMillis();
      String zipName = this.buildLogArchiveName(currTime);
      zipName = zipName + "_screenshots.zip";
      String logsPath = LogManager2.getInstance().getCurrentDirectory() + File.separator;
      String zipPath = logsPath + PathEscaper.escapeFileName(zipName);
      if (fileList.size() > 0) {
         ArchiveTask zipper = new ArchiveTask(fileList, zipPath, progress);
         zipper.zipFiles();
         zipper.release();

         for(int i = 0; i < fileList.size(); ++i) {
            File fileToDelete = new File((String)fileList.get(i));
            if (fileToDelete.exists()) {
               fileToDelete.delete();
            }
         }
      }

      return zipPath;
   }

   /**
    * Order matters: description.txt and the thread dump are written before zipping so the
    * screenshot archive picks them up, and because zipScreenshots deletes its inputs,
    * description.txt reaches the log archive only when the screenshot box is unchecked.
    */
   private ObjectList collectUploadFiles(UploadProgress progress) {
      ObjectList selectedFiles = new ObjectList();
      progress.enterState(UploadState.PREPARING_FOR_ZIP);
      String descFilePath = LogManager2.getInstance().getCurrentDirectory() + File.separator + "description.txt";
      // Text made only of whitespace still counts as non-empty and is written.
      if (!this.descriptionArea.getText().equals("")) {
         this.writeDescriptionFile(descFilePath);
      }

      if (this.imageCheckbox.isSelected()) {
         String threadReportPath = LogManager2.getInstance().getCurrentDirectory() + File.separator + "threadDump.txt";
         DeadlockDumper dl = new DeadlockDumper(threadReportPath);
         dl.dump();
         String imagePath = this.zipScreenshots(progress);
         if ((new File(imagePath)).exists()) {
            selectedFiles.add(imagePath);
         }
      }

      if (this.logsCheckbox.isSelected()) {
         LogManager2.getInstance().flushLogs();
         String zipPath = this.zipLogFiles(progress);
         if ((new File(zipPath)).exists()) {
            selectedFiles.add(zipPath);
         }
      }

      progress.exitState(UploadState.PREPARING_FOR_ZIP);
      return selectedFiles;
   }

   /**
    * Overwrites any existing description.txt; write errors are reported and otherwise ignored, so
    * the upload goes ahead regardless.
    */
   private void writeDescriptionFile(String filePath) {
      try {
         BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
         writer.write(this.descriptionArea.getText());
         writer.close();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass());
      }

   }

   @Override
   protected void onCommand(String command) {
      // Yes needs a non-empty description; otherwise a titled warning popup is shown and the panel
      // stays open.
      if (command.equals("Yes")) {
         if (this.descriptionArea.getText().length() == 0) {
            String message = Messages.getMessage("General", "emptyDescDlgWarning");
            (new MessageWindow(message, MessageWindow.warningLevel)).showPopupTitled(this, Messages.getMessage("General", "emptyDescDlgTitle"), true);
         } else {
            // active is cleared before hide(), so the guard in release() skips cleanup from here
            // on; the anchor component is captured before hiding and passed to OrderHelper.
            this.active = false;
            Component anchor = this.getComponent();
            this.hide();
            OrderHelper helper = new OrderHelper(this, anchor, this.uploader);
            helper.start();
         }
      } else if (command.equals("No")) {
         // Collects png files from the log directory for the preview only when the screenshot box
         // is checked; otherwise the preview gets an empty list.
         ObjectList pngList = new ObjectList();
         File appDir = new File(LogManager2.getInstance().getCurrentDirectory() + File.separator);
         File[] allFiles = appDir.listFiles();
         int extPos = -1;

         for(int i = 0; i < allFiles.length; ++i) {
            extPos = allFiles[i].getName().lastIndexOf(".") + 1;
            if (extPos > 0) {
               String ext = allFiles[i].getName().substring(extPos, allFiles[i].getName().length());
               if (ext != null && ext.toLowerCase().equals("png") && this.imageCheckbox.isSelected()) {
                  pngList.add(allFiles[i].getAbsolutePath());
               }
            }
         }

         ScreenshotPreview preview = new ScreenshotPreview(this, pngList);
         preview.showPopupTitled(this, Messages.getMessage("General", "screenshot_preview"), true);
         preview.release();
      } else if (command.equals("Cancel")) {
         // Cancel deletes every png in the log directory, whatever the checkbox says, before
         // closing.
         File appDir = new File(LogManager2.getInstance().getCurrentDirectory() + File.separator);
         File[] allFiles = appDir.listFiles();
         int extPos = -1;

         for(int i = 0; i < allFiles.length; ++i) {
            extPos = allFiles[i].getName().lastIndexOf(".") + 1;
            if (extPos > 0) {
               String ext = allFiles[i].getName().substring(extPos, allFiles[i].getName().length());
               if (ext != null && ext.toLowerCase().equals("png")) {
                  allFiles[i].delete();
               }
            }
         }

         this.requestClose();
      } else if (command != "take screenshot") {
         super.onCommand(command);
      }

   }

   @Override
   public void enableYes() {
      // On the event thread this calls disableControl on the Yes control; on any other thread it
      // posts a ShowYesTask, which calls back into this method on the event thread.
      if (SwingUtils.isOnEventThread()) {
         if (this.actionButtons != null) {
            this.actionButtons.disableControl("Yes");
         }

      } else {
         SwingUtils.invokeLater(new ShowYesTask(this));
      }
   }

   @Override
   public void disableYes() {
      // On the event thread this calls enableControl on the Yes control; on any other thread it
      // posts a HideYesTask, which re-enters this method on the event thread.
      if (SwingUtils.isOnEventThread()) {
         if (this.actionButtons != null) {
            this.actionButtons.enableControl("Yes");
         }

      } else {
         SwingUtils.invokeLater(new HideYesTask(this));
      }
   }

   @Override
   public void disableYesOnClose() {
      this.disableYes();
   }
}
