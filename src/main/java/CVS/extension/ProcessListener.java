/*
 * Adds lifecycle callbacks for a launched command to the output callbacks: the command line and
 * token before start, errors, start with the Process, and finish.
 */
package CVS.extension;

public interface ProcessListener extends ProcessOutputListener {
  void onError(String command, String error);
  void onCommand(String command, String keyToken);
  void onStarted(String command, Process process);
  void onFinished(String command, Process process);
}
