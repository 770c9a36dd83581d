/*
 * Uploads a fixed list of local files to an SFTP server with JSch, using connection settings from
 * FtpSettings.load(). uploadLogs runs the steps in order: fetch settings, build and connect a
 * session, open an sftp channel, then put each file; every path ends in disconnectAll and in
 * leaving the UPLOAD progress state. The connection steps catch their own JSchException, report it
 * through the MessageSink and leave session or channel null, so later steps fall through and
 * uploadFiles finds no channel. Transfer progress comes back through reportProgress from the
 * Indicator2 monitor built for each file.
 */
package CVS.crashreport;

import CVS.orderentry2.DebugLog;
import CVS.util.EventReporter;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

class SftpUploader extends LifecycleObject {
   /**
    * Null after release(); every use checks for null, so later failure reports are silently
    * dropped.
    */
   private MessageSink reporter;
   /**
    * Local paths to upload, owned by this object and released in release().
    */
   private ObjectList logFiles;
   private final UploadProgress progress;
   /**
    * Both are set during uploadLogs and kept until release(); disconnectAll closes whichever is
    * still connected.
    */
   private Session session;
   private ChannelSftp sftpChannel;

   /**
    * Single-file form: the list holds just logFile.
    */
   public SftpUploader(MessageSink reporter, String logFile, UploadProgress progress) {
      this.reporter = reporter;
      this.logFiles = new ObjectList();
      this.logFiles.add(logFile);
      this.progress = progress;
   }

   /**
    * Adds every entry of the given view to a list this uploader owns.
    */
   public SftpUploader(MessageSink reporter, ObjectListView logFiles, UploadProgress progress) {
      this.reporter = reporter;
      this.logFiles = new ObjectList();
      this.logFiles.addAll(logFiles);
      this.progress = progress;
   }

   @Override
   public void release() {
      // A second release() does nothing; disconnectAll runs before session and channel are nulled,
      // because it needs those references to close the connections.
      if (this.isReleased2()) {
         return;
      } else {
         this.reporter = null;
         this.disconnectAll();
         this.session = null;
         this.sftpChannel = null;
         if (this.logFiles != null) {
            this.logFiles.release();
            this.logFiles = null;
         }

         super.release();
      }
   }

   /**
    * Returns true only when every listed file existed and was put without an SftpException; any
    * Throwable from the steps gives false plus a failure message. An empty file list returns true
    * once settings load, since uploadFiles never checks the channel then.
    */
   public boolean uploadLogs() {
      EventReporter.report("Upload - prepare the logs upload", this.getClass());
      FtpSettings creds = null;
      boolean result = false;

      try {
         creds = this.fetchCredentials();
         this.connectSession(creds);
         this.openSftpChannel();
         result = this.uploadFiles(creds);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Upload process failed");
         if (this.reporter != null) {
            this.reporter.showMessage(Messages.getMessage("General", "id_upload_failed"));
         }
      } finally {
         // Runs on success and failure alike; exitState(UPLOAD) pairs with the enterState in
         // fetchCredentials, and creds.release() is skipped only when loading itself failed.
         this.disconnectAll();
         if (this.progress != null) {
            this.progress.exitState(UploadState.UPLOAD);
         }

         if (creds != null) {
            creds.release();
         }

      }

      EventReporter.report("Upload - stop the logs upload", this.getClass());
      return result;
   }

   /**
    * Brackets the load with PREPARING_FOR_UPLOAD, then enters UPLOAD, which the finally block in
    * uploadLogs exits.
    */
   private FtpSettings fetchCredentials() {
      if (this.progress != null) {
         this.progress.enterState(UploadState.PREPARING_FOR_UPLOAD);
      }

      FtpSettings creds = FtpSettings.load();
      if (this.progress != null) {
         this.progress.exitState(UploadState.PREPARING_FOR_UPLOAD);
         this.progress.enterState(UploadState.UPLOAD);
      }

      return creds;
   }

   private void connectSession(FtpSettings creds) {
      JSch jsch = new JSch();
      // Key setup comes before the session exists because JSch identities are added to the JSch
      // object, from which the session is then created.
      boolean privateKeyConfigured = this.addPrivateKey(jsch, creds);
      this.openSession(jsch, creds);
      this.setPassword(creds);
      this.connectAndAuthenticate(privateKeyConfigured, creds);
   }

   /**
    * Returns true only if the in-memory key was accepted; the password bytes, possibly null,
    * double as the key passphrase, and no public key is passed.
    */
   private boolean addPrivateKey(JSch jsch, FtpSettings creds) {
      byte[] key = creds.getPrivateKeyBytes();
      byte[] passphraseBytes = creds.getPasswordBytes();
      if (key != null) {
         try {
            jsch.addIdentity("in-memory-key", key, (byte[])null, passphraseBytes);
            EventReporter.report("Private key authentication configured for user " + creds.getUsername(), this.getClass());
            return true;
         } catch (JSchException e) {
            ErrorReporter.report(e, this.getClass(), "Failed to configure private key authentication");
            if (this.reporter != null) {
               this.reporter.showMessage(Messages.getMessage("General", "id_private_key_authentication_failed"));
            }

            return false;
         } finally {
            // wipe key material from memory
            Arrays.fill(key, (byte)0);
            if (passphraseBytes != null) {
               Arrays.fill(passphraseBytes, (byte)0);
            }
         }
      } else {
         return false;
      }
   }

   /**
    * On failure session stays null and the method returns before the config step, which makes
    * setPassword, connectAndAuthenticate and openSftpChannel skip their work.
    */
   private void openSession(JSch jsch, FtpSettings creds) {
      try {
         this.session = jsch.getSession(creds.getUsername(), creds.getHost(), creds.getPort());
      } catch (JSchException e) {
         ErrorReporter.report(e, this.getClass(), "Failed to open SSH session");
         if (this.reporter != null) {
            this.reporter.showMessage(Messages.getMessage("General", "id_failed_to_open_ssh"));
         }

         return;
      }

      Properties config = new Properties();
      config.put("StrictHostKeyChecking", "no");
      this.session.setConfig(config);
   }

   /**
    * Password authentication is added alongside any private key; a null or empty password, or a
    * missing session, leaves it unset.
    */
   private void setPassword(FtpSettings creds) {
      String password = creds.getPassword();
      if (password != null && !password.isEmpty() && this.session != null) {
         this.session.setPassword(password);
         EventReporter.report("Password authentication configured for user " + creds.getUsername(), this.getClass());
      }

   }

   /**
    * The log line reflects what was configured, checked key first and then password, not which
    * method the server accepted.
    */
   private void connectAndAuthenticate(boolean usedPrivateKey, FtpSettings creds) {
      try {
         if (this.session == null) {
            return;
         }

         // The argument is the connect timeout in milliseconds, 30 seconds.
         this.session.connect(30000);
         if (usedPrivateKey) {
            EventReporter.report("Authenticated with private key for user " + creds.getUsername(), this.getClass());
         } else if (creds.getPassword() != null && !creds.getPassword().isEmpty()) {
            EventReporter.report("Authenticated with password for user " + creds.getUsername(), this.getClass());
         } else {
            EventReporter.report("Connected without explicit authentication method (server default)", this.getClass());
         }
      } catch (JSchException e) {
         // A failed connect leaves session non-null but unconnected; the error is reported and
         // swallowed, so uploadLogs carries on to openSftpChannel.
         ErrorReporter.report(e, this.getClass(), "Failed to authenticate to " + creds.getHost() + ":" + creds.getPort());
         if (this.reporter != null) {
            this.reporter.showMessage(Messages.getMessage("General", "id_authentication_to_server_failed"));
         }

      }
   }

   /**
    * A null session skips channel setup and leaves sftpChannel null; an open failure goes to the
    * debug log and the MessageSink, not to ErrorReporter.
    */
   private void openSftpChannel() {
      try {
         if (this.session == null) {
            return;
         }

         this.sftpChannel = (ChannelSftp)this.session.openChannel("sftp");
         this.sftpChannel.connect(30000);
         EventReporter.report("SFTP channel opened successfully.", this.getClass());
      } catch (JSchException e) {
         DebugLog.logDebug("Failed to open SFTP channel - " + e.getMessage(), false);
         if (this.reporter != null) {
            this.reporter.showMessage(Messages.getMessage("General", "id_failed_to_open_sftp_chanel"));
         }
      }

   }

   /**
    * Keeps going past missing files and per-file SftpExceptions, setting the result to false, but
    * returns false at the first existing file when there is no channel. The remote path is the
    * target folder plus "/" plus the local name: folder /in and file a.zip give /in/a.zip.
    */
   private boolean uploadFiles(FtpSettings creds) {
      boolean result = true;
      String remoteFolder = creds.getTargetFolder();

      for(int i = 0; i < this.logFiles.size(); ++i) {
         File file = new File((String)this.logFiles.get(i));
         if (!file.exists()) {
            DebugLog.logDebug("Upload skipped: File not found: " + file.getAbsolutePath(), false);
            if (this.reporter != null) {
               this.reporter.showMessage(Messages.getMessage("General", "id_upload_file_not_found") + file.getName());
            }

            result = false;
         } else {
            if (this.sftpChannel == null) {
               DebugLog.logDebug("SFTP channel not initialized.", false);
               return false;
            }

            try {
               // Indicator2 receives this uploader and the file's byte length, and put() is given
               // it as the transfer monitor.
               Indicator2 monitor = new Indicator2(this, file.getName(), file.length());
               this.sftpChannel.put(file.getAbsolutePath(), remoteFolder + "/" + file.getName(), monitor);
               EventReporter.report("File uploaded successfully: " + file.getName() + " : " + remoteFolder, this.getClass());
            } catch (SftpException e) {
               ErrorReporter.report(e, this.getClass(), "Upload failed for file: " + file.getAbsolutePath());
               DebugLog.logDebug("SFTP error while uploading file: " + file.getName() + " : " + e.getMessage(), false);
               result = false;
            }
         }
      }

      return result;
   }

   /**
    * Closes the channel before its session; the isConnected checks let cancel, uploadLogs and
    * release each call this any number of times.
    */
   private void disconnectAll() {
      if (this.sftpChannel != null && this.sftpChannel.isConnected()) {
         this.sftpChannel.disconnect();
      }

      if (this.session != null && this.session.isConnected()) {
         this.session.disconnect();
      }

   }

   /**
    * Synchronized, so concurrent callers hand their percentages to progress one at a time.
    */
   synchronized void reportProgress(int percent) {
      if (this.progress != null) {
         this.progress.setProgress(percent);
      }

   }

   /**
    * Only disconnects; the fields and the file list stay until release().
    */
   public void cancel() {
      this.disconnectAll();
   }
}
