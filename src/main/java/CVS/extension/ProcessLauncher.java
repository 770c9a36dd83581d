/*
 * Starts an extension program as a child process, builds its argument array, and reports its
 * lifecycle to a ProcessListener. launch blocks until the process exits, so when called on the
 * Swing event thread it hands itself to a LaunchTask worker and returns. Input sent before the
 * process runs is kept in pendingLines and queued as OutputTask jobs once the ProcessRunner
 * exists; later input goes out as InputTask jobs. Both kinds of job go to the "Extension" context
 * from ContextRegistry.
 */
package CVS.extension;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ProcessLauncher extends LifecycleObject {
  // Constants ------------------------------------------------------------

  private final ExtensionType  type;
  private String               javaCommand;
  private final String         programPath;
  private final String         arguments;

  private final File           workingDir;

  // Fields ------------------------------------------------------------

  ProcessRunner                runner;
  private ProcessListener      listener;

  /**
   * Lines sent while runner is null; launch and sendInput touch it only while holding this
   * object's lock.
   */
  private final ObjectList     pendingLines;
  private String               tokenKey;

  // Init / release ---------------------------------------------------


  public ProcessLauncher(final ExtensionType type,
                         final String programPath,
                         final String arguments,
                         final File workingDir,
                         final ProcessListener listener) {
    this.type = type;
    this.programPath = programPath;
    this.arguments = arguments;
    this.workingDir = workingDir;
    this.listener = listener;
    pendingLines = new ObjectList(1);
    // Made once per launcher; the same key goes to onCommand and to the process as a final "TK:"
    // argument.
    tokenKey = newTokenKey();
  }

  @Override
  public void release() {
    if (isReleased2()) return;

    pendingLines.release();
    listener = null;
    tokenKey = null;

    super.release();
  }

  public void setJavaCommand(final String javaCommand) {
    this.javaCommand = javaCommand;
  }

  // Public methods --------------------------------------------------

  public void launch() {
    if (SwingUtils.isOnEventThread()) {
      LaunchTask task = new LaunchTask(this, "Extension - launch process");
      task.start();
      return;
    }

    if (isReleased2()) return;

    // The listener is read once into a local so that a release clearing the field during the run
    // does not break the callbacks below.
    ProcessListener lst = listener;

    // A missing or blank path reports onError with an empty message and runs nothing.
    if (programPath == null || programPath.trim().isEmpty()) {
      if (lst != null) {
        lst.onError(programPath, "");
      }
      return;
    }

    // Building command line ....

    List<String> commands = new ArrayList<>();

    // JAVA runs the program headless through -jar with the set Java command; other types run the
    // path directly.
    if (type == ExtensionType.JAVA) {
      commands.add(javaCommand);
      commands.add("-Djava.awt.headless=true");
      commands.add("-jar");
      commands.add(programPath);
    } else {
      commands.add(programPath);
    }

    // Check that the executable can be run

    if (type == ExtensionType.EXECUTABLES) {
      // Executables go on only when the checker's isDotNet() returns true; the checker is released
      // before that result is acted on.
      ExecutableChecker checker = new ExecutableChecker(programPath);
      boolean runnable = checker.isDotNet();
      checker.release();
      if (!runnable) {
        if (lst != null) {
          lst.onError(programPath, "");
        }
        return;
      }
    }

    // commandLine joins only the program part; the arguments and token are added later by
    // splitCommand, so the text given to listeners leaves them out.
    String commandLine = String.join(" ", commands);

    if (lst != null) {
      lst.onCommand(commandLine, tokenKey);
    }

    Process process = null;
    // Prepare the command string to be executed

    try {
      String [] cmds = splitCommand(commands);
      String [] envp = new String[0];
      process = Runtime.getRuntime().exec(cmds, envp, workingDir);

    } catch (Throwable t) {
      // An exec failure reports onError with the exception message; onStarted and onFinished are
      // not called then.
      String err = t.getMessage();
      if (lst != null) {
        lst.onError(commandLine, err);
      }
      return;
    }

    if (process != null) {
      try {
        // Reading the command output
        if (lst != null) {
          lst.onStarted(commandLine, process);
        }

        // Creating the runner and draining pendingLines under the same lock as sendInput means a
        // line arrives either before this block and is queued here in order, or after it, when
        // sendInput finds the runner.
        synchronized (this) {
          runner = new ProcessRunner(process, lst);
          for (int i = 0; i < pendingLines.size(); i++) {
            String line = (String) pendingLines.get(i);
            ContextRegistry.getOrCreateInstance().getContext("Extension")
                .add(new OutputTask(this, line));
          }
          pendingLines.clear();
        }

        // run blocks until the process exits and both streams are read to the end; the exit code
        // is not used here.
        runner.run();
        runner.release();

        runner = null;

      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "Extension: launch process");
      }

      // onFinished is called even when the runner threw.
      if (lst != null) {
        lst.onFinished(commandLine, process);
      }

    } else {
      if (lst != null) {
        lst.onError(commandLine, "");
      }
    }
  }

  public void sendInput(final String text) {
    synchronized (this) {
      ProcessRunner pr = runner;
      if (pr == null) {
        pendingLines.add(text);

      } else {
        ContextRegistry.getOrCreateInstance().getContext("Extension").add(
            new InputTask(this, pr, text));
      }
    }
  }

  // Private ----------------------------------------------------------

  private String newTokenKey() {
    return TextUtils.randomString(10, false, true);
  }

  /**
   * E.g. arguments a "b c" d give the base parameters, then "a", "b c", "d" and "TK:" plus the
   * key. A quoted part ends only at a quote followed by a space or the end of the string, and runs
   * of spaces add no empty tokens. An unmatched quote stays in the space-split token: "a b gives
   * "a and b.
   */
  private String[] splitCommand(List<String> parameters) {
    ObjectList commands = new ObjectList();

    try {
      for (String s : parameters) {
        commands.add(s);
      }

      int last = 0;
      int ix = 0;
      while (ix < arguments.length()) {
        int pq = 0;
        if (arguments.charAt(ix) == '"') {
          int s = ix + 1;
          pq = s;
          while (pq < arguments.length()) {
            if (arguments.charAt(pq) == '"') {
              if (arguments.length() > pq + 1) {
                if (arguments.charAt(pq + 1) == ' ') {
                  commands.add(arguments.substring(s, pq).trim());
                  ix = pq + 1;
                  last = ix;
                  break;
                }
              } else if (arguments.length() == pq + 1) {
                commands.add(arguments.substring(s, pq).trim());
                ix = pq + 1;
                last = ix;
                break;
              }
            }
            pq++;
          }
        }

        pq = ix;
        if (pq < arguments.length() && arguments.charAt(pq) == ' ') {
          if (last != pq) {
            commands.add(arguments.substring(last, pq).trim());
          }
          last = pq + 1;
        }
        ix++;
      }

      if (last < arguments.length()) {
        commands.add(arguments.substring(last, arguments.length()).trim());
      }
      commands.add("TK:" + tokenKey);

      String[] result = new String[commands.size()];
      for (int i = 0; i < commands.size(); i++) {
        result[i] = (String) commands.get(i);
      }
      return result;

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(),
          "Extension - create command parameters");
    }

    // On any error, such as null arguments, the partial list is dropped and the result is the base
    // parameters plus the token.
    parameters.add("TK:" + tokenKey);
    return parameters.toArray(new String[0]);
  }
}
