/*
 * Appends text to numbered log files named prefix_NNN.log in one directory and rolls over to the
 * next number once a line ends past the size limit, handing the finished file to a LogZipThread
 * for compression. The constructor picks the starting number from the files already present, so a
 * restart appends to an unzipped log or starts after the newest zip. The file is opened lazily by
 * the first write after construction or rotation. write, writeNewLine and release are synchronized
 * on the instance, so rotation never interleaves with a write.
 */
package CVS.util;

import CVS.LifecycleObject;

import java.io.File;
import java.io.FileWriter;

public class RollingLogWriter extends LifecycleObject
{
    private String directory;
    private String prefix;
    private int logNumber;
    /**
     * Characters written to the current file, compared with maxFileBytes; it adds string lengths,
     * not encoded bytes.
     */
    private int bytesWritten;
    /**
     * Characters since the last flush; a flush happens once this reaches flushInterval, 1024 by
     * default.
     */
    private int charsSinceFlush;
    private int maxFileBytes;
    private int flushInterval;
    /**
     * Null while no file is open; closeStream resets it so the next write reopens under the
     * current logNumber.
     */
    private volatile FileWriter writer;

    public RollingLogWriter(String directory, String prefix, int maxFileBytes)
    {
        this(directory, prefix, maxFileBytes, 1024);
    }

    public RollingLogWriter(String directory, String prefix, int maxFileBytes, int flushInterval)
    {
        super();
        this.directory = directory;
        this.prefix = prefix;
        this.maxFileBytes = maxFileBytes;
        this.flushInterval = flushInterval;

        /*
         * Scan the directory for the current log number, take either the highest found .log or .zip
         * If a .zip is the highest then increment the log number.
         */
        int l = 0;
        try
        {
            File dirFile = new File(directory);
            if(!dirFile.exists())
            {
                // Creates the directory when it is missing, because FileWriter creates files but
                // not their parent directories.
                dirFile.mkdirs();
            }

            String highestLog = null;
            String highestZip = null;
            File[] fs = dirFile.listFiles();
            if(fs != null)
            {
                for(int i = 0; i < fs.length; i++)
                {
                    String n = fs[i].getName();
                    if(!(n.startsWith(prefix) && n.endsWith(".log")))
                    {
                        continue;
                    }
                    // Strips the prefix, the separating underscore and the four-character
                    // extension, e.g. prefix "app" and "app_012.log" give "012".
                    String t = n.substring(prefix.length()+1, n.length()-4);
                    if(highestLog == null)
                    {
                        highestLog = t;
                    }
                    // A longer number is higher; numbers of equal width compare lexically,
                    // e.g. "009" < "010".
                    if(compareNumbers(highestLog, t) < 0)
                    {
                        highestLog = t;
                    }
                }
                for(int i = 0; i < fs.length; i++)
                {
                    String n = fs[i].getName();
                    if(!(n.startsWith(prefix) && n.endsWith(".zip")))
                    {
                        continue;
                    }
                    String t = n.substring(prefix.length()+1, n.length()-4);
                    if(highestZip == null)
                    {
                        highestZip = t;
                    }
                    if(compareNumbers(highestZip, t) < 0)
                    {
                        highestZip = t;
                    }
                }
            }

            /*
             * Figure out the highest log number and if its the zip highest then increment it,
             * else leave it alone as the new log writer will append.
             */
            String highest = null;
            // Adjust means the highest number already belongs to a zip, so that file was rotated
            // and the next log takes the following number; a tie between a .log and a .zip also
            // adjusts.
            boolean adjust = false;
            if((highestLog != null) && (highestZip != null))
            {
                int v = compareNumbers(highestLog, highestZip);
                if(v == 0)
                {
                    highest = highestLog;
                    adjust = true;
                }
                else if(v < 0)
                {
                    highest = highestZip;
                    adjust = true;
                }
                else
                {
                    highest = highestLog;
                    adjust = false;
                }
            }
            else if (highestLog != null)
            {
                highest = highestLog;
                adjust = false;
            }
            else if (highestZip != null)
            {
                highest = highestZip;
                adjust = true;
            }
            if(highest != null)
            {
                /*
                 * Count the number of leading 0s
                 */
                int c = -1;
                // c ends as the count of leading zeros minus one: "007" gives c=1 and parses "7",
                // "000" gives c=2, equal to length-1, and yields 0, and "120" gives c=-1 and is
                // parsed whole.
                for(int i = 0; i < highest.length() && highest.charAt(i) == '0'; i++)
                {
                    c++;
                }
                if(c < 0)
                {
                    l = Integer.parseInt(highest);
                }
                else
                {
                    if(c == (highest.length()-1))
                    {
                        l = 0;
                    }
                    else
                    {
                        l = Integer.parseInt(highest.substring(c+1));
                    }
                }

                if(adjust)
                {
                    l++;
                }
            }

        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "determine the valid log number");
        }
        // Any failure during the scan leaves the number at 0.
        logNumber = l;
    }

    @Override
	public synchronized void release()
    {
        // Repeated calls do nothing once released.
        if (super.isReleased2())
        {
            return;
        }

        this.closeStream();

        super.release();
    }

    private static int compareNumbers(String a, String b)
    {
        // Longer digit strings count as larger, matching streamName's padding to at least three
        // digits, so "1000" sorts after "999".
        if(a.length() != b.length())
        {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    private String streamName(int number)
    {
        String result = null;
        try
        {
            String s = String.valueOf(number);
            // Pads to at least three digits, e.g. 7 becomes "007"; numbers from 1000 upward keep
            // their full width.
            while(s.length() < 3)
            {
                s = "0" + s;
            }
            result = (directory + FileUtils.SEPARATOR + prefix) + "_" + s + ".log";
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "determine the stream name");
        }
        return result;
    }

    private void openStream()
    {
        if (writer == null)
        {
			try
            {
				String filename = streamName(logNumber);
				// Opens in append mode so a restart continues the existing file.
				writer = new FileWriter(filename, true);
			}
            catch (Throwable t)
            {
				ErrorReporter.report(t, this.getClass(), "open the file stream");
			}
		}
    }

    private void closeStream()
    {
        if(this.writer != null)
        {
			try
            {
				// The inner finally closes the writer even when flush throws; the outer catch only
				// reports.
				try
				{
					writer.flush();
				}
				finally
				{
					writer.close();
				}
			}
            catch (Throwable t)
            {
				ErrorReporter.report(t, this.getClass(), "close the file stream");
			}
			writer = null;
		}
    }

    private void rotate()
    {
		// The path is taken before incrementing so it names the file just finished; closing the
		// stream before the zip thread starts lets it read the complete file, and the next write
		// opens the new number.
		String path = streamName(logNumber);
        logNumber++;
        this.closeStream();
        new LogZipThread(this, path).start();
	}

    public synchronized void write(Object value)
    {
        if (super.isReleased2())
        {
            return;
        }

        this.openStream();
        // A null value is written as the text "null".
        String str = (value == null)?"null":value.toString();
		try
        {
			writer.write(str);
		}
        catch (Throwable t)
        {
			ErrorReporter.report(t, this.getClass(), "write [" + value + "] in file");
		}
        bytesWritten+=str.length();
        charsSinceFlush+=str.length();
	}

    public synchronized void writeNewLine()
    {
        if (super.isReleased2())
        {
            return;
        }

        this.openStream();
		try
        {
			writer.write('\n');
		}
        catch (Throwable t)
        {
			ErrorReporter.report(t, this.getClass(), "write new line in file");
		}
        bytesWritten++;
        charsSinceFlush++;
        // Flush and rotation are checked only here, so a line is never split across two files and
        // a file can exceed maxFileBytes by the length of its last line.
        if(charsSinceFlush >= flushInterval)
        {
            try
            {
                writer.flush();
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, this.getClass(), "flush file");
            }
            charsSinceFlush = 0;
        }
        if(bytesWritten >= maxFileBytes)
        {
            this.rotate();
            bytesWritten = 0;
        }
	}
}
