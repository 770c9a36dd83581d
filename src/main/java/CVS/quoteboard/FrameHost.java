/*
 * Declares an AWT Frame subclass that adds no members of its own.
 */
package CVS.quoteboard;

import java.awt.Frame;

class FrameHost
extends Frame
{
}
