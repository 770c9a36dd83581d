/*
 * Runs one command line for the terminal. launch writes the text to a timestamped .bat file in the
 * current directory, executes that file in the runner's working directory, and reports error,
 * start, directory change and exit to a ProcessListener. Lines passed to sendInput before a
 * process session exists are queued in pendingInput under this object's lock. launch flushes them
 * to the session once it is created.
 */
package CVS.terminal;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;

class CommandRunner extends LifecycleObject {

    private String command;
    private File workingDir;
    private ProcessSession session;
    private ProcessListener listener;
    /**
     * Input lines waiting for a session. It is read and changed only while holding this object's
     * monitor, together with session.
     */
    private ObjectList pendingInput;

    public CommandRunner(String cmd, File workingDir, ProcessListener handler){
        this.command=cmd;
        this.workingDir=workingDir;
        this.listener=handler;
        this.pendingInput =new ObjectList(1);
    }

    @Override
    public void release() {
        if(isReleased2()){
            return;
        }
        this.pendingInput.release();
        this.listener=null;

        super.release();
    }

    public void launch(){
        // On the Swing event thread, launch hands itself to a LaunchThread and returns at once.
        // That thread calls launch again, takes the path below and does the work.
        if(SwingUtils.isOnEventThread()){
            new LaunchThread(this,"Terminal - launch process").start();
            return;
        }
        if(isReleased2()){
            return;
        }
        ProcessListener l=this.listener;
        String cmd=command;

        // A null or blank command never starts a process. The listener gets onError with an empty
        // message.
        if(cmd==null || cmd.trim().isEmpty()){
            if(l!=null){
                l.onError(cmd, "");
            }
            return;
        }

        File newWorkingDir=null;
        // Only a command starting with "cd " yields a directory change. The rest is tried relative
        // to workingDir, and if that does not exist, as a path on its own. Example: "cd logs" with
        // workingDir /home/u gives /home/u/logs when that exists, else logs relative to the JVM's
        // directory. The process itself still starts in workingDir.
        if(cmd.startsWith("cd ")){
            String path=cmd.substring(3).trim();
            newWorkingDir=new File(workingDir,path);
            if(!newWorkingDir.exists()){
                newWorkingDir=new File(path);
            }
        }

        Process process=null;
        File commandFile=this.writeCommandFile(cmd);
        try{
            String path=commandFile.getCanonicalPath();
            String[] params=null;
            // A null environment array makes the child inherit this JVM's environment.
            process=Runtime.getRuntime().exec(path,params,workingDir);
        }catch (Throwable t){
            String msg=t.getMessage();
            if(l!=null){
                l.onError(cmd,msg);
            }
        }
        if(process!=null){
            try{
                if(l!=null){
                    l.onStart(cmd, process);
                }

                // The flush runs under the same lock as sendInput, so queued lines reach the
                // session in the order they were sent.
                synchronized(this){
                    session =new ProcessSession(process, l);
                    for(int i=0;i<pendingInput.size();i++){
                        String line=(String)pendingInput.get(i);

                        session.writeLine(line);
                    }
                    pendingInput.clear();
                }
                // The listener hears of the new directory only for a "cd" command whose session
                // reports exit code 0.
                if(session.exitCode()==0 && newWorkingDir!=null && l!=null){
                    l.onChangeDirectory(newWorkingDir);
                }
                session.release();
                session=null;
            }catch (Throwable t){
                ErrorReporter.report(t,getClass(),"Terminal: launch process");
            }

            // onExit follows onStart even when the session work above threw, because that
            // exception is caught and reported.
            if(l!=null){
                l.onExit(cmd, process);
            }
        }
        // The command file is deleted whether or not a process started.
        commandFile.delete();
    }//launch

    /**
     * Write failures are reported, not thrown, and the File is returned anyway. The name is
     * relative to the JVM's current directory.
     */
    private File writeCommandFile(String cmd){
        String timestamp= Timestamps.currentTimestamp();
        String filename="cmd_" + timestamp + ".bat";
        File file=new File(filename);
        try{
            FileWriter writer=new FileWriter(file);
            writer.write(cmd);
            writer.close();
            file.setExecutable(true);  // where no .bat handler runs it, the system's shell runs the file
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"Terminal - write command to file");
        }
        return file;
    }//writeCommandFile

    /**
     * May be called from any thread. It either queues the line or writes it to the live session.
     */
    public void sendInput(String line){
        synchronized(this){
            ProcessSession s=this.session;
            if(s==null){
                // queued until the process session exists
                this.pendingInput.add(line);
            }else{
                s.writeLine(line);
            }
        }
    }//sendInput
}//CommandRunner
