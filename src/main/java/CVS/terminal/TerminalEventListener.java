package CVS.terminal;

/**
 * Receives the text a process exchanges with the terminal: chunks of its output and error streams
 * as they are read, and each line written to its input.
 */
public interface TerminalEventListener {

    void onStdout(String text);
    void onStderr(String text);
    void onStdin(String text);
}
