/*
 * Upload phases passed to UploadProgress.enterState and exitState.
 */
package CVS.crashreport;

public enum UploadState {
   IDLE,
   INIT,
   PREPARING_FOR_ZIP,
   ZIP,
   PREPARING_FOR_UPLOAD,
   UPLOAD,
   DISPOSE;
}
