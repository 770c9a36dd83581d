/*
 * Holds the shared PlatformInfo, which is created when this class is first initialized.
 */
package CVS;

class PlatformInfoHolder 
{
   static final PlatformInfo INSTANCE = new PlatformInfo();
}
