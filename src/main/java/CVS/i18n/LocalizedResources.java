/*
 * Keeps the entries of one resource set for one language and reads and writes them as text files
 * in the working folder's "resources" directory. The default file holds key, value, comment and
 * timestamp per line, and each language file holds key, translation and timestamp. Before load
 * reads a file, assureResourceFiles copies a bundled copy from the classpath over it and
 * reconciles it with its copy in "resources/backup", merging field by field by timestamp. load
 * joins the language lines onto the default entries by key through a temporary table. saveLanguage
 * writes each file together with its backup, then backupResources zips the ".res" files into a
 * folder under the user's home.
 */
package CVS.i18n;

import CVS.CVSApplication;
import CVS.AppVersion;
import CVS.Language;
import CVS.LifecycleObject;
import CVS.AppContext;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.DoubleStrings;
import CVS.util.ThreadSupport;
import CVS.util.ConsoleLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Resource entries of one resource set in one language, loaded from and saved to
 * the ".res" files of the working folder, with backups kept in "resources/backup".
 */
public class LocalizedResources extends LifecycleObject {

	/**
	 * Name of the resource set; it is the base of every file name built here and the input to
	 * encodingFor.
	 */
	private String name;

	private Language language;
	
	/**
	 * Entries in file order; every index argument in this class is a position in this list.
	 */
	private ObjectList /* EntryData */ entries;
	
	/**
	 * Set by load from File.canWrite on the default file, which is false for a file that does not
	 * exist; only this flag has a public setter.
	 */
	private boolean defaultWritable;
	/**
	 * Set by load and loadLanguage from canWrite on the language file; it stays false when that
	 * file is missing.
	 */
	private boolean languageWritable;
	
	public LocalizedResources(String name, Language language) {
		this.name = name;
		this.language = language;
		entries = new ObjectList();
	}
	
	/**
	 * The isReleased2 guard makes a second call do nothing; the entry list is released before the
	 * superclass state.
	 */
	@Override
	public void release() {
		
		if (isReleased2())
			return;
		
		entries.release();
		
		super.release();
	}
	
	public String getName() {
		return name;
	}
	
	public String getLanguageCode() {
		return language.toString();
	}
	
	public Language getLanguage() {
		return language;
	}
	
	public int getEntryCount() {
		return entries.size();
	}
	
	/**
	 * A null entry from the list gives null here, and getValue, getTranslation and getComment
	 * follow the same rule.
	 */
	public String getKey(int index) {
		EntryData data = (EntryData) entries.get(index);
		return (data == null)
				? null
				: data.idText;
	}
	
	public String getValue(int index) {
		EntryData data = (EntryData) entries.get(index);
		return (data == null)
				? null
				: data.engText;
	}
	
	public String getTranslation(int index) {
		EntryData data = (EntryData) entries.get(index);
		return (data == null)
				? null
				: data.lngText;
	}
	
	public String getComment(int index) {
		EntryData data = (EntryData) entries.get(index);
		return (data == null)
				? null
				: data.detailsText;
	}
		
	/**
	 * A null entry gives 0 instead of null, as getTranslationTimestamp does.
	 */
	public long getTimestamp(int index) {
		EntryData data = (EntryData)entries.get(index);
		return (data == null)
				? 0
				: data.timestamp;
	}
	
	public long getTranslationTimestamp(int index){
		EntryData data = (EntryData)entries.get(index);
		return (data == null)
				? 0
				: data.getLngTimestamp();
	}
	
	/**
	 * Removes exactly one element, the one at index, through a range of length one.
	 */
	public void removeEntry(int index) {
		entries.removeRange(index, 1);
	}
	
	/**
	 * Both timestamps get the same current time, so the new entry counts as newer than any earlier
	 * line for the same key when files are merged.
	 */
	public void addEntry(String key, String value, String translation, String comment) {
		EntryData data = new EntryData();
		data.idText = key;
		data.engText = value;
		data.lngText = translation;
		data.detailsText = comment;
		data.timestamp = System.currentTimeMillis();
		data.setLngTimestamp(data.timestamp);	
		entries.add(data);
	}
	
	/**
	 * A timestamp moves only when its own text actually changes, and Objects.equals treats two
	 * nulls as equal. Changing only the key or the comment leaves both timestamps as they were;
	 * for example, writing "Open" over "Open" keeps the old value timestamp.
	 */
	public void updateEntry(int index, String key, String value, String translation, String comment) {
		EntryData data = (EntryData) entries.get(index);
		if (data != null) {
			String oldValue = data.engText;
			String oldTranslation = data.lngText;
			data.idText = key;
			data.engText = value;
			data.lngText = translation;
			data.detailsText = comment;
			if(!Objects.equals(oldValue, value)){
				data.timestamp = System.currentTimeMillis();
			}
			if(!Objects.equals(oldTranslation , translation)){
				data.setLngTimestamp(System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * Renaming a key bumps the value timestamp but not the translation timestamp.
	 */
	public void setKey(int index, String key){
		EntryData data = (EntryData) entries.get(index);
		if(data != null){
			data.idText = key;
			data.timestamp = System.currentTimeMillis();
		}
	}
	
	public String getKeyOf(int index){
		EntryData data = (EntryData)entries.get(index);
		String key = null ;
		if(data != null){
			key = data.idText;
		}
		return key;
	}
	
	/**
	 * matchExpression is a regular expression that must match the whole key through
	 * String.matches. Every entry that matches gets the new key and a fresh translation timestamp,
	 * so a key holding characters such as '.' or '*' matches by pattern, not literally.
	 */
	public void replaceMatching(String key, String matchExpression){
		
		EntryData data = null;
		
		for(Iterator i = entries.iterator(); i.hasNext(); ){
			
			data = (EntryData)i.next();
						
				if(data.idText.matches(matchExpression)){
					
					data.idText = key;
					data.setLngTimestamp(System.currentTimeMillis());					
				}
		}
	}
	
	public boolean isDefaultWritable() {
		return defaultWritable;
	}
	
	public boolean isLanguageWritable() {
		return languageWritable;
	}
	
	public void setDefaultWritable(boolean writable) {
		defaultWritable = writable;
	}
	
	/**
	 * Linear scan through getKey, so each call costs one pass over all entries.
	 */
	public boolean containsKey(String key){
		for(int i = 0, n = getEntryCount(); i < n; i++){
			if (getKey(i).equals(key)){
				return true ;
			}
		}
		
		return false;
	}
	
	/**
	 * Reads the default file into entries and a key table, then lays the language file's
	 * translations onto the matching entries. Any Throwable is reported and whatever was read so
	 * far is returned. If the default file is missing, the method returns at once: the language
	 * file is not read and languageWritable stays false.
	 */
	public static synchronized LocalizedResources load(String name, Language lang) {
		LocalizedResources resources = new LocalizedResources(name, lang);
		
		TextEncoding encoding = encodingFor(name);
				
		try {
			String versionType = AppVersion.getVersionType().toString();
			Hashtable ht = new Hashtable();
			// Update default file!
			String rep = sanitizeFileName(name + ".res");
			// The working folder is joined with no separator, so its value must end with one for
			// the path to fall inside it.
			File file = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + rep);
			
			// The version type goes into the backup name, so each version type keeps its own
			// backup of the same set.
			String repbak = sanitizeFileName(name + versionType + ".bak");
						
			// Runs before the canWrite and exists checks because it may create, restore or rewrite
			// the file.
			assureResourceFiles(rep, repbak);
						
			if (!file.canWrite()) {
				resources.setDefaultWritable(false);
			} else {
				resources.setDefaultWritable(true);
			}
			
			if (!file.exists()) {
				return resources;
			}
			else {
				FileInputStream in = new FileInputStream(file);
				InputStreamReader inr = new InputStreamReader(in,Charset.forName(encoding.getLabel()));
				
				BufferedReader reader = new BufferedReader(inr);
				String s;
				int keypos;
				int timepos;
				int detpos_curr;

				// Line format is key[<->]value[<->]comment[<T>]timestamp. A line with no separator
				// becomes an entry holding only a key, with empty value, translation and comment.
				while ((s = reader.readLine()) != null) {
															
					EntryData e = new EntryData();
										
					if ((keypos = s.indexOf("[<->]")) < 0) {
						e.idText = s;
						e.engText = "";
						e.lngText = "";
						e.detailsText = "";
					}					
					else {
						e.idText = s.substring(0, keypos);
						// The timestamp is taken from the text after the marker, and s is then cut
						// before it so the value and comment splits never include it. For example,
						// "ok[<->]OK[<->]button[<T>]123" gives key "ok", value "OK", comment
						// "button" and the timestamp parsed from "123".
						if ((timepos = (s.indexOf("[<T>]"))) >= 0) {
							try {
								e.timestamp = DoubleStrings.parseTimestamp(s.substring(timepos + "[<T>]".length()));
							}
							catch (Throwable t) {

								/**
								 * A bad timestamp is reported; loading goes on with this entry.
								 */
								
								ErrorReporter.report(t, t.getClass(), "parsing long from string from resource file " + rep);
							}
							s = s.substring(0, timepos);
						}
						detpos_curr = s.indexOf("[<->]",keypos+1);
						// When nothing follows the first separator, value and comment are not set
						// here. For "ok[<->]", keypos is 2 and the length is 7, and 7 > 7 is
						// false.
						if (s.length() > keypos + "[<->]".length()) {
							if (detpos_curr < 0) {
								e.engText = s.substring(keypos + "[<->]".length());
								e.detailsText = "";
							}
							else {
								e.engText = s.substring(keypos + "[<->]".length(), detpos_curr);
								e.detailsText = s.substring(detpos_curr + "[<->]".length());
							}								
						}
					}					
					
					resources.entries.add(e);
					// With a duplicate key, the later line replaces the earlier one in the table,
					// so translations attach only to the last of them while both stay in entries.
					ht.put(e.idText, e);
				}

				reader.close();
				inr.close();
				in.close();
			}	
						
			// The language file is named set name, underscore, language code and ".res", with its
			// own versioned backup.
			String rep_lng = sanitizeFileName(name + "_" + lang.toString() + ".res");
					
			String repbak_lng = sanitizeFileName(name + "_" + lang.toString() + versionType + ".bak");
									
			assureResourceFiles(rep_lng, repbak_lng);
					
			File file_lng = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + rep_lng);
									
			if (!file_lng.canWrite()) {
				resources.languageWritable = false;
			} else {
				resources.languageWritable = true;
			}
			
			if (file_lng.exists()) {
				FileInputStream in = new FileInputStream(file_lng);
				InputStreamReader inr = new InputStreamReader(in,Charset.forName(encoding.getLabel()));
							
				BufferedReader reader = new BufferedReader(inr);
				String s;
				int keypos;
				int timepos;
				int trspos;
				
				// Lines without a separator are skipped. The translation runs from the first
				// separator to the next one or to the end, after the timestamp has been cut off.
				while ((s = reader.readLine()) != null) {
					String key, trans;
					EntryData e;

					if ((keypos = s.indexOf("[<->]")) < 0) {
						continue;
					}
					
					key = s.substring(0, keypos);
					e = (EntryData)ht.get(key);
					
					if ((timepos = s.indexOf("[<T>]")) >= 0) {
						if (e != null) {
							try {
							e.setLngTimestamp(DoubleStrings.parseTimestamp(s.substring(timepos + "[<T>]".length())));
							}
							catch (Throwable t) {
								/**
								 * A bad timestamp is reported; loading goes on with this entry.
								 */
								
								ErrorReporter.report(t, t.getClass(), "parsing long from string from resource file " + rep_lng);
							}							
						}
						s = s.substring(0,timepos);
					}
						
					if ((trspos = s.indexOf("[<->]", keypos + 1)) < 0) {
						trans = s.substring(keypos + "[<->]".length());
					}
					else {
						trans = s.substring(keypos + "[<->]".length(), trspos);
					}
					
					// Only keys already read from the default file receive a translation; lines
					// for other keys are read and thrown away.
					if ((key != null) && (e != null)){
						e.lngText = trans;
					}
				}
	
				reader.close();
				inr.close();
				in.close();
			}
			
			// The table only served the key lookup; entries keeps the objects.
			ht.clear();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, LocalizedResources.class, "I18N - load resources for (" + name + ", " + lang + ")");
		}
			
		return resources;
	}

  private static void extractFromJar(File dst) {

    try {

      final InputStream in = LocalizedResources.class.getResourceAsStream("/resources/" + dst.getName());

      if (in != null) {
        
        if (!dst.exists()) {

          final File pth = dst.getParentFile();

          if (!pth.exists())
            pth.mkdirs();
          
        }

        final FileOutputStream out = new FileOutputStream(dst);

        try {

          int offset;
		  int c_size;
          int count;
          // offset stays 0 and c_size equals the buffer length, so each read fills the buffer from
          // the start. The loop ends when read returns 0 or -1.
          byte buf[] = new byte[1024];
		  c_size = buf.length;
		  offset = 0;

          while ((count = in.read(buf, offset, c_size)) > 0) {
            
            out.write(buf, offset, count);
            
          }

        }
        catch (Throwable t) {
          ErrorReporter.report(t, LocalizedResources.class, "I18N - transfer resource from jar: " + dst.getName());
        }
        
        // Runs after the inner catch, so the streams are closed even when the copy stopped
        // partway.
        out.close();
        in.close();
        
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, LocalizedResources.class, "I18N - transfer the resource from jar: " + (dst));      
    }
  }
	
  /**
   * Reconciles a resource file with its backup after extraction. With no backup, the file is left
   * as it is. With no resource file, the backup is restored. If both have the same length and were
   * modified less than a minute apart, they count as in step. Otherwise both are merged into the
   * resource file, which is then copied over the backup.
   */
  private static void assureResourceFiles(String res, String bak) {

    try {
			
      final File res_ = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + res);
      final File bak_ = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + "backup" + File.separator + bak);

      extractFromJar(res_);
					  
      if (!bak_.exists()) return;
							
      makeWritable(bak_);
	
      if (!res_.exists()) {
					
        // Restores from the backup and then copies back, so both files get new modification times
        // within moments and pass the one-minute check next time.
        copyFile(bak_, res_);
        copyFile(res_, bak_);

        return;
      }

      // Example: both 2048 bytes and modified 30 s apart, the files are left alone; 90 s apart,
      // they are merged.
      if ((res_.length() == bak_.length()) && (Math.abs(res_.lastModified() - bak_.lastModified()) < 60000)) {
					
        return;
      }

      // A read-only resource file is made writable for the merge and set read-only again at the
      // end.
      boolean setReadOnly = !res_.canWrite();

      if (setReadOnly)
        makeWritable(res_);

      // The resource file's lines are read first and the backup's lines are merged over them, so a
      // backup field wins only when its line's timestamp is strictly newer. Both files are read
      // fully before the output is opened, so reading and rewriting the same file don't overlap.
      mergeFiles(res_, bak_, res_);

      copyFile(res_, bak_);

      if (setReadOnly) 
        res_.setReadOnly();
				
    }
    catch (Throwable t) {
      ErrorReporter.report(t, LocalizedResources.class, "I18N - assure resource (" + res + ") and backup (" + bak +") files");      
    }
  }
	
  /**
   * Windows is detected by an "os.name" value that starts with "win" in any case; "attrib -r" runs
   * there, and "chmod u+w" runs elsewhere. waitFor blocks until the command ends, and any
   * Exception is reported.
   */
  private static void makeWritable(File f) {

    try {

      boolean is_windows = System.getProperty("os.name").toLowerCase().startsWith("win");

      if (is_windows) {

        Runtime.getRuntime().exec("attrib -r \"" + f.getAbsolutePath() + "\"").waitFor();
        
      }
      else {

        Runtime.getRuntime().exec(new String[] {"chmod", "u+w", f.getAbsolutePath()}).waitFor();
        
      }
    }
    catch (Exception e) {

      ErrorReporter.report(e, LocalizedResources.class, "make file writable " + f.getName());
      
    }
  }

  /**
   * Overwrites dst with the bytes of src in 1024-byte chunks; the loop stops when read returns 0
   * or -1.
   */
  private static void copyFile(File src, File dst) {

    try {

      FileInputStream  in  = new FileInputStream(src);
      FileOutputStream out = new FileOutputStream(dst);

      try {
        int c;
        byte buf[] = new byte[1024];

        while ((c = in.read(buf)) > 0) {

          out.write(buf, 0, c);
          
        }
      }
      catch (Throwable t) {
        
        ErrorReporter.report(t, LocalizedResources.class, "copy " + src.getName() + " to " + dst.getName());
        
      }

      out.close();
      in.close();
      
    }
    catch (Throwable t) {
      
      ErrorReporter.report(t, LocalizedResources.class, "copy " + src.getName() + " to " + dst.getName());
      
    }
  }
	
	/**
	 * The encoding comes from the file's base name, so "Main_DE.res" is read as set "Main". Blank
	 * lines are skipped, and lines without a separator are logged and dropped, so they do not
	 * survive a merge. The first line for a key is stored whole, and each later line for the same
	 * key is merged into it.
	 */
	private static void mergeEntriesFrom(File f, Map h) {

		TextEncoding encoding = encodingFor(baseName(f));
		
		try {
			FileInputStream fin = new FileInputStream(f);
			InputStreamReader inr = new InputStreamReader(fin,Charset.forName(encoding.getLabel()));

			BufferedReader reader = new BufferedReader(inr);
			String s;
			int sep;

		  while ((s = reader.readLine()) != null) {

        if (s.trim().length() == 0) continue;

        if ((sep = s.indexOf("[<->]")) < 0) {
          AppContext.getInstance().getAlertSender().logEvent((byte) 2, (byte) 0, "update entries from file " + f.getName(), s);
          continue;
        }

        String new_key   = s.substring(0, sep);
        String old_value = (String)h.get(new_key);
				
        if (old_value == null) {

          h.put(new_key, s);
						
        }
        else {
				
          h.put(new_key, mergeEntry(old_value, s));
					
        }
      }

      reader.close();
      inr.close();
      fin.close();
			
    }
    catch (Throwable t) {
			
      ErrorReporter.report(t, LocalizedResources.class, "update entries from file " + f.getName());
			
    }
	}
	
  /**
   * Walks both lines field by field, splitting on the separator, and keeps each old field unless
   * the matching new field is not blank and the new timestamp is strictly greater. The timestamp
   * text stays inside the last field, so it travels with whichever last field wins. For example,
   * old "k[<->]Open[<T>]100" with new "k[<->]Opn[<T>]200" gives "k[<->]Opn[<T>]200".
   */
  private static String mergeEntry(String old_value, String new_value) {

    String merged_value = "";

    String old_part_str=null,
           new_part_str=null;

    long   old_part_time = 0,
           new_part_time  = 0;

    int    p_old_time = old_value.indexOf("[<T>]"),
           p_new_time = new_value.indexOf("[<T>]");

    // A check of > 0 means a marker at position 0 counts as absent. A line without a timestamp
    // counts as current time, and a timestamp that fails to parse leaves that side at 0.
    if (p_old_time > 0) {

      old_part_str = old_value.substring(p_old_time + "[<T>]".length());

      try {

        old_part_time = DoubleStrings.parseTimestamp(old_part_str);

      }
      catch (Throwable t) {

        ErrorReporter.report(t, LocalizedResources.class, "Res file entry timestamp string found: "+ old_part_str + " | Timestamp set to current time : "+old_part_time );

      }	
    }
    else {

      old_part_time = System.currentTimeMillis();
			
    }

    if (p_new_time > 0) {

      new_part_str = new_value.substring(p_new_time + "[<T>]".length());

      try {

        new_part_time = DoubleStrings.parseTimestamp(new_part_str);

      }
      catch (Throwable t) {

        ErrorReporter.report(t, LocalizedResources.class, "Bak file entry timestamp string found: "+ new_part_str + " | Timestamp set to current time : "+new_part_time );
      }	
      
    }
    else {
			
      new_part_time = System.currentTimeMillis();
      
    }

    while (old_value.length() > 0) {

      int    sep_curr;
      String old_part;

      if ((sep_curr = old_value.indexOf("[<->]")) >= 0) {

        old_part = old_value.substring(0, sep_curr);
        old_value = old_value.substring(sep_curr + "[<->]".length());
				
      }
      else {

        old_part = old_value;
        old_value = "";
				
      }

      String new_part;

      if ((sep_curr = new_value.indexOf("[<->]")) >= 0) {
        new_part = new_value.substring(0, sep_curr);

        // A blank new field never replaces an old one, whatever its time.
        if (new_part.trim().length() > 0) {

          if (new_part_time > old_part_time) {

            old_part = new_part;
            
          }
        }
        new_value = new_value.substring(sep_curr + "[<->]".length());

      }
      else {

        if (new_value.trim().length() > 0) {

          if (new_part_time > old_part_time) {

            old_part = new_value;
            new_value = "";
            
          }
        }
      }

      if (merged_value.length() > 0)
        merged_value += "[<->]";

      merged_value += old_part;
    }

    // Leftover new text is appended only when it still holds a separator, which happens when the
    // new line has at least two more fields than the old one.
    if (new_value.trim().length() > 0) {

      if (new_value.indexOf("[<->]") >= 0) {

        if (merged_value.length() > 0)
          merged_value += "[<->]";

        merged_value += new_value;
      }
    }
    return merged_value;
  }

	/**
	 * The LinkedHashMap keeps the order in which keys are first seen, so the old file's order is
	 * kept and keys found only in the new file go at the end. Lines are written with "\n" in the
	 * encoding named by the old file's base name.
	 */
	private static void mergeFiles(File f_old, File f_new, File f_save) {

		Map h = Collections.synchronizedMap(new LinkedHashMap()); 
		
		mergeEntriesFrom(f_old, h);
		mergeEntriesFrom(f_new, h);
		
		TextEncoding encoding = encodingFor(baseName(f_old));
	
		try {
			FileOutputStream fout = new FileOutputStream(f_save);
			OutputStreamWriter outr = new OutputStreamWriter(fout,Charset.forName(encoding.getLabel()));

			for (Iterator i = h.values().iterator(); i.hasNext(); ) {
				
				String dataString = (String)i.next();
				outr.write(dataString + "\n");
			}
			
			outr.close();
			fout.close();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, LocalizedResources.class, "save entries to file " + f_save.getName());
		}

		h.clear();
	}
		
	/**
	 * Replaces '*', '/', ':', '\' and '#' with '_' and leaves every other character alone; for
	 * example, "a/b:c.res" becomes "a_b_c.res".
	 */
	private static String sanitizeFileName(String name) {
    String rep = name;
    rep = rep.replace('*', '_');
    rep = rep.replace('/', '_');
    rep = rep.replace(':', '_');
    rep = rep.replace('\\', '_');
    rep = rep.replace('#', '_');				
    return rep;
	}
	
	/**
	 * Writes the default file and its backup with identical lines for every entry. Unless lngCode
	 * is "EN", it then writes the language file and its backup with only non-empty translations.
	 * It ends with backupResources. The default file is rewritten even when saving another
	 * language, and a null value or comment becomes the text "null" through string concatenation.
	 */
	public static synchronized void saveLanguage(LocalizedResources resources, String name, String lngCode) {
	
		//Create Resources
		new File(CVSApplication.getWorkingFolder() + "resources").mkdirs();		
		// Both folders must exist before the FileOutputStreams below can open the file and its
		// backup.
		new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + "backup").mkdirs();	
		
		String versionType = AppVersion.getVersionType().toString();
						
		//Default resource file and its backup
		String rep = sanitizeFileName(name + ".res");		
					
		File file = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + rep);
		
		String repbak = sanitizeFileName(name + versionType + ".bak");
							
		File fileBak = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + "backup" + File.separator + repbak);
			
		TextEncoding encoding = encodingFor(name);
		
		try {
			FileOutputStream fout = new FileOutputStream(file);
			FileOutputStream foutBak = new FileOutputStream(fileBak);
			
			OutputStreamWriter outr = new OutputStreamWriter(fout,Charset.forName(encoding.getLabel()));
			OutputStreamWriter outrBak = new OutputStreamWriter(foutBak,Charset.forName(encoding.getLabel()));
						
			try {
				for (int i = 0; i < resources.getEntryCount(); i++) {
					String key = resources.getKey(i);
		
					String value = resources.getValue(i);
					String comment = resources.getComment(i);
					String timestamp=String.valueOf(resources.getTimestamp(i));
		
					outr.write(key + "[<->]" + value + "[<->]" + comment + "[<T>]" + timestamp + "\n");						
					outrBak.write(key + "[<->]" + value + "[<->]" + comment + "[<T>]" + timestamp + "\n");					
				}
			}
			catch (Throwable t) {
				ErrorReporter.report(t, LocalizedResources.class, "save " + name + " in " + lngCode);
			}
			
			
			outr.flush();
			outr.close();
			fout.close();
			
			outrBak.flush();
			outrBak.close();
			foutBak.close();
			
		}
		catch (Throwable t) {
			ErrorReporter.report(t, LocalizedResources.class, "save " + name + " in " + lngCode);
		}
												
		String rep_lng = sanitizeFileName(name + "" + "_" + lngCode + ".res");
					
		File file_lng = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + rep_lng);
			
		String repbak_lng = sanitizeFileName(name + "" + "_" + lngCode + versionType + ".bak");	
			
		File fileBak_lng = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + "backup" + File.separator + repbak_lng);
					
		//Translations are written for every language but EN
		if(!lngCode.equals("EN")){
			
			try {
					FileOutputStream fout = new FileOutputStream(file_lng);
					FileOutputStream foutBak = new FileOutputStream(fileBak_lng);
					
					OutputStreamWriter outr = new OutputStreamWriter(fout,Charset.forName(encoding.getLabel()));
					OutputStreamWriter outrBak = new OutputStreamWriter(foutBak,Charset.forName(encoding.getLabel()));
					
					try {
					
						for (int i = 0; i < resources.getEntryCount(); i++) {			
							String key = resources.getKey(i);				
							String value = resources.getTranslation(i);		
							
							if(value == null){
								value = "";
							}
														
							if(!value.equals("")){
								String timestamp = String.valueOf(resources.getTranslationTimestamp(i));
								outr.write(key + "[<->]" + value + "[<T>]" + timestamp + "\n");
								outrBak.write(key + "[<->]" + value + "[<T>]" + timestamp + "\n");
							}
						}
					}
					catch (Throwable t) {
						ErrorReporter.report(t, LocalizedResources.class, "save " + name + " in " + lngCode);
					}
					
					outr.flush();
					outr.close();
					fout.close();
					
					outrBak.flush();
					outrBak.close();
					foutBak.close();
				
				}
				catch (Throwable t) {
					ErrorReporter.report(t, LocalizedResources.class, "save " + name + " in " + lngCode);
				}
		}
		
		backupResources();
	}
	
/**
 * When called on the event thread, it starts a BackupThread, whose doWork calls back here off that
 * thread, and returns, so zipping does not block it. Only plain ".res" files directly in the
 * resources folder are zipped; the backup folder is not included. If the path cannot be built, the
 * bare name "res.zip" is used.
 */
static void backupResources() {

    if (ThreadSupport.isOnEventThread()) {

      new BackupThread("RES - backup").start();
      return;
    }

    StateHolder sh = new StateHolder();
    String targetFileName = "res.zip";

    try {

      // The "My Documents" folder under the user's home is used when it exists, and the home
      // folder itself otherwise.
      String targetPathName = System.getProperty("user.home") + File.separatorChar + "My Documents";

      if(!new File(targetPathName).exists()) {

        targetPathName = System.getProperty("user.home");
      }

      String productName = AppVersion.getDisplayNameWithVersion();
      String versionType = AppVersion.getVersionType().getValue();

      // Example: display name "Tool 2 Beta" with version type "Beta" becomes "Tool 2 " and then
      // "Tool2" once spaces are removed.
      if(productName.endsWith(versionType)) {

        productName = productName.substring(0, productName.length() - versionType.length());
      }

      productName = productName.replaceAll(" ", "");

      targetPathName += File.separatorChar + productName;

      File folder = new File(targetPathName);

      if(!folder.exists()) folder.mkdir();

      // The current time in milliseconds makes each archive name unique, so earlier backups are
      // kept.
      targetFileName = targetPathName + File.separatorChar + "res" + "_" + System.currentTimeMillis() + ".zip";
    }
    catch (Throwable t) {

      ErrorReporter.report(t, LocalizedResources.class, "build zip path and name");
    }

    ObjectList files = new ObjectList();

    try {

      // listFiles returns null when the folder is missing; the resulting exception is reported,
      // and the empty list then stops the method.
      for (File f : new File(CVSApplication.getWorkingFolder() + "resources").listFiles()) {

        if (!f.isDirectory() && f.getName().endsWith(".res")) files.add(f.getPath());
      }
    }
    catch (Throwable t) {

      ErrorReporter.report(t, LocalizedResources.class, "build files set to be backed up");
    }

    if (files.size() == 0) return;

    CVS.crashreport.ArchiveTask t = new CVS.crashreport.ArchiveTask(files.getView(), targetFileName, sh);
    t.zipFiles();
    t.release();
  }

	/**
	 * Writes only the language file, the same way the language half of saveLanguage does, with no
	 * backup copy and no zip. For "EN" it does nothing.
	 */
	public static synchronized void saveLanguageResource(LocalizedResources resources, String name, String lngCode) {
		//Create Resources
		new File(CVSApplication.getWorkingFolder() + "resources").mkdirs();
		
		String rep_lng = sanitizeFileName(name + "_" + lngCode + ".res");
		
		File file_lng = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + rep_lng);
		
		TextEncoding encoding = encodingFor(name);
		
		if(!lngCode.equals("EN")){
			
			try {
				FileOutputStream fout = new FileOutputStream(file_lng);
				OutputStreamWriter outr = new OutputStreamWriter(fout,Charset.forName(encoding.getLabel()));
			
				try {
					
					for (int i = 0; i < resources.getEntryCount(); i++) {			
						String key = resources.getKey(i);				
						String value = resources.getTranslation(i);		
						
						if(value == null){
							value = "";
						}
													
						if(!value.equals("")){
							String timestamp = String.valueOf(resources.getTranslationTimestamp(i));
							outr.write(key + "[<->]" + value + "[<T>]" + timestamp + "\n");
						}
					}
				}
				
					catch (Throwable t) {
					ErrorReporter.report(t, LocalizedResources.class, "saveLanguageResource " + name + " in " + lngCode);
				}
				
				outr.flush();
				outr.close();
				fout.close();
				
			}
			catch (Throwable t) {
				ErrorReporter.report(t, LocalizedResources.class, "saveLanguageResource " + name + " in " + lngCode);
			}
		}
	}
	
/**
 * Reads only the language file. Each line with a separator becomes a separate entry that holds a
 * key and a translation but no value. A line with no timestamp marker keeps only its key. A
 * missing file gives an empty set with languageWritable false, and errors go to the console.
 */
public static synchronized LocalizedResources loadLanguage(String name, Language lang) {
		
		LocalizedResources resources = new LocalizedResources(name, lang);
		
		TextEncoding encoding = encodingFor(name);	
		
		try {
			String rep_lng = sanitizeFileName(name + "_" + lang.toString() + ".res");
						
			File file_lng = new File(CVSApplication.getWorkingFolder() + "resources" + File.separator + rep_lng);				
					
			if (file_lng.exists()) {
				
				if (!file_lng.canWrite()) {
					resources.languageWritable = false;
				} else {
					resources.languageWritable = true;
				}
				
				FileInputStream in = new FileInputStream(file_lng);
				InputStreamReader inr = new InputStreamReader(in,Charset.forName(encoding.getLabel()));
				BufferedReader reader = new BufferedReader(inr);
				
				String s;
				int keypos;
				int timepos;
				
				while ((s = reader.readLine()) != null) {
					EntryData e = new EntryData();

					if ((keypos = s.indexOf("[<->]")) < 0) {
						continue;
					}
					
						e.idText = s.substring(0, keypos);
												
						if ((timepos = (s.indexOf("[<T>]"))) >= 0) {
							if (e != null){
								try {
								e.setLngTimestamp(DoubleStrings.parseTimestamp(s.substring(timepos + "[<T>]".length())));
								}
								catch (Throwable t) {
								/**
								 * A bad timestamp is reported; loading goes on with this entry.
								 */
															
								ErrorReporter.report(t, t.getClass(), "parsing long from string from resource file " + rep_lng);
								}
							}
							// The translation lies between the first separator and the timestamp
							// marker; for example, "ok[<->]Ja[<T>]5" gives "Ja".
							try {
							e.lngText = s.substring(keypos + "[<->]".length(), timepos);
							}
							catch(Throwable t){
								ErrorReporter.report(t, t.getClass(), "parsing language substring from resource file " + rep_lng);
							}
						}												
					
					resources.entries.add(e);
				}

				reader.close();
				inr.close();
				in.close();
			}
		}
		catch (Throwable t) {
			ConsoleLogger.println("load res:" + name + " : " + t.getLocalizedMessage() );
			t.printStackTrace();
		}
			
		return resources;
	}

	/**
	 * Only an exact match of the one fixed set name selects UTF16BE; every other name uses UTF16.
	 */
	public static TextEncoding encodingFor(String name) {
		return ( name.equals("QSTMobile")
				         ?TextEncoding.UTF16BE
		             :TextEncoding.UTF16
		);
	}
	
	/**
	 * Drops the extension after the last '.', then everything from the last '_'. For example,
	 * "Main_DE.res" gives "Main_DE" and then "Main", and "My_Set.res" gives "My".
	 */
	public static String baseName(File f) {
	  String name=f.getName(), ext;
		int p;

		ext = ((p = (name = name.substring(0)).lastIndexOf('.')) < 0) ? name : name.substring(0, p);
		p = ext.lastIndexOf('_');
		name = (p < 0) ? ext : ext.substring(0, p);

		return name;
	}
	
   /**
    * Renames the key at index in this set. Each non-EN language file is loaded, entries matching
    * the old key are renamed in it, and the file is rewritten. Last, the set is saved, which also
    * rewrites the default file and starts a backup.
    */
   public static void setTranslation(LocalizedResources resources, String key, int index){
		
		if(resources.getLanguageCode() != "EN"){ //only EN editable
			return ;
		}
		
		// The old key must be read before setKey overwrites it, because it becomes the match
		// expression for the language files.
		String old_key = resources.getKeyOf(index);
		resources.setKey(index, key);
		
		String lngCode;		
				
		for (Language lng : AppVersion.getLanguages()) {
			
			lngCode = lng.toString();
			
			if(!lngCode.equals("EN")){
				LocalizedResources resources_lngs = LocalizedResources.loadLanguage(resources.getName(), lng);			
				resources_lngs.replaceMatching(key, old_key);
				LocalizedResources.saveLanguageResource(resources_lngs , resources_lngs.getName(), lng.toString());				
			}								
		}
		
		save(resources); //save in english
	}
   
    /**
     * Saves under a language code other than the set's own and registers the set name as a
     * category; a null set is ignored.
     */
    public static void saveAs(LocalizedResources res, String lngCode) {

		if (res != null) {
			saveLanguage(res, res.getName(), lngCode);
			CategoryRegistry.getInstance().addCategory(res.getName());
		}
	}
	
	public static void save(LocalizedResources res) {

		if (res != null) {
			saveLanguage(res, res.getName(), res.getLanguageCode());
			CategoryRegistry.getInstance().addCategory(res.getName());
		}
	}
	
	/**
	 * Returns the index of the first entry whose key equals key, found through a second search
	 * with indexOf, or -1 when none does.
	 */
	public int indexOfKey(String key){
		
		for(Iterator i = entries.getView().iterator() ; i.hasNext(); ){
		
			EntryData e = (EntryData) i.next();
			
			 if(e.idText.equals(key)){
				 
				 return entries.indexOf(e);
			 }
		}
		return -1;
	 }
}
