/*
 * Supplies the bridge server with the port fixed at construction and the application's working
 * folder; owner is only null-checked.
 */
package CVS.extensions;

import CVS.CVSApplication;

import java.io.File;
import java.util.Objects;

import ws.bridge.IWSServerDescriptor;

class ExtensionsServerDescriptor implements IWSServerDescriptor
{
  private int port;
  
  public ExtensionsServerDescriptor(ExtensionsServerHolder owner, int port) {
    Objects.requireNonNull(owner);
    this.port = port;
  }
  
  @Override
  public int getPort(){ return port; }

  /**
   * A new File is built on each call.
   */
  public File getWorkingFolder(){ return new File(CVSApplication.getWorkingFolder()); }

}
