/*
 * Starts and supervises a Windows MDP helper executable for one network. start locates the
 * executable under the working folder and builds its command line. It then tries each port of a
 * range until a process reports RUNNING, keeps that process as the launcher and tells the
 * PortListener. restart replaces a live launcher with a fresh process built from a given command
 * line. stop and release finish the current launcher.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.PathEscaper;

import java.io.File;

class MdpProcess2 extends LifecycleObject {

    /**
     * Computed once from os.name and cleared by release, so start returns -1 on other systems and
     * after release.
     */
    private boolean windows;
    private String name;
    /**
     * Volatile, so every thread sees the latest assignment from start, stop or restart.
     */
    private volatile MdpProcess launcher;
    private PortListener portListener;

    public MdpProcess2(String name, PortListener portListener) {
        this.name = name;
        this.portListener = portListener;
        String osName = System.getProperty("os.name");
        windows = (osName != null) && osName.contains("Windows");
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        stop();
        windows = false;
        portListener = null;
        super.release();
    }

    /**
     * Returns the port the process runs on, or -1 for any of these: not Windows, released, a
     * non-positive bound, a missing executable, or a failure other than an invalid port. Any
     * earlier launcher is stopped first. Example range 5000..5002: INVALID_PORT on 5000 moves on
     * to 5001, and RUNNING there returns 5001.
     */
    public int start(Network network, File logFolder, int startPort, int endPort) {
        if (!windows || isReleased2())
            return -1;
        if ((startPort <= 0) || (endPort <= 0))
            return -1;
        stop();
        String osName = System.getProperty("os.name");
        if ((osName == null) || !osName.contains("Windows"))
            return -1;
        // The executable is <work>/MDP-<network name>/MDP-<network name>.exe, where the work
        // folder comes from QST_WORKING_DIR, else APPDATA; with a null network it is MDP/MDP.exe.
        String workFolder = System.getenv().get("QST_WORKING_DIR");
        if (workFolder == null)
            workFolder = System.getenv().get("APPDATA");
        String nameMdp = "MDP";
        if (network != null)
            nameMdp += ("-" + network.getName());
        String exeName = nameMdp + ".exe";
        File dirMdp = new File(workFolder, nameMdp);
        File fileMdp = new File(dirMdp, exeName);
        if (!fileMdp.exists()) {
            EventReporter.report("MDP[" + name + "] process cannot start because the \"" +
                                 fileMdp.getAbsolutePath() + "\" does not exist", getClass());
            return -1;
        }
        // Layout: 0 is the executable, 1 the port (rewritten each loop pass), 2 the optional log
        // argument, and the last entry the updates argument, so the array holds 3 or 4 entries.
        String[] args = new String[(logFolder == null) ? 3 : 4];
        args[0] = fileMdp.getAbsolutePath();
        if (logFolder != null) {
            String encodedName = PathEscaper.escapeFileName(name);
            // The log file sits in the log folder and is named after the escaped process name.
            String logFile = (logFolder.getAbsoluteFile().toString() + File.separatorChar + encodedName);
            args[2] = ("-log:\"" + logFile + "\"");
        }
        int pos = (logFolder == null) ? 2 : 3;
        args[pos] = ("-updates:\"http://updates.example/ADDON/" + nameMdp + "\"");
        // try each port of the range until the process comes up on one of them
        for (int port = startPort; port <= endPort; port++) {
            args[1] = "-port:" + port;
            MdpProcess mdpProcess = new MdpProcess(this, name, args, dirMdp, portListener);
            // Polls every 10 ms with no time limit while the process is starting. An interruption
            // is reported, and the process is finished before its state is checked.
            while (mdpProcess.getProcessState() == MdpProcessState.STARTING) {
                try {
                    Thread.sleep(10L);
                }
                catch (Throwable ex) {
                    ErrorReporter.report(ex, getClass(), "MDP[" + name + "] launcher startup interrupted");
                    mdpProcess.markFinished();
                    break;
                }
            }
            if (mdpProcess.getProcessState() == MdpProcessState.RUNNING) {
                launcher = mdpProcess;
                if (portListener != null)
                    portListener.onPortReady(port);
                return port;
            }
            // Only INVALID_PORT moves on to the next port; any other failed state ends the search
            // with -1.
            if (mdpProcess.getProcessState() != MdpProcessState.INVALID_PORT) {
                mdpProcess.markFinished();
                return -1;
            }
            mdpProcess.markFinished();
        }
        return -1;
    }

    /**
     * Synchronized with restart; calling it with no launcher does nothing.
     */
    public synchronized void stop() {
        if (launcher != null) {
            launcher.markFinished();
            launcher = null;
        }
    }

    public boolean isWindows() {
        return windows;
    }

    /**
     * Does nothing for a STOPPED state or when there is no current launcher, so a stopped or
     * never-started process is not revived. Otherwise it finishes the old process and waits up to
     * 1000 ms in 10 ms steps for the new one. If it is RUNNING it becomes the launcher; else it is
     * finished and the launcher stays null. The PortListener is not called here.
     */
    final synchronized void restart(MdpProcessState state, String[] commands, File dir) {
        if (state == MdpProcessState.STOPPED)
            return;
        if (launcher == null)
            return;
        MdpProcess mdpProcess2 = launcher;
        if (mdpProcess2 != null)
            mdpProcess2.markFinished();
        launcher = null;
        MdpProcess mdpProcess2New = new MdpProcess(this, name, commands, dir, portListener);
        long timeout = System.currentTimeMillis();
        while ((mdpProcess2New.getProcessState() == MdpProcessState.STARTING) &&
               ((System.currentTimeMillis() - timeout) < 1000L)) {
            try {
                Thread.sleep(10L);
            }
            catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "MDP[" + name + "] launcher startup interrupted");
                mdpProcess2New.markFinished();
                break;
            }
        }
        if (mdpProcess2New.getProcessState() == MdpProcessState.RUNNING) {
            launcher = mdpProcess2New;
            EventReporter.report("MDP[" + name + "] process was restarted", getClass());
        } else {
            mdpProcess2New.markFinished();
            launcher = null;
            EventReporter.report("MDP[" + name + "] process cannot be restarted", getClass());
        }
    }

}
