package CVS.platform.log;

/**
 * Reads and writes Excel's RTDThrottleInterval through the Windows "reg" command. Every method
 * does nothing, or returns null, on other systems.
 */
public class ExcelRegistry {

	/**
	 * queries the registry and returns the result as a Long value
	 * @param path
	 *            - the registry path to query
	 * @param name
	 *            - the registry value to query
	 * @return Long version of the result of the query
	 **/
	public static Long readRegistryLong(String path, String name) {

		// do this for Windows only
		if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
			return null;
		}

		String regVal = queryRegistry(path, name);

		if (regVal != null) {
			try {

				// remove the hex notation
				if (regVal.startsWith("0X")) {
					return java.lang.Long.parseLong(regVal.substring(2), 16);
				} else {
					return java.lang.Long.parseLong(regVal);
				}

			} catch (Throwable e) {
				FileLogger.logException(e, ExcelRegistry.class);
			}
		}

		return null;
	}

	/**
	 * writes the value into a Registry DWORD
	 * @param path
	 * 			registry path to write to		
	 * @param name
	 * 			label value name to write to
	 * @param value
	 * 			value to write to
	 */
	public static void writeRegistryDword(String path, String name, String value) {

		// do this for Windows only
		if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
			return;
		}

		// arguments are passed separately so that no shell interprets them
		String[] cmd = {"reg", "add", path,
				"/v", name,
				"/t", "REG_DWORD",
				"/d", value,
				"/f"};

		try {
			// Blocks until reg finishes before returning.
			Process proc = Runtime.getRuntime().exec(cmd);
			try {
				proc.waitFor();
			} finally {
				closeProcess(proc);
			}
		} catch (Throwable e) {
			FileLogger.logException(e, ExcelRegistry.class);
		}
	}

	/**
	 * queries the registry and returns the result as a String
	 * @param path
	 *            - the registry path to query
	 * @param label
	 *            - the registry value to query
	 * @return the result of the query
	 **/
	public static String queryRegistry(String path, String label) {

		// do this for Windows only
		if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
			return null;
		}

		String result = "";

		// arguments are passed separately so that no shell interprets them
		String[] cmd = {"reg", "query", path,
				"/v", label};

		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(cmd);
			// Waits for reg to exit before reading its output.
			proc.waitFor();
			byte buffer[] = new byte[1024];
			int read;
			// A single read of at most 1024 bytes. Only output available in that one read is
			// examined. A read of -1 leaves result empty.
			read = proc.getInputStream().read(buffer);

			// Stops one byte short of what was read, and each byte becomes one char.
			for (int i = 0; i < read - 1; i++)
				result += (char)buffer[i];

			// Upper-casing makes the label match case-insensitive. The returned value is
			// upper-case too.
			result = result.toUpperCase();
			int offset = result.indexOf(label.toUpperCase());

			if (offset >= 0) {
				String resultPart = result.substring(offset);
				// We do not know how the result looks like so we will
				// search for the last separator character
				int min = 0;

				// Scans back from the second-to-last char for the last char that is not a letter,
				// digit or line break; the value is the text after it. For example,
				// "RTDTHROTTLEINTERVAL    REG_DWORD    0X7D0" yields "0X7D0". If no such char is
				// found, the whole part from the label is returned, trimmed.
				for (int i = resultPart.length() - 2; i >= 0; i--) {
					char theChar = resultPart.charAt(i);

					if (!Character.isDigit(theChar) && !Character.isLetter(theChar)
							&& theChar != '\n' && theChar != '\r') {
						min = i;
						break;
					}
				}

				return resultPart.substring(min).trim();
			}
		} catch (Throwable e) {
			FileLogger.logException(e, ExcelRegistry.class);
		} finally {
			if (proc != null) {
				closeProcess(proc);
			}
		}

		// Null when the label does not appear in the output or the query fails.
		return null;
	}

	private static void closeProcess(Process proc) {
		try {
			proc.getOutputStream().close();
		} catch (Exception e) {
			FileLogger.logException(e, ExcelRegistry.class);
		}
		try {
			proc.getInputStream().close();
		} catch (Exception e) {
			FileLogger.logException(e, ExcelRegistry.class);
		}
		try {
			proc.getErrorStream().close();
		} catch (Exception e) {
			FileLogger.logException(e, ExcelRegistry.class);
		}
		proc.destroy();
	}

	public static void setOffice10Interval(long miliseconds) {
		writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\10.0\\Excel\\Options", "RTDThrottleInterval",
				String.valueOf(miliseconds));
	}

	public static void setOffice11Interval(long miliseconds) {
		writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\11.0\\Excel\\Options", "RTDThrottleInterval",
				String.valueOf(miliseconds));
	}

	public static void setOffice12Interval(long miliseconds) {
		writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\12.0\\Excel\\Options", "RTDThrottleInterval",
				String.valueOf(miliseconds));
	}

	public static void setOffice14Interval(long miliseconds) {
		writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\14.0\\Excel\\Options", "RTDThrottleInterval",
				String.valueOf(miliseconds));
	}

	public static void setOffice15Interval(long miliseconds) {
		writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\15.0\\Excel\\Options", "RTDThrottleInterval",
				String.valueOf(miliseconds));
	}

        public static void setOffice16Interval(long miliseconds) {
		writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\16.0\\Excel\\Options", "RTDThrottleInterval",
				String.valueOf(miliseconds));
	}

	public static Long getOffice10Interval() {
		return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\10.0\\Excel\\Options", "RTDThrottleInterval");
	}

	public static Long getOffice11Interval() {
		return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\11.0\\Excel\\Options", "RTDThrottleInterval");
	}

	public static Long getOffice12Interval() {
		return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\12.0\\Excel\\Options", "RTDThrottleInterval");
	}

	public static Long getOffice14Interval() {
		return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\14.0\\Excel\\Options", "RTDThrottleInterval");
	}

	public static Long getOffice15Interval() {
		return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\15.0\\Excel\\Options", "RTDThrottleInterval");
	}

	public static Long getOffice16Interval() {
		return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\16.0\\Excel\\Options", "RTDThrottleInterval");
	}

	/**
	 * Each version without a readable value counts as 2000. The smallest value wins: 14.0 holding
	 * 500 gives 500. A minimum outside 0..5000, or an exception, yields 2000.
	 */
	public static Long getThrottleInterval() {
		try {
			Long interval10 = getOffice10Interval();
			long interval10Val = (interval10 == null) ? 2000L : interval10;
			Long interval11 = getOffice11Interval();
			long interval11Val = (interval11 == null) ? 2000L : interval11;
			Long interval12 = getOffice12Interval();
			long interval12Val = (interval12 == null) ? 2000L : interval12;
			Long interval14 = getOffice14Interval();
			long interval14Val = (interval14 == null) ? 2000L : interval14;
			Long interval15 = getOffice15Interval();
			long interval15Val = (interval15 == null) ? 2000L : interval15;
			Long interval16 = getOffice16Interval();
			long interval16Val = (interval16 == null) ? 2000L : interval16;
			long intervalVal = interval10Val;
			intervalVal = Math.min(intervalVal, interval11Val);
			intervalVal = Math.min(intervalVal, interval12Val);
			intervalVal = Math.min(intervalVal, interval14Val);
			intervalVal = Math.min(intervalVal, interval15Val);
			intervalVal = Math.min(intervalVal, interval16Val);

			if (intervalVal >= 0 && intervalVal <= 5000)
				return intervalVal;

		} catch (Exception e) {
			FileLogger.logExceptionInContext(e, ExcelRegistry.class, "Get excel throttle interval");
		}

		return 2000L;
	}

	public static void setThrottleInterval(long ms) {
		// ensure interval is set to the given ms for every Excel version
		try {
			setOffice10Interval(ms);
			setOffice11Interval(ms);
			setOffice12Interval(ms);
			setOffice14Interval(ms);
			setOffice15Interval(ms);
			setOffice16Interval(ms);
		} catch (Exception e) {
			FileLogger.logExceptionInContext(e, ExcelRegistry.class, "Set excel throttle interval");
		}
	}

}
