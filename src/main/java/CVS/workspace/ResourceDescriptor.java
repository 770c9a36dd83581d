/*
 * Describes a stored resource by its name, its directory, a key derived from the directory through
 * OrderEntry.resolveCategory, and a file name with path separators and colons replaced. It also
 * carries four status flags.
 */
package CVS.workspace;

public class ResourceDescriptor
{
   public ResourceDescriptor(String name,String path)
   {
      // The file name defaults to the name plus .xml, so Quotes gives Quotes.xml.
      this(name,path,name+".xml");
   }

   public ResourceDescriptor(String name,String path,String fileName)
   {
      this.name      = name;
      this.directory = path;
      this.key       = OrderEntry.resolveCategory(path);
      this.fileName  = sanitizeFileName(fileName);
      // A new descriptor is persistent, and is not locked, modified or cached.
      this.persistent = true;
      this.locked     = false;
      this.cached     = false;
      this.modified   = false;
   }

   public String getName()
   {
      return name;
   }

   public String getDirectory()
   {
      return directory;
   }

   public String getKey()
   {
      return key;
   }

   public String getFileName()
   {
      return fileName;
   }

   private String sanitizeFileName(String fileName)
   {
      String temp = fileName;

      // replace already swaps every match, so each loop body runs at most once; a/b:c\d becomes
      // a_b_c_d. A null file name throws.
      while(temp.indexOf('/')>=0)
         temp = temp.replace('/','_');

      while(temp.indexOf(':')>=0)
         temp = temp.replace(':','_');

      while(temp.indexOf('\\')>=0)
         temp = temp.replace('\\','_');

      return temp;
   }

   public void setFlags(boolean persistent,boolean locked,boolean modified,boolean cached)
   {
      this.persistent = persistent;
      this.locked     = locked;
      this.modified   = modified;
      this.cached     = cached;
   }

   public boolean isPersistent()
   {
      return persistent;
   }

   public boolean isLocked()
   {
      return locked;
   }

   public boolean isModified()
   {
      return modified;
   }

   public boolean isCached()
   {
      return cached;
   }

   private String name;
   private String directory;
   private String key;
   private String fileName;
   private boolean persistent;
   private boolean locked;
   private boolean modified;
   private boolean cached;
}
