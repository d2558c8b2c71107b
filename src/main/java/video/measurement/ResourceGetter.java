package video.measurement;

/**
 * Finds the playable resource of a video on a platform (e.g. from a page or an API).
 */
public interface ResourceGetter {
}
