package CVS.crashreport;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class UploadHubTest {

    @Test
    void releaseAllReleasesEveryJobWithoutAProgressListener() {
        new UploadJob(null);
        new UploadJob(null);

        UploadHub.getInstance().releaseAll();

        assertFalse(UploadHub.getInstance().hasListeners());
    }
}
