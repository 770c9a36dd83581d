package CVS.algo;

import java.util.Objects;

/**
 * One installed algo: its id, version and bridge version as read from the jar's metadata, its
 * name and description, and the path of its jar. Two descriptors are equal when id, version and
 * bridge version match.
 */
public class AlgoDescriptor
{
  private final String algoId;
  private final String version;
  private final String bridgeVersion;
  private final String algoName;
  private final String description;
  private final String filePath;

  public AlgoDescriptor( String algoId, String version, String bridgeVersion, String algoName, String description, String filePath)
  {
    this.algoId = algoId;
    this.version = version;
    this.bridgeVersion = bridgeVersion;
    this.algoName = algoName;
    this.description = description;
    this.filePath = filePath;
  }

  public String getAlgoId()
  {
    return this.algoId;
  }

  public String getVersion()
  {
    return this.version;
  }

  public String getBridgeVersion()
  {
    return this.bridgeVersion;
  }

  public String getAlgoName()
  {
    return this.algoName;
  }

  public String getDescription()
  {
    return this.description;
  }

  /** Path of the algo's jar */
  public String getFilePath()
  {
    return this.filePath;
  }

  @Override
  public boolean equals( Object obj)
  {
    if ( this == obj) return true;
    if ( !( obj instanceof AlgoDescriptor)) return false;
    AlgoDescriptor other = (AlgoDescriptor) obj;
    return Objects.equals( this.algoId, other.algoId)
      && Objects.equals( this.version, other.version)
      && Objects.equals( this.bridgeVersion, other.bridgeVersion);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( this.algoId, this.version, this.bridgeVersion);
  }

  @Override
  public String toString()
  {
    return this.algoName;
  }
}
