/*
 * Package-private class that declares no fields or methods.
 */
package CVS.ComponentsV2.icons;

class Placeholder {

}
