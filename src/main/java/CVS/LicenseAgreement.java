package CVS;

import java.util.Objects;

/**
 * The user's answer to the licence agreement asked at login; false until the user agrees.
 */
class LicenseAgreement
{
	boolean accepted = false;

	LicenseAgreement( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
	}
}
