package CVS.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The terminal's command runner: a typed command runs in the working folder and its output reaches the listener. */
class CommandRunnerTest {

    @TempDir
    Path folder;

    private String run(String command) {
        StringBuilder output = new StringBuilder();
        new CommandRunner(command, folder.toFile(), new ProcessListener() {
            public void onError(String cmd, String msg) { output.append("error: ").append(msg); }
            public void onStart(String cmd, Process process) { }
            public void onExit(String cmd, Process process) { }
            public void onChangeDirectory(File newWorkingDir) { }
            public void onStdout(String text) { output.append(text); }
            public void onStderr(String text) { output.append(text); }
            public void onStdin(String text) { }
        }).launch();
        return output.toString();
    }

    @Test
    void aCommandSeesTheProgramsEnvironment() {
        assertEquals(System.getenv("HOME") + "\n", run("echo $HOME"));
    }

    @Test
    void aCharacterAcrossTwoChunksOfOutputStaysWhole() {
        assertEquals("0".repeat(255) + "\u00e9", run("printf '%0255d\u00e9' 0"));
    }
}
