/*
 * Holds the printer settings that persist between runs: the page orientation for each layout, the
 * media size and printable area, the print mechanism and whether the date is printed. They are
 * kept in config_print.xml in the settings folder under the working folder. The constructor seeds
 * the orientations from the Printer's layouts, then calls getAttributes, which rereads the file
 * into a fresh PrintRequestAttributeSet and keeps it. save writes back whatever that kept set then
 * holds, together with the orientation map, the mechanism and the date flag. setTarget picks the
 * layout whose orientation is put into the set when reading and taken from it when saving.
 */
package CVS.print;

import CVS.CVSApplication;
import CVS.quotes.ServiceLocator;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.RequestingUserName;

/**
 * Relevant printer settings, which can be persisted.
 */
class PrintSettings
{

   /**
    * These are the defaults before any file is read: news in portrait, charts and the default
    * layout in landscape, the printer's default mode, no date, and the default layout as target.
    */
   public PrintSettings(Printer printer)
   {
      Objects.requireNonNull(printer);


      this.mechanism = printer.defaultMode;
      this.printDate = false;
      this.target = printer.defaultLayout;
      this.orientations = new HashMap();
      this.orientations.put(printer.newsLayout, OrientationRequested.PORTRAIT);
      this.orientations.put(printer.chartsLayout, OrientationRequested.LANDSCAPE);
      this.orientations.put(printer.defaultLayout, OrientationRequested.LANDSCAPE);

      // Reading here lets saved values replace those defaults at once; a file that does not load
      // leaves them as they are.
      getAttributes ();
   }

   public PrintRequestAttributeSet getAttributes ()
   {
      // Each call rebuilds the set from the file, so changes made to a set returned earlier are
      // lost unless save ran first.
      this.attributes = readSettings ();

      // add the user name to the print request
      String userName = ServiceLocator.getInstance ().getUserName ();
      // The user name is added only when the locator returns one, and it is tagged with the
      // default locale.
      if (userName != null)
      {
         this.attributes.add (new RequestingUserName (userName, Locale.getDefault ()));
      }

      // The same object stays in attributes, so any changes made to the returned set are what save
      // writes.
      return this.attributes;
   }

   private void readOrientations(XmlNode node)
   {
      if (node == null)
      {
         return;
      }

      /* read the print configuration. */
      String orientationString = null;
      OrientationRequested orientationRequested = null;

      /* get the general orientation */
      orientationString = node.getAttribute ("orientation");
      if (orientationString != null)
      {
         // The root's orientation attribute sets the default layout. Text that parseOrientation
         // does not know is ignored, and the existing entry stays.
         orientationRequested = parseOrientation (orientationString);
         if (orientationRequested != null)
         {
            this.orientations.put (Printer.defaultLayout, orientationRequested);
         }
      }

      /* read the modules orientations */
      XmlNode modulesOrientation = node.getChild ("modulesOrientations");
      // News and charts each read their own element under modulesOrientations, with the same rule
      // for missing or unknown values.
      if (modulesOrientation != null)
      {
         XmlNode newsOrientation = modulesOrientation.getChild ("news");
         if (newsOrientation != null)
         {
            orientationString = newsOrientation.getAttribute ("orientation");
            if (orientationString != null)
            {
               orientationRequested = parseOrientation (orientationString);
               if (orientationRequested != null)
               {
                  this.orientations.put (Printer.newsLayout, orientationRequested);
               }
            }
         }

         XmlNode chartsOrientation = modulesOrientation.getChild ("charts");
         if (chartsOrientation != null)
         {
            orientationString = chartsOrientation.getAttribute ("orientation");
            if (orientationString != null)
            {
               orientationRequested = parseOrientation (orientationString);
               if (orientationRequested != null)
               {
                  this.orientations.put (Printer.chartsLayout, orientationRequested);
               }
            }
         }

      }
   }

   // Read print settings file
   private PrintRequestAttributeSet readSettings ()
   {
      // If the file does not load, the returned set is empty, and the orientations, mechanism and
      // date flag keep their current values.
      PrintRequestAttributeSet set = new HashPrintRequestAttributeSet ();

      XmlFile xmlFile = new XmlFile (CVSApplication.getWorkingFolder () + "settings" + XmlFile.SEPARATOR + "config_print.xml");
      XmlNode node = xmlFile.load ();
      if (node != null)
      {
         /* read the orientations */
         readOrientations(node);

         // Only the target layout's orientation goes into the set; the others stay in the map for
         // later saves.
         OrientationRequested  orientationValue = (OrientationRequested)this.orientations.get(this.target);
         set.add(orientationValue);

         MediaSizeName mediaName = null;
         XmlNode child = node.getChild ("size");
         if (child != null)
         {
            try
            {
               // The stored width and height in inches pick the closest standard media. A missing
               // or unreadable attribute throws, and the set is left with no media.
               mediaName = MediaSize.findMedia (java.lang.Float.parseFloat (child.getAttribute ("x")),
                  java.lang.Float.parseFloat (child.getAttribute ("y")), MediaPrintableArea.INCH);
            }
            catch (Exception e)
            {
               // unreadable size: no media is set
            }
         }
         else
         {
            // Without a size element the media defaults to US Letter.
            mediaName = MediaSizeName.NA_LETTER;
         }
         if (mediaName != null)
         {
            set.add (mediaName);
         }

         MediaPrintableArea mediaPrintableArea = null;
         XmlNode childXY = node.getChild ("mediaArea");
         if (childXY != null)
         {
            try
            {
               // An explicit area needs all four of x, y, w and h in inches. If any of them fails
               // to parse, the stack trace is printed, no area is set and none is derived from the
               // media either.
               float x = java.lang.Float.parseFloat (childXY.getAttribute ("x"));
               float y = java.lang.Float.parseFloat (childXY.getAttribute ("y"));
               float width = java.lang.Float.parseFloat (childXY.getAttribute ("w"));
               float height = java.lang.Float.parseFloat (childXY.getAttribute ("h"));
               mediaPrintableArea = new MediaPrintableArea (x, y, width, height, MediaPrintableArea.INCH);
            }
            catch (Exception e)
            {
               e.printStackTrace ();
            }
         }
         else if (mediaName != null)
         {
            // Without a stored area, one is derived with a half-inch margin on each side: Letter,
            // at 8.5 by 11 inches, gives 0.5, 0.5, 7.5 by 10.
            MediaSize mediaSize = MediaSize.getMediaSizeForName (mediaName);
            mediaPrintableArea = new MediaPrintableArea (0.5f, 0.5f,
               mediaSize.getX (MediaPrintableArea.INCH) - 1, mediaSize
                  .getY (MediaPrintableArea.INCH) - 1, MediaPrintableArea.INCH);
         }
         if (mediaPrintableArea != null)
         {
            set.add (mediaPrintableArea);
         }

         XmlNode printMechanismNode = node.getChild ("printMechanism");
         if (printMechanismNode != null)
         {
            String mechanismStr = printMechanismNode.getAttribute ("mechanism");
            // When the element exists, the mechanism falls back to Default unless a mode's label
            // equals the stored text, and the first match wins. With no element, the current
            // mechanism stays.
            mechanism = PrintMode.Default;
            PrintMode modes[] = PrintMode.values();
            for (int i = 0; i < modes.length; i++)
            {
               PrintMode mode = modes[i];
               if (mode.getLabel().equals(mechanismStr))
               {
                  mechanism = mode;
                  break;
               }
            }
         }

         XmlNode printDateNode = node.getChild ("printDate");
         if (printDateNode != null)
         {
            // Only the text true, in any case, sets the flag; any other text, or a missing
            // attribute, clears it.
            printDate = Boolean.valueOf (printDateNode.getAttribute ("print")).booleanValue ();
         }
      }
      return set;
   }

   public void save()
   {
      // Writes the set last returned by getAttributes, including any changes made to it since.
      PrintRequestAttributeSet a = this.attributes;
      saveAttributes(a);
   }

   /**
    * Saves the given attributes.
    *
    * @param a
    *           the attributes to save
    */

   private void saveAttributes (PrintRequestAttributeSet a)
   {
      if (a != null)
      {
         PrintRequestAttributeSet set = a;
         // Update the layout with the set's orientation.
         writeSettings (set);
      }
   }

   private void writeSettings (PrintRequestAttributeSet set)
   { // Write print settings to file

      XmlNode node = new XmlNode ("settings");

      // The set's orientation is stored in the map under the target layout before the map is
      // written, so a change made for this job persists for that layout only.
      OrientationRequested orientationRequested = (OrientationRequested)set.get (OrientationRequested.class);

      /* store the orientation for the layout that may have been modified due to the print job. */
      if (this.target != null && orientationRequested != null)
      {
         this.orientations.put (this.target, orientationRequested);
      }

      /* general orientation */
      OrientationRequested  orientationValue = (OrientationRequested)this.orientations.get(Printer.defaultLayout);
      if (orientationValue != null)
      {
         // Each orientation is stored as the attribute's toString text, which is the same text
         // parseOrientation compares against when reading.
         node.setAttribute ("orientation", orientationValue.toString ());
      }

      /* modules' orientation */
      XmlNode modulesOrientationNode = new XmlNode ("modulesOrientations");
      XmlNode currentModuleOrientation = null;

      /* news' orientation */
      currentModuleOrientation = new XmlNode ("news");
      orientationValue = (OrientationRequested)this.orientations.get(Printer.newsLayout);
      currentModuleOrientation.setAttribute ("orientation", orientationValue.toString ());
      modulesOrientationNode.addChild(currentModuleOrientation);

      /* charts' orientation */
      currentModuleOrientation = new XmlNode ("charts");
      orientationValue = (OrientationRequested)this.orientations.get(Printer.chartsLayout);
      currentModuleOrientation.setAttribute ("orientation", orientationValue.toString ());
      modulesOrientationNode.addChild(currentModuleOrientation);

      node.addChild (modulesOrientationNode);

      javax.print.attribute.standard.Media mediaValue = (javax.print.attribute.standard.Media)set
         .get (javax.print.attribute.standard.Media.class);
      if (mediaValue != null)
      {
         XmlNode n = new XmlNode ("size");
         // Only a standard media name can be turned into inches. Any other Media type is reported
         // on standard error and no size element is written, so the next read falls back to
         // Letter.
         if (mediaValue instanceof MediaSizeName)
         {
            MediaSize mediaSize = MediaSize.getMediaSizeForName ((MediaSizeName)mediaValue);
            n.setAttribute ("x", String.valueOf (mediaSize.getX (MediaPrintableArea.INCH)));
            n.setAttribute ("y", String.valueOf (mediaSize.getY (MediaPrintableArea.INCH)));
            node.addChild (n);
         }
         else
         {
            System.err.print ("CVSPrinter - saveToFile - unknown media: " + mediaValue.getClass ());
         }
      }

      javax.print.attribute.standard.MediaPrintableArea mediaPrintableAreaValue = (javax.print.attribute.standard.MediaPrintableArea)set
         .get (javax.print.attribute.standard.MediaPrintableArea.class);
      if (mediaPrintableAreaValue != null)
      {
         // The area is written in inches, the unit readSettings uses to rebuild it.
         XmlNode n = new XmlNode ("mediaArea");
         n.setAttribute ("x", String.valueOf (mediaPrintableAreaValue.getX (MediaPrintableArea.INCH)));
         n.setAttribute ("y", String.valueOf (mediaPrintableAreaValue.getY (MediaPrintableArea.INCH)));
         n.setAttribute ("w",
            String.valueOf (mediaPrintableAreaValue.getWidth (MediaPrintableArea.INCH)));
         n.setAttribute ("h", String.valueOf (mediaPrintableAreaValue.getHeight (MediaPrintableArea.INCH)));
         node.addChild (n);
      }

      // Without a mechanism no element is written, and the next read then keeps the mechanism
      // already held.
      if (this.mechanism != null)
      {
         XmlNode printMechanismNode = new XmlNode ("printMechanism");
         printMechanismNode.setAttribute ("mechanism", this.mechanism.getLabel());
         node.addChild (printMechanismNode);
      }

      // The date flag is always written, as true or false.
      XmlNode printDateNode = new XmlNode ("printDate");
      printDateNode.setAttribute ("print", Boolean.toString (this.printDate));
      node.addChild (printDateNode);

      // Same path as readSettings, so the next getAttributes call reads these values back.
      XmlFile xmlFile = new XmlFile (CVSApplication.getWorkingFolder () + "settings" + XmlFile.SEPARATOR + "config_print.xml");
      xmlFile.save (node);
   }

   /**
    * @param printDate whether to print date
    */
   public void setPrintDate(boolean printDate)
   {
      this.printDate = printDate;
   }

   /**
    * @return whether to print date
    */
   public boolean isPrintDate()
   {
      return this.printDate;
   }

   /**
    * @return the print mechanism
    */
   public PrintMode getMechanism()
   {
      return this.mechanism;
   }

   /**
    * @param layout the layout whose orientation is used
    */
   public void setTarget(PageLayout layout)
   {
      // Affects the next getAttributes, which puts this layout's orientation into the set, and the
      // next save, which stores the set's orientation under this layout.
      this.target = layout;
   }

   private OrientationRequested parseOrientation(String orientationStr)
   {
      if (orientationStr == null)
      {
         return null;
      }

      OrientationRequested o;
      // Matching is exact against the toString text of the four standard values. Any other text,
      // including one in a different case, gives null, which readOrientations treats as no change.
      if (orientationStr.equals(OrientationRequested.LANDSCAPE.toString()))
      {
         o = OrientationRequested.LANDSCAPE;
      }
      else if (orientationStr.equals(OrientationRequested.PORTRAIT.toString()))
      {
         o = OrientationRequested.PORTRAIT;
      }
      else if (orientationStr.equals(OrientationRequested.REVERSE_LANDSCAPE.toString()))
      {
         o = OrientationRequested.REVERSE_LANDSCAPE;
      }
      else if (orientationStr.equals(OrientationRequested.REVERSE_PORTRAIT.toString()))
      {
         o = OrientationRequested.REVERSE_PORTRAIT;
      }
      else
      {
         o = null;
      }

      return o;
   }


   /**
    * the current print attributes
    */
   private PrintRequestAttributeSet attributes;

   /**
    * Maps each PageLayout to its OrientationRequested; the map is raw, hence the casts when values
    * are read.
    */
   private HashMap orientations;
   private boolean printDate;
   private PrintMode mechanism;

   /**
    * Layout whose orientation is exchanged with the attribute set.
    */
   private PageLayout target;

}
