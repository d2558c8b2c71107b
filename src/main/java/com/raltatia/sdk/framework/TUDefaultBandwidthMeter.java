/*
 * Estimates download bandwidth for ExoPlayer by timing the transfers reported through the
 * TransferListener callbacks and feeding the samples into a weighted sliding median. All
 * measurement state lives in static fields of the outer class. Every meter that is built therefore
 * shares one estimate, one set of counters and one sliding window, and creating a new Builder
 * clears them. onTransferStart opens a sample, onBytesTransferred adds bytes to it, and
 * onTransferEnd closes it, updates the estimate and reports it to event listeners. A
 * connection-technology listener, called through notifyConnectionTechChanged, resets the estimate
 * to a per-network-type initial value when the cellular class or NR state changes.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.SlidingPercentile;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.android.exoplayer2.util.Clock;



import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class TUDefaultBandwidthMeter
{
    /**
     * Once the bytes across finished samples reach this count, or their total time reaches
     * ELAPSED_MILLIS_FOR_ESTIMATE, the estimate switches from the initial value to the sliding
     * median.
     */
    private static int BYTES_TRANSFERRED_FOR_ESTIMATE = 524288;
    public static String DEFAULT_BANDWIDTH_METER_CLASS_NAME = "com.google.android.exoplayer2.upstream.DefaultBandwidthMeter";
    /**
     * Fallback initial estimate for network types that have no entry in initialBitrateEstimates.
     * Builder overwrites it with ExoPlayer's own default when that can be read.
     */
    public static long DEFAULT_INITIAL_BITRATE_ESTIMATE = 10000000L;
    /**
     * Default maximum total weight of the sliding window. Builder also replaces it with
     * ExoPlayer's value when that is available.
     */
    public static int DEFAULT_SLIDING_WINDOW_MAX_WEIGHT = 0x7D0;
    private static int ELAPSED_MILLIS_FOR_ESTIMATE = 2000;
    private static long bitrateEstimate;
    private static Clock clock;
    private static HashMap<Integer, Long> initialBitrateEstimates;
    private static long lastReportedBitrateEstimate;
    /**
     * A one-element array, so the listener can update the last seen cellular class in place. The
     * connection-tech callback compares against it to detect changes.
     */
    public static TUEnums.NETWORK_CLASS[] lastSeenNetworkClass;
    private static int networkType;
    private static boolean resetOnNetworkTypeChange;
    /**
     * Bytes counted since sampleStartTimeMs. It is cleared each time a sample is closed.
     */
    private static long sampleBytesTransferred;
    private static long sampleStartTimeMs;
    private static SlidingPercentile slidingPercentile;
    /**
     * Number of transfers currently open. The sample clock starts only when this goes from zero to
     * one.
     */
    private static int streamCount;
    private static long totalBytesTransferred;
    private static long totalElapsedTimeMs;
    /**
     * Last NR state seen by the connection-tech callback. Change detection on 4G compares against
     * it, and lastNrFreqRange plays the same role on 5G.
     */
    public static Boolean lastNRState;
    public static int lastNrFreqRange;
    /**
     * A single listener slot. Setting a new listener replaces the previous one.
     */
    public static OnConnectionTechListener connTechlistener;
    
    static {
        TUDefaultBandwidthMeter.lastNRState = false;
        TUDefaultBandwidthMeter.lastNrFreqRange = TUEnums.NR_BEARER.NOT_PERFORMED.getValue();
        TUDefaultBandwidthMeter.connTechlistener = null;
    }
    
    public static void notifyConnectionTechChanged(TUConnectionTechnology connectionParameters, final int n, final boolean b) {
        // The field is read once, so the null check and the call use the same listener even if
        // another thread replaces it in between.
        final OnConnectionTechListener listener = TUDefaultBandwidthMeter.connTechlistener;
        if (listener != null) {
            listener.onConnectionTechChange(connectionParameters, n, b);
        }
    }
    
    public static void setOnConnectionTechListener(final OnConnectionTechListener connTechlistener) {
        TUDefaultBandwidthMeter.connTechlistener = connTechlistener;
    }
    
    /**
     * Instance methods read and write the outer class's static fields, so all instances act on one
     * shared meter. The constructor overwrites that shared state from its arguments.
     */
    public static class TUDefaultInnerBandwidthMeter implements BandwidthMeter, TransferListener, Serializable
    {
        /**
         * Static, so every instance reports through the dispatcher created by the most recent
         * constructor.
         */
        private static BandwidthMeter.EventListener.EventDispatcher eventDispatcher;
        
        /**
         * Copies the estimate map and seeds the last seen class and NR state from the current
         * globals, so the first tech callback compares against the actual connection. It then
         * picks the starting estimate for the current network type before registering the change
         * listener.
         */
        public TUDefaultInnerBandwidthMeter(final Map<Integer, Long> map, final int n, final Clock clock, final boolean b) {
            TUDefaultBandwidthMeter.initialBitrateEstimates = new HashMap<Integer, Long>(map);
            TUDefaultInnerBandwidthMeter.eventDispatcher = new BandwidthMeter.EventListener.EventDispatcher();
            TUDefaultBandwidthMeter.slidingPercentile = new SlidingPercentile(n);
            TUDefaultBandwidthMeter.clock = clock;
            TUDefaultBandwidthMeter.resetOnNetworkTypeChange = b;
            TUDefaultBandwidthMeter.lastSeenNetworkClass = new TUEnums.NETWORK_CLASS[] { TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(TNAT_INTERNAL_Globals.getLastConnTech()) };
            TUDefaultBandwidthMeter.lastNRState = TUConnectionInformation.getServiceStateData(TNAT_INTERNAL_Globals.getContext()).isNrStateConnected();
            TUDefaultBandwidthMeter.networkType = this.getAppropriateNetworkTypeForExoPlayer(TNAT_INTERNAL_Globals.getLastConnType(), TNAT_INTERNAL_Globals.getLastConnTech());
            TUDefaultBandwidthMeter.bitrateEstimate = this.getInitialBitrateEstimateForNetworkType(TUDefaultBandwidthMeter.networkType);
            this.registerConnectionTechChangeListener();
        }
        
        /**
         * Wi-Fi and Wi-Fi roaming map to the Wi-Fi type. Mobile and mobile roaming defer to the
         * cellular mapping, using the live NR state and the last NR bearer. Anything else yields
         * UNKNOWN.
         */
        private int getAppropriateNetworkTypeForExoPlayer(final TUConnectivityState tuConnectivityState, final TUConnectionTechnology technology) {
            if (tuConnectivityState == TUConnectivityState.WIFI || tuConnectivityState == TUConnectivityState.WIFI_ROAMING) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_WIFI.getValue();
            }
            if (tuConnectivityState == TUConnectivityState.MOBILE || tuConnectivityState == TUConnectivityState.MOBILE_ROAMING) {
                return getExoplayerCellularNetworkType(TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(technology), TUConnectionInformation.getServiceStateData(TNAT_INTERNAL_Globals.getContext()).isNrStateConnected(), TNAT_INTERNAL_Globals.getLastNRBearer());
            }
            return TUEnums.EXOPLAYER_NETWORK_TYPE.UNKNOWN.getValue();
        }
        
        /**
         * The checks run in order, so the flag and the bearer only refine 4G and 5G. For example,
         * 4G with the flag true gives TYPE_5G_NSA and with it false gives TYPE_4G. 5G with a
         * bearer equal to FREQUENCY_RANGE_2 gives TYPE_5G_MMWAVE, and any other 5G bearer gives
         * TYPE_5G_SA.
         */
        public static int getExoplayerCellularNetworkType(final TUEnums.NETWORK_CLASS network_CLASS, final boolean b, final int n) {
            if (network_CLASS == TUEnums.NETWORK_CLASS._2G) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_2G.getValue();
            }
            if (network_CLASS == TUEnums.NETWORK_CLASS._3G) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_3G.getValue();
            }
            if (network_CLASS == TUEnums.NETWORK_CLASS._4G && b) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_NSA.getValue();
            }
            if (network_CLASS == TUEnums.NETWORK_CLASS._4G) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_4G.getValue();
            }
            if (network_CLASS == TUEnums.NETWORK_CLASS._5G && n == TUEnums.NR_BEARER.FREQUENCY_RANGE_2.getValue()) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_MMWAVE.getValue();
            }
            if (network_CLASS == TUEnums.NETWORK_CLASS._5G) {
                return TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_SA.getValue();
            }
            return TUEnums.EXOPLAYER_NETWORK_TYPE.UNKNOWN.getValue();
        }
        
        /**
         * Looks up the per-type estimate set through the Builder. With no entry, which is the case
         * for every type when none were set, it returns DEFAULT_INITIAL_BITRATE_ESTIMATE.
         */
        private long getInitialBitrateEstimateForNetworkType(final int n) {
            final Long n2 = TUDefaultBandwidthMeter.initialBitrateEstimates.get(n);
            long value;
            if (n2 == null) {
                value = TUDefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE;
            }
            else {
                value = n2;
            }
            return value;
        }
        
        private void maybeNotifyBandwidthSample(final int n, final long n2, final long bitrateEstimate) {
            // The event is skipped only when nothing was measured and the estimate matches the
            // last one reported. So a repeated reset to the same value with no pending bytes stays
            // silent.
            if (n != 0 || n2 != 0L || bitrateEstimate != TUDefaultBandwidthMeter.lastReportedBitrateEstimate) {
                TUDefaultBandwidthMeter.lastReportedBitrateEstimate = bitrateEstimate;
                TUDefaultInnerBandwidthMeter.eventDispatcher.bandwidthSample(n, n2, bitrateEstimate);
            }
        }
        
        @Override
        public void addEventListener(final Handler handler, final BandwidthMeter.EventListener eventListener) {
            TUDefaultInnerBandwidthMeter.eventDispatcher.addListener(handler, eventListener);
        }
        
        @Override
        public long getBitrateEstimate() {
            return TUDefaultBandwidthMeter.bitrateEstimate;
        }
        
        /**
         * Returns a fixed constant; no time-to-first-byte is measured.
         */
        @Override
        public long getTimeToFirstByteEstimateUs() {
            return -9223372036854775807L;
        }
        
        @Override
        public TransferListener getTransferListener() {
            return this;
        }
        
        @Override
        public void onBytesTransferred(final DataSource dataSource, final DataSpec dataSpec, final boolean b, final int n) {
            // Every reported chunk is counted into the open sample, whatever the network flag
            // says.
            TUDefaultBandwidthMeter.sampleBytesTransferred += n;
        }
        
        public void onNetworkTypeChanged(final int n) {
            synchronized (this) {
                // UNKNOWN types never reset the estimate, and with resetOnNetworkTypeChange false
                // no type does.
                if (n == TUEnums.EXOPLAYER_NETWORK_TYPE.UNKNOWN.getValue()) {
                    return;
                }
                if (n != TUEnums.EXOPLAYER_NETWORK_TYPE.UNKNOWN.getValue() && !TUDefaultBandwidthMeter.resetOnNetworkTypeChange) {
                    return;
                }
                // Jumps back to the initial estimate for the new type, then reports and discards
                // the pending sample. Elapsed time is counted only if a transfer is open.
                TUDefaultBandwidthMeter.bitrateEstimate = this.getInitialBitrateEstimateForNetworkType(n);
                final long elapsedRealtime = TUDefaultBandwidthMeter.clock.elapsedRealtime();
                this.maybeNotifyBandwidthSample((int)((TUDefaultBandwidthMeter.streamCount > 0) ? (elapsedRealtime - TUDefaultBandwidthMeter.sampleStartTimeMs) : 0L), TUDefaultBandwidthMeter.sampleBytesTransferred, TUDefaultBandwidthMeter.bitrateEstimate);
                // Restarting the sample and clearing the totals and the window means the next
                // estimate is built only from transfers on the new network.
                TUDefaultBandwidthMeter.sampleStartTimeMs = elapsedRealtime;
                TUDefaultBandwidthMeter.sampleBytesTransferred = 0L;
                TUDefaultBandwidthMeter.totalBytesTransferred = 0L;
                TUDefaultBandwidthMeter.totalElapsedTimeMs = 0L;
                TUDefaultBandwidthMeter.slidingPercentile.reset();
            }
        }
        
        @Override
        public void onTransferEnd(final DataSource dataSource, final DataSpec dataSpec, final boolean b) {
            // An end without a matching start, when streamCount is already zero, is ignored.
            if (TUDefaultBandwidthMeter.streamCount > 0) {
                final long elapsedRealtime = TUDefaultBandwidthMeter.clock.elapsedRealtime();
                // Time since the sample began. With concurrent transfers this spans all of them,
                // and closing any one transfer closes the shared sample.
                final int n = (int)(elapsedRealtime - TUDefaultBandwidthMeter.sampleStartTimeMs);
                TUDefaultBandwidthMeter.totalElapsedTimeMs += n;
                TUDefaultBandwidthMeter.totalBytesTransferred += TUDefaultBandwidthMeter.sampleBytesTransferred;
                // With zero elapsed time no sample is added, and the start time and pending bytes
                // carry over into the next interval.
                if (n > 0) {
                    // The weight is the square root of the byte count and the value is in bits per
                    // second. For example, 250000 bytes over 500 ms gives weight 500 and 250000 *
                    // 8000 / 500 = 4000000.
                    TUDefaultBandwidthMeter.slidingPercentile.addSample((int)Math.sqrt(TUDefaultBandwidthMeter.sampleBytesTransferred), TUDefaultBandwidthMeter.sampleBytesTransferred * 8000.0f / n);
                    // The initial estimate is kept until 2000 ms or 524288 bytes have accumulated.
                    // Continuing the example, two such samples give 1000 ms and 500000 bytes, so
                    // the median takes over only after the third.
                    if (TUDefaultBandwidthMeter.totalElapsedTimeMs >= TUDefaultBandwidthMeter.ELAPSED_MILLIS_FOR_ESTIMATE || TUDefaultBandwidthMeter.totalBytesTransferred >= TUDefaultBandwidthMeter.BYTES_TRANSFERRED_FOR_ESTIMATE) {
                        TUDefaultBandwidthMeter.bitrateEstimate = (long)TUDefaultBandwidthMeter.slidingPercentile.getPercentile(0.5f);
                    }
                    // Reported even when the estimate is unchanged, because the elapsed time here
                    // is positive.
                    this.maybeNotifyBandwidthSample(n, TUDefaultBandwidthMeter.sampleBytesTransferred, TUDefaultBandwidthMeter.bitrateEstimate);
                    TUDefaultBandwidthMeter.sampleStartTimeMs = elapsedRealtime;
                    TUDefaultBandwidthMeter.sampleBytesTransferred = 0L;
                }
                --TUDefaultBandwidthMeter.streamCount;
            }
        }
        
        @Override
        public void onTransferInitializing(final DataSource dataSource, final DataSpec dataSpec, final boolean b) {
        }
        
        @Override
        public void onTransferStart(final DataSource dataSource, final DataSpec dataSpec, final boolean b) {
            // Only the first of several concurrent transfers starts the sample clock; later ones
            // join the open sample.
            if (TUDefaultBandwidthMeter.streamCount == 0) {
                TUDefaultBandwidthMeter.sampleStartTimeMs = TUDefaultBandwidthMeter.clock.elapsedRealtime();
            }
            ++TUDefaultBandwidthMeter.streamCount;
        }
        
        private void registerConnectionTechChangeListener() {
            // Resets the estimate whenever the mobile network class, NR state or NR frequency range changes
            TUDefaultBandwidthMeter.setOnConnectionTechListener(new OnConnectionTechListener() {
                @Override
                public void onConnectionTechChange(final TUConnectionTechnology tuConnectionTechnology, final int n, final boolean b) {
                    // Acts only while on mobile, so Wi-Fi transitions leave the estimate
                    // unchanged.
                    if (TUConnectionInformation.isOnMobile(TNAT_INTERNAL_Globals.getContext())) {
                        final TUEnums.NETWORK_CLASS networkClassFromTechnology = TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(tuConnectionTechnology);
                        // A change means a known class that differs from the last one, or on 4G a
                        // different NR state, or on 5G a different frequency range. NR state
                        // changes on 5G and range changes on 4G are not tracked.
                        if (networkClassFromTechnology != TUEnums.NETWORK_CLASS.UNKNOWN && (TUDefaultBandwidthMeter.lastSeenNetworkClass[0] != networkClassFromTechnology || (networkClassFromTechnology == TUEnums.NETWORK_CLASS._4G && TUDefaultBandwidthMeter.lastNRState != b) || (networkClassFromTechnology == TUEnums.NETWORK_CLASS._5G && TUDefaultBandwidthMeter.lastNrFreqRange != n))) {
                            onNetworkTypeChanged(getExoplayerCellularNetworkType(networkClassFromTechnology, b, n));
                            // The new values are recorded after the reset, so a repeated callback
                            // with the same values does nothing.
                            TUDefaultBandwidthMeter.lastSeenNetworkClass[0] = networkClassFromTechnology;
                            TUDefaultBandwidthMeter.lastNRState = b;
                            TUDefaultBandwidthMeter.lastNrFreqRange = n;
                        }
                    }
                }
            });
        }
        
        @Override
        public void removeEventListener(final BandwidthMeter.EventListener eventListener) {
            TUDefaultInnerBandwidthMeter.eventDispatcher.removeListener(eventListener);
        }
        
        /**
         * build hands these settings to the inner meter constructor, which replaces the shared
         * state.
         */
        public static final class Builder
        {
            private final Context context;
            private Map<Integer, Long> initialBitrateEstimates;
            private int slidingWindowMaxWeight;
            private Clock clock;
            private boolean resetOnNetworkTypeChange;
            
            /**
             * setExoplayerDefaults must run before slidingWindowMaxWeight is read from
             * DEFAULT_SLIDING_WINDOW_MAX_WEIGHT. Constructing a Builder also clears all shared
             * meter state, including the sliding window.
             */
            public Builder(final Context context) {
                this.setExoplayerDefaults();
                this.context = context;
                this.initialBitrateEstimates = new HashMap<Integer, Long>();
                this.slidingWindowMaxWeight = TUDefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT;
                this.clock = Clock.DEFAULT;
                this.resetOnNetworkTypeChange = true;
                // The shared counters and estimate are cleared here, before build, so a Builder
                // that is never built still resets any running meter.
                TUDefaultBandwidthMeter.streamCount = 0;
                TUDefaultBandwidthMeter.sampleBytesTransferred = 0L;
                TUDefaultBandwidthMeter.sampleStartTimeMs = 0L;
                TUDefaultBandwidthMeter.networkType = TUEnums.EXOPLAYER_NETWORK_TYPE.UNKNOWN.getValue();
                this.initialBitrateEstimates.clear();
                TUDefaultBandwidthMeter.totalElapsedTimeMs = 0L;
                TUDefaultBandwidthMeter.totalBytesTransferred = 0L;
                TUDefaultBandwidthMeter.bitrateEstimate = 0L;
                TUDefaultBandwidthMeter.lastReportedBitrateEstimate = 0L;
                if (TUDefaultBandwidthMeter.slidingPercentile != null) {
                    TUDefaultBandwidthMeter.slidingPercentile.reset();
                }
                // Creates a window with the default weight. build replaces it again with one sized
                // from slidingWindowMaxWeight.
                TUDefaultBandwidthMeter.slidingPercentile = new SlidingPercentile(this.slidingWindowMaxWeight);
            }
            
            // Reads the default from ExoPlayer's DefaultBandwidthMeter by reflection, falling back to the local value
            private long getDefaultInitialBitrateEstimate() {
                try {
                    final Class<?> forName = Class.forName(TUDefaultBandwidthMeter.DEFAULT_BANDWIDTH_METER_CLASS_NAME);
                    // The field is static, so the object argument is ignored. A missing class or
                    // field, or a type mismatch, lands in the catch.
                    return (long)forName.getField("DEFAULT_INITIAL_BITRATE_ESTIMATE").get(forName);
                }
                catch (Exception ex) {
                    TNAT_SDK_Logger.w(TUDefaultBandwidthMeter.class.getName(), new StringBuilder("Error getDefaultInitialBitrateEstimate ").append(ex.getMessage()).toString());
                    return TUDefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE;
                }
            }
            
            /**
             * Reads ExoPlayer's default window weight by reflection. If that fails, it logs a
             * warning and keeps the local default.
             */
            private int getDefaultSlidingWindowMaxWeight() {
                try {
                    final Class<?> forName = Class.forName(TUDefaultBandwidthMeter.DEFAULT_BANDWIDTH_METER_CLASS_NAME);
                    return (int)forName.getField("DEFAULT_SLIDING_WINDOW_MAX_WEIGHT").get(forName);
                }
                catch (Exception ex) {
                    TNAT_SDK_Logger.w(TUDefaultBandwidthMeter.class.getName(), new StringBuilder("Error getDefaultSlidingWindowMaxWeight ").append(ex.getMessage()).toString());
                    return TUDefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT;
                }
            }
            
            /**
             * Overwrites the shared defaults, so every later fallback in
             * getInitialBitrateEstimateForNetworkType uses ExoPlayer's values when they could be
             * read.
             */
            private void setExoplayerDefaults() {
                TUDefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT = this.getDefaultSlidingWindowMaxWeight();
                TUDefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE = this.getDefaultInitialBitrateEstimate();
            }
            
            public TUDefaultInnerBandwidthMeter build() {
                return new TUDefaultInnerBandwidthMeter(this.initialBitrateEstimates, this.slidingWindowMaxWeight, this.clock, this.resetOnNetworkTypeChange);
            }
            
            public Builder setClock(final Clock clock) {
                this.clock = clock;
                return this;
            }
            
            /**
             * Keys are compared against the ExoPlayer network type values produced by the Wi-Fi
             * and cellular mappings.
             */
            public Builder setInitialBitrateEstimate(final int n, final long n2) {
                this.initialBitrateEstimates.put(n, n2);
                return this;
            }
            
            /**
             * Overwrites only keys already present. On an empty map nothing is stored, and every
             * type falls back to the default.
             */
            public Builder setInitialBitrateEstimate(final long n) {
                final Iterator<Integer> iterator = this.initialBitrateEstimates.keySet().iterator();
                while (iterator.hasNext()) {
                    this.setInitialBitrateEstimate(iterator.next(), n);
                }
                return this;
            }
            
            public Builder setSlidingWindowMaxWeight(final int slidingWindowMaxWeight) {
                this.slidingWindowMaxWeight = slidingWindowMaxWeight;
                return this;
            }
        }
    }
    
    /**
     * The arguments are the new technology, the NR frequency range and the NR connected state, in
     * the order the meter's callback uses them.
     */
    public interface OnConnectionTechListener
    {
        void onConnectionTechChange(final TUConnectionTechnology p0, final int p1, final boolean p2);
    }
}
