package CVS.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The extension runner: a Java extension runs with its inline parameters and its token, and its output reaches the listener.
 * The Extension window's command input and its Start in folder.
 */
class ExtensionRunnerTest {

    @TempDir
    Path folder;

    @Test
    void aJarRunsWithItsParameters() throws Exception {
        Path source = folder.resolve("PrintArgs.java");
        Files.writeString(source, "public class PrintArgs { public static void main(String[] a) { System.out.println(String.join(\"|\", a)); } }");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.toString(), source.toString());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "PrintArgs");
        File jar = folder.resolve("printargs.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("PrintArgs.class"));
            out.write(Files.readAllBytes(folder.resolve("PrintArgs.class")));
        }
        StringBuilder output = new StringBuilder();
        String[] token = new String[1];
        ProcessLauncher launcher = new ProcessLauncher(ExtensionType.JAVA, jar.getPath(), "ESH27 \"NQ H27\"", folder.toFile(), new ProcessListener() {
            public void onError(String command, String error) { output.append("error: ").append(error); }
            public void onCommand(String command, String keyToken) { token[0] = keyToken; }
            public void onStarted(String command, Process process) { }
            public void onFinished(String command, Process process) { }
            public void onStdout(String text) { output.append(text); }
            public void onStderr(String text) { output.append(text); }
            public void onStdin(String text) { }
        });
        // as the Extension window sets the java of its settings, or of JAVA_HOME
        launcher.setJavaCommand(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        launcher.launch();
        assertTrue(output.toString().contains("ESH27|NQ H27|TK:" + token[0]), output.toString());
    }

    /** Typing "(" or "&" in the command input keeps the text: only the Up and Down keys walk the history. */
    @Test
    void aParenthesisTypedInTheCommandKeepsTheText() throws Exception {
        ExtensionPanel2 panel = new ExtensionPanel2("Extension", null);
        JTextField command = (JTextField) field(panel, "commandField");
        command.setText("f");
        for (KeyListener listener : command.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(command, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_9, '('));
        }
        assertEquals("f", command.getText());
    }

    /** Launch with an empty folder typed in Start in leaves that folder in place. */
    @Test
    void launchingInATypedEmptyFolderKeepsTheFolder() throws Exception {
        File empty = Files.createDirectory(folder.resolve("start")).toFile();
        ExtensionPanel2 panel = new ExtensionPanel2("Extension", null);
        ((JTextField) field(panel, "startInField")).setText(empty.getPath());
        panel.onLaunchClicked();
        assertTrue(empty.isDirectory());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
