package video.measurement;

import videotest.VideoResource;

/**
 * Finds the playable resource of a video on a platform (e.g. from a page or an API).
 */
public interface ResourceGetter {
    /** The playable address of {@code resource} on the platform whose URL format is {@code urlFormat}; null when none. */
    VideoResource getResource(String resource, String urlFormat);
}
