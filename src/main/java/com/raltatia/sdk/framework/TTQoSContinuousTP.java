/*
 * Watches a stream of throughput samples and decides when throughput has settled, then reports
 * that settled value through the completion listener. Samples arrive either through the listener
 * returned by getTrafficMonitorListener or by direct calls to notifyNewSample. From the 30th
 * sample on, each new sample triggers an analysis of the newest 30. Local peaks in those samples
 * choose a moving-average window size, and the window then slides over them looking for 10
 * consecutive averages that stay close to the first. A positive result sets isDone, which stops
 * further analysis, though later samples are still stored.
 */
package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.List;

class TTQoSContinuousTP {

    public interface ContinuousThroughputListener {
        void onCompletion(double throughputBps);

    }

    /**
     * The number of samples needed before analysis starts, and also the size of the newest-sample
     * slice that each analysis examines.
     */
    private static final int minSampleCount = 30;
    /**
     * The number of consecutive stable window averages required for a result; it is also the
     * window size used when no peaks are found.
     */
    private static final int targetConsecutiveCount = 10;

    /**
     * A sample counts as a peak only if its rise over at least one neighbour is at least 5% of its
     * own value.
     */
    private static final double peakThreshold = 0.05;
    private static final double accumulatedThreshold = 0.049999999999999996;
    /**
     * Each window average in a run must stay within 15% of the run's first average.
     */
    private static final double movingAverageDeltaThreshold = 0.15;

    /**
     * Window sizes computed below this value are treated as too small; see
     * calculateThroughputSpeed.
     */
    private static final int movingPeriodThreshold = 4;
    private static final int movingPeriodMinimum = 4;
    private static final int movingPeriodMaximum = 10;

    private ContinuousThroughputListener completionListener = null;

    private List<Double> sampleList = new ArrayList<Double>();

    private boolean isDone = false;

    private TUTrafficMonitor.TrafficMonitorListener trafficMonitorListener = new TUTrafficMonitor.TrafficMonitorListener() {

        @Override
        public void newSample(double newSample) {
            notifyNewSample(newSample);
        }

    };

    public TTQoSContinuousTP() {}

    private void calculateThroughputSpeed() {
        List<Double> shortList = createSampleShortList();

        double lastPeak = 0;
        double nextPeak = 0;
        double thisSample = 0;

        int maxPeriod = 0;

        int peakCount = 0;

        int lastPeakIndex = -1;
        int peakIndex = 0;

        int i = 0;
        // The pre-increment starts at index 1 and stops before the last index, so each examined
        // sample has both neighbours; with 30 samples it checks indices 1 to 28.
        while (++i < shortList.size() - 1) {
            thisSample = shortList.get(i);

            lastPeak = thisSample - shortList.get(i - 1);
            nextPeak = thisSample - shortList.get(i + 1);

            if (lastPeak <= 0 || nextPeak <= 0) {
                continue;
            }

            // Example: 100 between 90 and 99 rises 10% over its left neighbour and counts as a
            // peak; 100 between 98 and 99 rises only 2% and 1% and is skipped.
            if (lastPeak / thisSample < peakThreshold && nextPeak / thisSample < peakThreshold) {
                continue;
            }

            peakIndex = i;
            peakCount++;

            if (lastPeakIndex != -1) {
                int currentPeriod = peakIndex - lastPeakIndex;
                if (currentPeriod > maxPeriod) {
                    maxPeriod = currentPeriod;
                }
            } else {
                // The first peak's period is measured from index 0.
                maxPeriod = peakIndex;
            }

            lastPeakIndex = peakIndex;
        }

        int consecutiveCount;
        if (peakCount == 0) {
            consecutiveCount = targetConsecutiveCount;
        } else {
            // Example: 7 peaks give ceil(30/7) = 5, which is used as is; 2 peaks give 15, capped
            // to 10. 10 peaks give 3, which is below 4, so the method returns with no result when
            // the widest gap is under 10 and otherwise uses 10. Window sizes that reach
            // findConsecutiveSequence therefore lie between 4 and 10.
            consecutiveCount = (int) Math.ceil((double) minSampleCount / peakCount);

            if (consecutiveCount < movingPeriodThreshold) {

                if (maxPeriod < movingPeriodMaximum) {
                    return;
                }

                consecutiveCount = targetConsecutiveCount;
            } else if (consecutiveCount > movingPeriodMaximum) {
                consecutiveCount = movingPeriodMaximum;
            }
        }

        double consecutiveSpeed =
                findConsecutiveSequence(shortList, consecutiveCount);

        // Zero means no stable run was found. isDone is set only when a listener is registered, so
        // without one the analysis repeats on every new sample.
        if (consecutiveSpeed > 0 && completionListener != null) {
            isDone = true;
            completionListener.onCompletion(consecutiveSpeed);
        }
    }

    private List<Double> createSampleShortList() {
        List<Double> shortList = new ArrayList<Double>();

        // Copies the newest 30 samples in reverse order, so index 0 is the latest; this needs at
        // least 30 samples, which preStartCheck ensures.
        for (int i = sampleList.size() - 1; i >= sampleList.size() - minSampleCount; i--) {
            shortList.add(sampleList.get(i));
        }

        return shortList;
    }

    /**
     * Slides a window of {@code windowSize} samples over the list and looks for
     * {@code targetConsecutiveCount} window averages that stay within the moving
     * average delta threshold of the first average and whose accumulated relative
     * change stays within the accumulated threshold.
     *
     * @return double speed if there is a consecutive sequence, otherwise 0
     */
    private double findConsecutiveSequence(List<Double> shortList, int windowSize) {
        double thisAverage = 0;
        double lastAverage = 0;
        double startAverage = 0;
        double deltaSum = 0;

        double thisTotal = 0;

        int thisConsecutiveCount = 0;

        int windowIndex = 0;

        // With 30 samples and a window of 5, the window starts run from 0 to 24.
        while (windowIndex + windowSize < shortList.size()) {
            thisAverage = calculateAverage(shortList, windowIndex, windowSize);

            boolean reset = false;

            // A zero start marks that no run is in progress. After a reset, the next window
            // becomes the new start, not the window that broke the run.
            if (startAverage == 0) {
                deltaSum = 0;
                startAverage = thisAverage;
                lastAverage = startAverage;
                thisTotal = lastAverage;
                thisConsecutiveCount = 1;
            } else {
                if (lastAverage != 0) {
                    // deltaSum adds each step's relative change. A steady upward drift of about 1%
                    // per window therefore builds to roughly 9% after ten averages, which fails
                    // the accumulated check even though every average stays within 15% of the
                    // start.
                    deltaSum += (thisAverage - lastAverage) / lastAverage;
                }

                double deltaTest = Math.abs((thisAverage - startAverage) / startAverage);
                if (deltaTest <= movingAverageDeltaThreshold) {
                    thisConsecutiveCount++;
                    thisTotal += thisAverage;

                    if (thisConsecutiveCount >= targetConsecutiveCount) {
                        if (Math.abs(deltaSum) <= accumulatedThreshold) {
                            // The result is the mean of the run's averages, the first one
                            // included.
                            return thisTotal / thisConsecutiveCount;
                        } else {
                            reset = true;
                        }
                    }
                } else {
                    reset = true;
                }
            }

            if (reset) {
                startAverage = 0;

                deltaSum = 0;

                thisTotal = 0;

                thisConsecutiveCount = 0;
            }

            windowIndex++;
            lastAverage = thisAverage;
        }

        return 0;
    }

    private double calculateAverage(List<Double> shortList, int windowIndex, int windowSize) {
        double thisTotal = 0;
        for (int i = windowIndex; i < windowIndex + windowSize; i++) {
            thisTotal += shortList.get(i);
        }

        thisTotal /= windowSize;
        return thisTotal;
    }

    /**
     * Adds a new sample from the TrafficMonitor and evaluates the latest samples.
     */
    public void notifyNewSample(double newSample) {
        // Samples are stored even after a result, but no further analysis runs once isDone is set.
        sampleList.add(newSample);

        // only start processing the list once we have at least minSampleCount samples
        if (!isDone && preStartCheck()) {
            calculateThroughputSpeed();
        }
    }

    /**
     * @return true if we have recorded a minimum number of samples
     */
    private boolean preStartCheck() {
        if (sampleList.size() >= minSampleCount) {
            return true;
        }
        return false;
    }

    /**
     * Return the TrafficMonitorListener
     */
    public TUTrafficMonitor.TrafficMonitorListener getTrafficMonitorListener() {
        return trafficMonitorListener;
    }


    /**
     * Registers the listener notified when a throughput is found.
     */
    public void monitorCompletion(ContinuousThroughputListener listener) {
        completionListener = listener;
    }

}
