/*
 * Receives user-facing text; SftpUploader reports failures through it.
 */
package CVS.crashreport;

public interface MessageSink {
   void showMessage(String message);
}
