/*
 * Receives zip progress: onStart once, onProgress every half second, then onFinish.
 */
package CVS.util;

public interface ZipProgressListener {
	
	void onStart();
	void onProgress(int percent);
	void onFinish();

}
