package CVS;

import java.util.Objects;

/**
 * The license entry of one library: its display name, homepage, source URL, version and license
 * name.
 */
class LibraryLicense
{
	final String name;
	final String homepage;
	final String sourceUrl;
	final String version;
	final String license;

	LibraryLicense(LicenseRegistry registry, String name, String homepage, String sourceUrl, String version,
			String license)
	{
		Objects.requireNonNull(registry);
		this.name = name;
		this.homepage = homepage;
		this.sourceUrl = sourceUrl;
		this.version = version;
		this.license = license;
	}
}
