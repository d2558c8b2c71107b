package video.measurement;

/**
 * Plain mutable holder for one playback measurement, filled in field by field. A value of -1 means
 * not measured yet, and an empty string means no data; a default of 0 is a real value.
 */
public final class VideoMeasurementResult {
    /**
     * All timing fields start at -1 so that a measured 0 stays distinct from a value that was
     * never set.
     */
    public long initialisationTime = -1;
    public long timeToFirstFrame = -1;
    public long bufferingTime = -1;
    public long bufferingCounter = -1;
    public long seekingTime = -1;
    public long seekingCounter = -1;
    /**
     * Strings start empty rather than null so that toString and callers can read them without a
     * null check, for example when reading trafficEvents.length().
     */
    public String events = "";
    public String trafficEvents = "";
    public String bufferingUpdatesEvents = "";

    /** The platform the measurement was done on. */
    public String platform = "UNKNOWN";

    /** The interface used for the measurement. */
    public String interfaceType;

    /**
     * Starts empty, but may still be overwritten with null by a caller.
     */
    public String resource = "";
    public long duration = -1;

    /** Whether network connection has been changed during measurement. */
    public boolean networkChanged = false;

    /** Client's ip. **/
    public String ip = "";

    /** Target host. */
    public String host = "";

    /** Duration of the test. */
    public long testDuration = 0;

    /** Bitrate of video. */
    public long bitrate = -1;

    /** Mime of video. */
    public String mime = "";

    /** Height of the video. */
    public int videoHeight = -1;

    /** Width of the video. */
    public int videoWidth = -1;

    /** Codec. */
    public String codec = "";

    /** Profile. */
    public int profile = -1;

    /** Level. */
    public int level = -1;

    /** Resource resolution requested for measurement. */
    public String requestedResolution;

    /** Resource quality requested for measurement. */
    public String requestedQuality;

    /**
     * Whether screen resolution has been ignored during choosing resource for
     * measurement.
     */
    public boolean ignoreScreenResolution;

    /**
     * The initial buffer time.
     */
    public double initialBufferTime = -1;

    /**
     * The stalling ratio.
     */
    public double stallingRatio = -1;

    /**
     * Total video play duration.
     */
    public double videoPlayDuration = -1;

    /**
     * Video resolution.
     */
    public int videoResolution = -1;

    /**
     * Video encode type.
     */
    public int videoCode = -1;

    /**
     * Video code profile.
     */
    public int videoCodeProfile = -1;

    /**
     * Starts at 0, not -1, so it cannot tell "no timeout" apart from "not recorded".
     */
    public int timeoutReason = 0;

    /**
     * Requested video length in millis.
     */
    public long requestedVideoLengthMillis = -1;

    /**
     * Whether the quality has been changed.
     */
    public boolean qualityChanged = false;

    /** Whether the video played to its end or to the test length. */
    public boolean testCompleted = false;

    /** Bytes the player loaded. */
    public long totalBytes = 0;

    /** The device's screen size and density. */
    public String screenInfo = "";

    /** Mean and highest bitrate of the formats played, in kbit/s, and the frame rate. */
    public double averageBitrate = -1;
    public double frameRate = -1;
    public double maxBitrate = -1;

    /** Decoder frame counts. */
    public int droppedFrames = -1;
    public int renderedFrames = -1;
    public int skippedFrames = -1;

    /** How often the video size changed. */
    public int resolutionSwitches = 0;

    /** Time the video played, in milliseconds. */
    public long playbackDuration = 0;

    /** Whether the stream was adaptive (DASH or HLS). */
    public boolean isAdaptive = false;

    /**
     * Prints every field, one per line, for logging. Fields without a default, such as
     * interfaceType or requestedQuality, print as "null" until they are assigned.
     */
    @Override
	public String toString() {
        // The "m"-prefixed labels do not match the field names, so searching logs by field name
        // will not find them.
        StringBuilder builder = new StringBuilder();
        builder.append("\nVideoMeasurementResult{").append("\n  mInitialisationTime = ")
                .append(this.initialisationTime).append("\n  mTimeToFirstFrame = ")
                .append(this.timeToFirstFrame).append("\n  mBufferingTime = ")
                .append(this.bufferingTime).append("\n  mBufferingCounter = ")
                .append(this.bufferingCounter).append("\n  mSeekingTime = ")
                .append(this.seekingTime).append("\n  mSeekingCounter = ")
                .append(this.seekingCounter).append("\n  mEvents = '")
                .append(this.events).append('\'').append("\n  mTrafficEvents = '")
                .append(this.trafficEvents.length() > 100
                        ? this.trafficEvents.substring(0, 100) : this.trafficEvents)
                .append('\'').append("\n  mBufferingUpdatesEvents = '")
                .append(this.bufferingUpdatesEvents).append('\'').append("\n  mPlatform = '")
                .append(this.platform).append('\'').append("\n  mInterface = '")
                .append(this.interfaceType).append('\'').append("\n  mResource = '")
                .append(this.resource).append('\'').append("\n  mDuration = ")
                .append(this.duration).append("\n  mIsNetworkChanged = ")
                .append(this.networkChanged).append("\n  mIp = '")
                .append(this.ip).append('\'').append("\n  mHost = '")
                .append(this.host).append('\'').append("\n  mTestDuration = '")
                .append(this.testDuration).append('\'').append("\n  mBitrate = '")
                .append(this.bitrate).append('\'').append("\n  mMime = '")
                .append(this.mime).append('\'').append("\n  mVideoHeight = '")
                .append(this.videoHeight).append('\'').append("\n  mVideoWidth = '")
                .append(this.videoWidth).append('\'').append("\n  mCodec = '")
                .append(this.codec).append('\'').append("\n  mProfile = '")
                .append(this.profile).append('\'').append("\n  mLevel = '")
                .append(this.level).append('\'').append("\n  mInitialBufferTime = '")
                .append(this.initialBufferTime).append('\'').append("\n  mStallingRatio = '")
                .append(this.stallingRatio).append('\'').append("\n  mVideoPlayDuration = '")
                .append(this.videoPlayDuration).append('\'').append("\n  mVideoResolution = '")
                .append(this.videoResolution).append('\'').append("\n  mVideoCode = '")
                .append(this.videoCode).append('\'').append("\n  mVideoCodeProfile = '")
                .append(this.videoCodeProfile).append('\'').append("\n  mTimeoutReason = '")
                .append(this.timeoutReason).append('\'')
                .append("\n  mRequestedVideoLengthMillis = '")
                .append(this.requestedVideoLengthMillis).append('\'')
                .append("\n  mIsQualityChanged = '")
                .append(this.qualityChanged).append('\'').append("\n  mRequestedQuality = '")
                .append(this.requestedQuality).append('\'')
                .append("\n  mIgnoreScreenResolution = '")
                .append(this.ignoreScreenResolution).append('\'').append('}');
        // requestedResolution is the only field not included in this output.
        return builder.toString();
    }
}
