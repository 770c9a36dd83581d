/*
 * Writes timestamped log lines for one file id through a background thread, rotating files by
 * size. log() queues each entry with its enqueue time and, on first use, creates the queue and
 * starts a LogWriterThread2 whose work is writerLoop. That loop drains the queue, optionally
 * encrypts each text, and writes it with its write time and queue delay. Once the size threshold
 * is reached, it moves to the next numbered file and zips the old one. loadFileIndex picks the
 * starting number from files already in the log directory; after release() the loop drains what is
 * queued and then closes the file.
 */
package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.Queue2;
import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogFile extends LifecycleObject {

	private PrintStream writer;
	private Queue2 queue;

	/**
	 * Counted as the character length of each written line, without the line separator, and
	 * compared against the threshold in assureFile.
	 */
	private long bytesWritten;
	/**
	 * Number used in the current file name; raised by one at each rotation.
	 */
	private int fileIndex;

	private String fileId;
	/**
	 * When true, each text is passed through a pooled encoder before it is written.
	 */
	private boolean filtered;
	private DateFormat dateFormat;

	/**
	 * Created on the first log() call, not in the constructor, so a LogFile that never logs starts
	 * no thread.
	 */
	private LogWriterThread2 writerThread;

	public LogFile(String fileId) {
		this(fileId, true);
	}

	public LogFile(String fileId, boolean filtered) {
		this.fileId = fileId;
		this.filtered = filtered;

		this.bytesWritten = 0;
		this.fileIndex = 0;

		loadFileIndex();

		setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
	}

	@Override
	public void release() {

		if (isReleased2())
			return;

		super.release();

		if (writerThread != null) {
			synchronized (this) {
				if (writerThread != null) {
					writerThread.markFinished();
					writerThread = null;
				}
			}
		}

	}

	// Continues numbering after the highest index found among existing .log and .zip files
	protected void loadFileIndex() {
		// Example: with app_004.log and app_003.zip present, the log's 004 is higher and is
		// reused, so index is 4 and lines are appended to app_004.log. With app_003.log and
		// app_003.zip, or only app_003.zip, the zip's number wins and index becomes 4, so a new
		// file is started.
		int index = 0;
		try {
			String id = fileId;
			String dirPath = LogManager2.getInstance().getCurrentDirectory();
			File directory = new File(dirPath);
			if (directory.exists()) {
				String log = null;
				String zip = null;
				File[] entries = directory.listFiles();
				if (entries != null) {
					for (int k = 0; k < entries.length; k++) {
						String fileName = entries[k].getName();
						if (fileName.startsWith(id) && fileName.endsWith(".log")) {
							// For a name made of the id, "_", digits and ".log", this cuts out the
							// digits; names whose middle is not all digits, such as another id
							// that starts with this one, are ignored.
							String candidate = fileName.substring(id.length() + 1, fileName.length() - 4);
							if (isDigits(candidate)) {
								if (log == null) {
									log = candidate;
								}
								// Keeps the greatest string by comparison, which matches numeric
								// order for equal-length zero-padded numbers.
								if (log.compareTo(candidate) < 0) {
									log = candidate;
								}
							}
						}
					}
					for (int k = 0; k < entries.length; k++) {
						String fileName = entries[k].getName();
						if (fileName.startsWith(id) && fileName.endsWith(".zip")) {
							String candidate = fileName.substring(id.length() + 1, fileName.length() - 4);
							if (isDigits(candidate)) {
								if (zip == null) {
									zip = candidate;
								}
								if (zip.compareTo(candidate) < 0) {
									zip = candidate;
								}
							}
						}
					}
				}
				String mix = null;
				int increment = 0;
				// A zip at the same or a higher number means that file was already rotated away,
				// so numbering moves past it; a higher log number is still the live file and is
				// appended to.
				if (log != null && zip != null) {
					int cmp = log.compareTo(zip);
					if (cmp == 0) {
						mix = log;
						increment = 1;
					} else if (cmp < 0) {
						mix = zip;
						increment = 1;
					} else {
						mix = log;
						increment = 0;
					}
				} else if (log != null) {
					mix = log;
					increment = 0;
				} else if (zip != null) {
					mix = zip;
					increment = 1;
				}
				if (mix != null) {
					// pos ends at the last leading zero: "007" gives 1 and parses "7", "000" gives
					// 2 and maps to 0, and "12" stays -1 and parses as it is.
					int pos = -1;
					for (int k = 0; k < mix.length(); k++, pos++) {
						if (mix.charAt(k) != '0')
							break;
					}
					if (pos < 0) {
						index = Integer.parseInt(mix);
					} else if (pos == mix.length() - 1) {
						index = 0;
					} else {
						mix = mix.substring(pos + 1);
						index = Integer.parseInt(mix);
					}
					if (increment != 0) {
						index++;
					}
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Log class - init file index for file id " + fileId);
		}
		if (index >= 0) {
			fileIndex = index;
		}
	}

	/**
	 * Null or empty strings count as not digits, so a name like app_.log is skipped.
	 */
	private boolean isDigits(String string) {
		boolean digits = false;
		if (string != null && !string.isEmpty()) {
			digits = true;
			for (int k = 0; k < string.length(); k++) {
				if (!Character.isDigit(string.charAt(k))) {
					digits = false;
					break;
				}
			}
		}
		return digits;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Once released, this returns without queuing anything.
	 */
	public void log(String text) {

		if (isReleased2())
			return;

		// The queue is created before the thread starts, because writerLoop pops from it right
		// away.
		if (writerThread == null) {
			synchronized (this) {
				if (writerThread == null) {
					queue = new Queue2();
					writerThread = new LogWriterThread2(this, fileId);
					writerThread.start();
				}
			}
		}

		try {
			Queue2 queue = this.queue;
			if (queue != null) {
				// The enqueue time is kept so writerLoop can report how long each entry waited.
				long timestamp = System.currentTimeMillis();
				queue.push(new LogEntry(this, timestamp, text));
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass());
		}
	}

	public void log(String origin, String text) {
		log(origin + " > " + text);
	}

	/**
	 * Polls the queue every 10 ms and writes each entry. Once released and the queue is empty, it
	 * closes the file, destroys the queue and returns.
	 */
	final void writerLoop() {
		while (true) {
			try {
				while (true) {

					// The flag is read before draining, so the loop exits only after a full drain
					// that began with the log already released, which catches entries queued just
					// before release.
					boolean released = isReleased2();

					LogEntry entry;
					while ((entry = (LogEntry) queue.pop()) != null) {

						assureFile();

						String text = entry.getMessage();

						// If encryption returns null, the plain text is written instead.
						if (filtered) {
							EncoderFactory encoderFactory = EncoderFactory.getInstance();
							Crypto encoder = encoderFactory.acquire();
							String crypto = encoder.encrypt(text);
							if (crypto != null) {
								text = crypto;
							}
							encoderFactory.release(encoder);
						}

						// Example: an entry queued at 1000 ms and written at 1015 ms gives "<write
						// time>, 15ms > text".
						long now = System.currentTimeMillis();

						StringBuilder buffer = StringBuilderPool.borrow();
						buffer.append(dateFormat.format(now));
						buffer.append(", ");
						buffer.append(now - entry.getTimestamp());
						buffer.append("ms");
						buffer.append(" > ");
						buffer.append(text);
						String logEntry = buffer.toString();
						StringBuilderPool.recycle(buffer);

						writer.println(logEntry);
						writer.flush();

						bytesWritten += logEntry.length();
					}

					if (isReleased2() && isReleased2() == released)
						break;

					Thread.sleep(10);
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, this.getClass(), "Log - writer thread for file id " + fileId);
				continue;
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable x) {
					x.printStackTrace();
				}
				writer = null;
			}
			if (queue != null) {
				queue.destroy();
				queue = null;
			}
			dateFormat = null;
			break;
		}
	}

	/**
	 * Runs before each line is written. The threshold is in megabytes: 5 gives 5 × 1024 × 1024 =
	 * 5,242,880. Rotation closes the file, bumps the index, resets the count and zips the old
	 * file, then opens the file for the new index in append mode.
	 */
	private void assureFile() {
		try {
			long sizeLimit = LogManager2.getInstance().getLogFileThreshold() * 1024 * 1024;
			if (bytesWritten >= sizeLimit) {
				String fileName = currentFileName();
				writer.close();
				writer = null;
				fileIndex++;
				bytesWritten = 0;
				archiveFile(fileName);
			}
			if (writer == null) {
				String fileName = currentFileName();
				writer = new PrintStream(new FileOutputStream(fileName, true));
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Log - assureFile for file id " + fileId + " and index " + fileIndex);
		}
	}

	/**
	 * Pads the index to at least three digits: 7 gives app_007.log, 42 gives app_042.log, and 123
	 * stays app_123.log.
	 */
	private String currentFileName() {
		StringBuilder buffer = StringBuilderPool.borrow();
		buffer.append(LogManager2.getInstance().getCurrentDirectory());
		buffer.append(File.separatorChar);
		buffer.append(fileId);
		buffer.append('_');
		if (fileIndex < 10) {
			buffer.append('0');
		}
		if (fileIndex < 100) {
			buffer.append('0');
		}
		buffer.append(fileIndex);
		buffer.append(".log");
		String fileName = buffer.toString();
		StringBuilderPool.recycle(buffer);
		return fileName;
	}

	/**
	 * Zips the rotated log into a file of the same name ending in .zip, holding one entry named
	 * after the log, and then deletes the log. Deletion is attempted even when zipping fails, and
	 * a failed delete is retried at JVM exit.
	 */
	private void archiveFile(String path) {
		try {
			byte[] data = new byte[512 * 1024];
			String zipName = path.substring(0, path.length() - 4) + ".zip";
			try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipName)));
					BufferedInputStream in = new BufferedInputStream(new FileInputStream(path), data.length)) {
				out.putNextEntry(new ZipEntry((new File(path)).getName()));
				int count;
				while ((count = in.read(data, 0, data.length)) != -1) {
					out.write(data, 0, count);
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Log - archive file " + path);
		}
		try {
			File file = new File(path);
			if (file.delete() == false) {
				file.deleteOnExit();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "Log - delete after archive created " + path);
		}
	}

}
