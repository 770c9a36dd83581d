/*
 * Empty object with a package-private constructor. AudioState creates one, and SoundRequest holds
 * a field of this type.
 */
package CVS.mapping;

public class PlaybackLock
{
	PlaybackLock() {
	}
}
