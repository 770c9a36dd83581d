/*
 * Treats a build as development when the product config reports development or test, an Eclipse
 * build type, or both an unknown version type and an unknown build type.
 */
package CVS.K.algo;

import CVS.BuildType;
import CVS.ProductConfig;
import CVS.VersionType;

public class BuildMode {

	public static boolean isDevBuild()
	{
		return 
			ProductConfig.isDevelOrTest() || 
			ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE || 
			(ProductConfig.getVersionType() == VersionType.VERSION_TYPE_UNKNOWN && ProductConfig.getBuildType() == BuildType.BUILD_TYPE_UNKNOWN);
	}
	
}
