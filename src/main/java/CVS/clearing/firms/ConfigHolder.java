/*
 * Holds one GiveUpManager instance shared through a static field.
 */
package CVS.clearing.firms;

class ConfigHolder
{
	static GiveUpManager state = new GiveUpManager();
}
