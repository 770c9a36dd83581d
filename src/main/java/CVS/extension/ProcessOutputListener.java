/*
 * Callbacks for text chunks from a process's stdout and stderr and for each line written to its
 * stdin.
 */
package CVS.extension;

public interface ProcessOutputListener {
  void onStdout(String text);
  void onStderr(String text);
  void onStdin(String text);
}
