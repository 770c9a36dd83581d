/*
 * Three identifier kinds; getSecurityIdSource returns only SecurityName.
 */
package CVS.marketdata.cache;

public enum SecurityIdSource 
{
	 SecurityID,
	 SecurityAltID,
     SecurityName;
}
