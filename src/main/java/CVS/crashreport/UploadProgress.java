/*
 * Tracks upload phases through enter and exit calls and receives percentage updates.
 */
package CVS.crashreport;

public interface UploadProgress {
   void enterState(UploadState state);

   void exitState(UploadState state);

   UploadState currentState();

   void setProgress(int percent);

   void reset();
}
