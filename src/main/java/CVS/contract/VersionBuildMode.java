/*
 * Two ways to build a version: specified or compacted.
 */
package CVS.contract;

public enum VersionBuildMode
{
  BUILD_SPECIFIED_VERSION,
  BUILD_COMPACTED_VERSION;
}
