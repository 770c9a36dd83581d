/*
 * Callbacks that CommandRunner.launch sends for one command: error, start, directory change after
 * a zero exit, and exit.
 */
package CVS.terminal;

import java.io.File;

public interface ProcessListener extends TerminalEventListener {

    void onError(String command,String msg);
    void onStart(String command,Process process);
    void onExit(String command,Process process);
    void onChangeDirectory(File newWorkingDir);
}
