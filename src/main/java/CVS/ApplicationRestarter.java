package CVS;

import CVS.ExtensionsManager.LoggingUtility;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A helper which restarts the current application
 * 
 */
class ApplicationRestarter
{
	private String[] args;
	Logger logger = LoggingUtility.getInstance().LOGGER;

	public ApplicationRestarter(String[] args)
	{
		this.args = args;
	}

	public void restart()
	{
		restartWith(this.args);
	}

	/**
	 * Builds a command that starts the same JVM with the same VM arguments, registers it as a
	 * shutdown hook, then shuts the application down so the hook launches the new process.
	 */
	private void restartWith(String[] args)
	{
		try
		{
			logger.log(Level.INFO,
					"Restarting the Example application");
			StringBuffer restartMessage = new StringBuffer("\nRestarting the Example application\n\n");
			// get the java command
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

			// get vm options passed by user
			List<String> vmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
			// buid command arguments
			StringBuffer vmArgs = new StringBuffer();
			restartMessage.append("---------------VM Arguments---------------\n");
			// Arguments containing "-agentlib" are left out of the new command.
			for(String obj : vmArguments)
			{
				if(!obj.contains("-agentlib"))
				{
					vmArgs.append(obj).append(" ");
					restartMessage.append("VM Argument = ").append(obj).append("\n");
				}
			}
			restartMessage.append("----------------------------------------\n");

			// built the command to execute and append java and vm arguments
			StringBuffer cmd = new StringBuffer("\"" + java + "\" " + vmArgs);

			// Check if the application is running from a .jar
			String jarPath = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath().replaceAll("%20", " ");
			// Spaces escaped as %20 are restored first. On Windows the URL path starts with a
			// slash before the drive letter, so "/C:/app/x.jar" becomes "C:\app\x.jar".
			if(OperatingSystem.detect().getKey() == OperatingSystem.WINDOWS.getKey())
			{
				// replace the slashes of the path
				jarPath = jarPath.substring(1, jarPath.length()).replace('/', '\\');
			}
			// From a jar the command is "java -jar" with the constructor's arguments. Otherwise
			// the main class and its arguments come from sun.java.command, and the constructor's
			// arguments are not used.
			if(jarPath.endsWith(".jar"))
			{
				restartMessage.append("\nThe application is running from a .jar\n");
				// append the jar file name and the command arguments
				cmd.append("-jar ");
				cmd.append("\"").append(jarPath).append("\"");
				restartMessage.append("----------Application Arguments----------\n");
				// append the application arguments
				if(args != null)
				{
					for(String arg : args)
					{
						cmd.append(" ").append(arg);
						restartMessage.append("\nArgument = ").append(arg);
					}
				}
				restartMessage.append("------------------------------------------\n");
			}
			else
			{
				// the application is running from a class path
				restartMessage.append("\nThe application is not running from a .jar\n");
				// build the java command
				String[] javaCommand = System.getProperty("sun.java.command").split(" ");
				// sun.java.command holds the main class followed by its arguments separated by
				// spaces; the first token is taken as the class.
				cmd.append("-cp \"" + System.getProperty("java.class.path") + "\" " + javaCommand[0]);		
				for(int i = 1; i < javaCommand.length; ++i)
				{					
					cmd.append(" ");
					cmd.append(javaCommand[i]);
				}
			}
			// The hook runs only once JVM shutdown begins, so the new process starts after this
			// one is going down.
			RestartCommandRunner cmdRn = new RestartCommandRunner(this, restartMessage, cmd);
			// if runtime is going to shutdown, first the hook should be executed which will restart the application
			Runtime.getRuntime().addShutdownHook(cmdRn);
			logger.log(Level.INFO, "CVSApplication -- RELEASE--");
			CVSApplication.getInstance().shutdown();

		}
		catch(Exception e)
		{
			// On failure the shutdown is tried once more; a second failure is only logged.
			logger.log(Level.SEVERE,
					"Exception at restarting the application :" + e);
			try
			{
				logger.log(Level.SEVERE,
						"Trying to release the application again because an exception has occured");
				CVSApplication.getInstance().shutdown();
			}
			catch(Exception ex2)
			{
				logger.log(Level.SEVERE,
						"Exception at releasing :" + ex2);
			}
		}
	}
}
