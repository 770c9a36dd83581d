/*
 * Reads and writes Windows registry values by running the reg command-line tool through cmd and
 * parsing its console output, mostly for Excel's RTDThrottleInterval under Office versions 10.0 to
 * 16.0 and for a QEL_PORT value. Reads go through readRegistryString, which uppercases the output
 * and keeps the value's last token, and readRegistryLong, which parses that token. Writes go
 * through writeRegistryDword. Failures go to ErrorReporter and become null, FALSE or a default
 * instead of being thrown. getOfficeCalcPath runs reg without checking the operating system.
 */
package CVS.excel;

import CVS.OperatingSystem;
import CVS.util.ErrorReporter;

public class ExcelRegistry
{

  /**
   * Returns null off Windows, when the value is absent, or when the token does not parse. The
   * token arrives uppercased, so a hex value printed as 0x1F90 reaches here as 0X1F90 and is
   * parsed in base 16 to 8080. Anything else is parsed as decimal.
   */
  public static Long readRegistryLong(String key, String name)
  {
    if (OperatingSystem.detect() != OperatingSystem.WINDOWS)
    {
      return null;
    }

    String value = readRegistryString(key, name);
    if (value != null)
    {
      try
      {
        if (value.startsWith("0X"))
        {
          return Long.parseLong(value.substring(2), 16);
        }
        else
        {
          return Long.parseLong(value);
        }
      }
      catch (Throwable ex)
      {
        ErrorReporter.report(ex, ExcelRegistry.class);
      }
    }
    return null;
  }


  /**
   * Runs reg add and blocks until it exits. /f overwrites an existing value without a prompt, and
   * value is passed as the /d text, so callers pass the decimal form of the number. Exceptions are
   * reported, not thrown, and nothing happens off Windows.
   */
  public static void writeRegistryDword(String key, String name, String value)
  {
    if (OperatingSystem.detect() != OperatingSystem.WINDOWS)
    {
      return;
    }

    String command = "cmd /c reg add \"" + key + "\" /v " + name + " /t REG_DWORD /d " + value + " /f";
    try
    {
      Process proc = Runtime.getRuntime().exec(command);
      proc.waitFor();
      closeStreams(proc);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, ExcelRegistry.class);
    }
  }


  /**
   * Each stream is closed on its own with failures ignored, so one failing close does not skip the
   * others.
   */
  private static void closeStreams(Process proc)
  {
    try { proc.getInputStream().close(); } catch (Throwable ex) { }
    try { proc.getOutputStream().close(); } catch (Throwable ex) { }
    try { proc.getErrorStream().close(); } catch (Throwable ex) { }
  }


  public static String readRegistryString(String key, String name)
  {
    if (OperatingSystem.detect() != OperatingSystem.WINDOWS)
    {
      return null;
    }

    String res = "";
    String rc = "";
    String command = "cmd /c reg query \"" + key + "\" /v " + name;
    try
    {
      Process proc = Runtime.getRuntime().exec(command);
      proc.waitFor();
      byte[] ba = new byte[1024];
      // Takes one read of up to 1024 bytes of output and copies the first i-1 of them as
      // characters. A read of -1 or 0 bytes leaves res empty.
      int i = proc.getInputStream().read(ba);
      for (int x = 0; x < i - 1; x++)
      {
        res += ((char)ba[x]);
      }

      closeStreams(proc);
      // Uppercasing both the output and the name makes the lookup case-insensitive, so the
      // returned value is uppercase too.
      rc = res.toUpperCase();
      int pos = rc.indexOf(name.toUpperCase());
      if (pos >= 0)
      {
        rc = rc.substring(pos);
        pos = 0;

        // From the value name onward, scans back from the second-to-last character to the last
        // character that is not a letter, digit, CR or LF, and keeps the trimmed text after it.
        // Example: "QEL_PORT    REG_DWORD    0X1F90" followed by a line break yields "0X1F90". If
        // no such character exists, pos stays 0 and the whole remainder is returned.
        for (int x = rc.length() - 2; x >= 0; x--)
        {
          if ( !Character.isDigit(rc.charAt(x)) &&
            !Character.isLetter(rc.charAt(x)) &&
            rc.charAt(x) != '\n' &&
            rc.charAt(x) != '\r')
          {
            pos = x;
            break;
          }
        }
        rc = rc.substring(pos).trim();
      }
      else
      {
        return null;
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, ExcelRegistry.class);
      return null;
    }

    return rc;
  }


  public static void setQelPort(long port)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\CVS\\QST\\Options"
        , "QEL_PORT"
        , String.valueOf(port));
  }


  /**
   * Each per-version setter writes RTDThrottleInterval under that Office version's Excel Options
   * key. The matching getters read it back through readRegistryLong and return null when it is
   * missing or off Windows.
   */
  public static void setExcel10ThrottleInterval(long value)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\10.0\\Excel\\Options"
        , "RTDThrottleInterval"
        , String.valueOf(value));
  }


  public static void setExcel11ThrottleInterval(long value)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\11.0\\Excel\\Options"
        , "RTDThrottleInterval"
        , String.valueOf(value));
  }


  public static void setExcel12ThrottleInterval(long value)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\12.0\\Excel\\Options"
        , "RTDThrottleInterval"
        , String.valueOf(value));
  }


  public static void setExcel14ThrottleInterval(long value)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\14.0\\Excel\\Options"
        , "RTDThrottleInterval"
        , String.valueOf(value));
  }


  public static void setExcel15ThrottleInterval(long value)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\15.0\\Excel\\Options"
        , "RTDThrottleInterval"
        , String.valueOf(value));
  }


  public static void setExcel16ThrottleInterval(long value)
  {
    writeRegistryDword("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\16.0\\Excel\\Options"
        , "RTDThrottleInterval"
        , String.valueOf(value));
  }


  public static Long getExcel10ThrottleInterval()
  {
    return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\10.0\\Excel\\Options"
        , "RTDThrottleInterval");
  }


  public static Long getExcel11ThrottleInterval()
  {
    return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\11.0\\Excel\\Options"
        , "RTDThrottleInterval");
  }


  public static Long getExcel12ThrottleInterval()
  {
    return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\12.0\\Excel\\Options"
        , "RTDThrottleInterval");
  }


  public static Long getExcel14ThrottleInterval()
  {
    return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\14.0\\Excel\\Options"
        , "RTDThrottleInterval");
  }


  public static Long getExcel15ThrottleInterval()
  {
    return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\15.0\\Excel\\Options"
        , "RTDThrottleInterval");
  }


  public static Long getExcel16ThrottleInterval()
  {
    return readRegistryLong("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\16.0\\Excel\\Options"
        , "RTDThrottleInterval");
  }


  /**
   * Treats each missing version as 2000 and returns the smallest value. Example: 16.0 holds 500
   * and the rest are missing, so the result is 500. A minimum outside 0..5000, such as a stored
   * -1, falls back to 2000, as does any exception. Off Windows every read is null, so the result
   * is 2000.
   */
  public static Long getThrottleInterval()
  {
    try
    {
      Long xl10Value = getExcel10ThrottleInterval();
      long xl10 = (xl10Value == null) ? 2000L : ((long)(xl10Value));
      Long xl11Value = getExcel11ThrottleInterval();
      long xl11 = (xl11Value == null) ? 2000L : ((long)(xl11Value));
      Long xl12Value = getExcel12ThrottleInterval();
      long xl12 = (xl12Value == null) ? 2000L : ((long)(xl12Value));
      Long xl14Value = getExcel14ThrottleInterval();
      long xl14 = (xl14Value == null) ? 2000L : ((long)(xl14Value));
      Long xl15Value = getExcel15ThrottleInterval();
      long xl15 = (xl15Value == null) ? 2000L : ((long)(xl15Value));
      Long xl16Value = getExcel16ThrottleInterval();
      long xl16 = (xl16Value == null) ? 2000L : ((long)(xl16Value));

      long res = Math.min( 
          Math.min( 
          Math.min( 
          Math.min( 
          Math.min(xl10, xl11), xl12), xl14), xl15), xl16);
      if (res >= 0 && res <= 5000)
      {
        return new Long(res);
      }
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, ExcelRegistry.class, "Get excel throttle interval");
    }
    return 2000L;
  }


  /**
   * Writes the same interval to all six version keys, and each write reports its own failures.
   */
  public static void setThrottleInterval(long intr)
  {
    try
    {
      setExcel10ThrottleInterval(intr);
      setExcel11ThrottleInterval(intr);
      setExcel12ThrottleInterval(intr);
      setExcel14ThrottleInterval(intr);
      setExcel15ThrottleInterval(intr);
      setExcel16ThrottleInterval(intr);
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex, ExcelRegistry.class, "Set excel throttle interval");
    }
  }


  /**
   * Returns TRUE only when the output of reg query on the QST.RTD CLSID key contains that key
   * path. The literal is already uppercase so it can match the uppercased output. Off Windows, for
   * a missing key or on any error, the result is FALSE.
   */
  public static Boolean isRtdRegistered()
  {
    if (!OperatingSystem.WINDOWS.equals(OperatingSystem.detect()))
    {
      return Boolean.FALSE;
    }

    String res = "";
    String rc = "";
    String command = "cmd /c reg query \"HKEY_CLASSES_ROOT\\QST.RTD\\CLSID\"";
    try
    {
      Process proc = Runtime.getRuntime().exec(command);
      proc.waitFor();
      byte[] ba = new byte[1024];
      int i = proc.getInputStream().read(ba);
      for (int x = 0; x < i - 1; x++)
      {
        res += ((char)ba[x]);
      }

      closeStreams(proc);
      rc = res.toUpperCase();
      if (rc.contains("HKEY_CLASSES_ROOT\\QST.RTD\\CLSID"))
      {
        return Boolean.TRUE;
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, ExcelRegistry.class);
    }
    return Boolean.FALSE;
  }


  public static String getOfficeCalcPath()
  {
    String res = "";
    String rc = "";
    String command = "cmd /c reg query "
        + "\""
        + "HKEY_CLASSES_ROOT\\CLSID\\{30A2652A-DDF7-45e7-ACA6-3EAB26FC8A4E}\\DefaultIcon"
        + "\"";
    try
    {
      Process proc = Runtime.getRuntime().exec(command);
      proc.waitFor();
      byte[] ba = new byte[1024];
      int i = proc.getInputStream().read(ba);
      for (int x = 0; x < i - 1; x++)
      {
        res += ((char)ba[x]);
      }

      closeStreams(proc);
      rc = res.toUpperCase();
      if (rc.trim().length() == 0)
      {
        return null;
      }

      // A result of 0 or less rejects both a missing REG_SZ marker and one at the very start of
      // the output.
      int regSzPos = rc.indexOf("REG_SZ");
      if (regSzPos <= 0)
      {
        return null;
      }

      // Keeps the text after REG_SZ, trims it, drops its last two characters and replaces the
      // first SOFFICE.EXE with SCALC.EXE. Example: "REG_SZ    C:\APP\SOFFICE.EXE,0" gives
      // "C:\APP\SCALC.EXE", uppercase. If the remaining value is shorter than two characters,
      // substring throws and the method returns null.
      rc = rc.substring(regSzPos);
      rc = rc.replace("REG_SZ", "").trim();
      rc = rc.substring(0, rc.length() - 2);
      rc = rc.replaceFirst("soffice.exe".toUpperCase(), "scalc.exe".toUpperCase());
      return rc;
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, ExcelRegistry.class);
    }

    return null;
  }
}
