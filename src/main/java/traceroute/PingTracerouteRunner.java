/*
 * Runs a traceroute on a background thread by pinging the host once per TTL, from 1 up to maxHops,
 * and reporting each hop to the listener. Each ping's merged output is scanned for a TTL-exceeded
 * line or an echo reply, and a reply ends the run with success. stop sets a flag and destroys the
 * current ping, and the loop then reports an unsuccessful finish.
 */
package traceroute;

import com.raltatia.sdk.data.traceroute.TracerouteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link TracerouteRunner} over the device's ping binary: one ping per hop with a growing TTL. A
 * hop on the way answers "Time to live exceeded" from its address; the destination answers the
 * echo itself, which ends the run.
 */
public final class PingTracerouteRunner implements TracerouteRunner {
    private static final Pattern TTL_EXCEEDED = Pattern.compile("From (\\S+?):?\\s.*(?i:time to live exceeded|time exceeded: hop limit)");
    private static final Pattern REPLY = Pattern.compile("bytes from (\\S+?):?(?:\\s|$)");
    /**
     * Takes the round-trip time from an echo reply; for example, "time=12.4 ms" gives 12.4.
     */
    private static final Pattern TIME = Pattern.compile("time=([\\d.]+) ms");

    private volatile boolean stopped;
    private volatile Process process;
    private Thread thread;

    @Override
    public boolean init(boolean locationEnabled) {
        // Pinging needs no location, so the runner is ready either way.
        return true;
    }

    @Override
    public void start(TracerouteListener listener, String cmdPath, String host, boolean useIpV6, int maxHops,
            int maxPacketSize, long testTimeout, long pingTimeout) {
        stopped = false;
        thread = new Thread(() -> run(listener, cmdPath, host, useIpV6, maxHops, maxPacketSize, testTimeout,
                pingTimeout), "traceroute");
        thread.start();
    }

    @Override
    public void stop() {
        stopped = true;
        // Reads the volatile field once, so the process checked for null is the one destroyed even
        // if the run thread replaces or clears the field meanwhile.
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    private void run(TracerouteListener listener, String cmdPath, String host, boolean useIpV6, int maxHops,
            int maxPacketSize, long testTimeout, long pingTimeout) {
        long deadline = System.currentTimeMillis() + testTimeout;
        // Rounds the per-hop wait up to whole seconds, with a minimum of one; for example, 2500 ms
        // gives 3.
        long waitSeconds = Math.max(1, (pingTimeout + 999) / 1000);
        try {
            for (int ttl = 1; ttl <= maxHops; ttl++) {
                // The stop flag and the overall deadline are checked only between hops, so a run
                // can exceed testTimeout by up to one ping's wait.
                if (stopped || System.currentTimeMillis() >= deadline) {
                    listener.onFinished(false);
                    return;
                }
                // The arguments are passed as a list, so the host is never split or parsed by a
                // shell. The ping sends one echo (-c 1) with this TTL (-t), packet size (-s) and
                // reply wait (-W).
                List<String> command = new ArrayList<>();
                command.add(cmdPath);
                if (useIpV6) {
                    command.add("-6");
                }
                command.add("-c");
                command.add("1");
                command.add("-t");
                command.add(Integer.toString(ttl));
                command.add("-s");
                command.add(Integer.toString(maxPacketSize));
                command.add("-W");
                command.add(Long.toString(waitSeconds));
                command.add(host);
                String ip = null;
                // These stay -1 and null when the hop does not answer. A TTL-exceeded line sets
                // only ip.
                double rtt = -1;
                boolean reached = false;
                // Error output is merged into the stream being read, so messages written to stderr
                // are scanned as well.
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        Matcher exceeded = TTL_EXCEEDED.matcher(line);
                        Matcher reply = REPLY.matcher(line);
                        if (exceeded.find()) {
                            ip = exceeded.group(1);
                        } else if (reply.find()) {
                            ip = reply.group(1);
                            reached = true;
                            Matcher time = TIME.matcher(line);
                            if (time.find()) {
                                rtt = Double.parseDouble(time.group(1));
                            }
                        }
                    }
                }
                process.waitFor();
                // A ping destroyed by stop ends early with partial output, and that output is not
                // reported as a hop.
                if (stopped) {
                    listener.onFinished(false);
                    return;
                }
                // A hop is reported even with a null ip and an rtt of -1, so the listener sees
                // every TTL tried.
                listener.onHop(ttl, ip, rtt);
                if (reached) {
                    listener.onFinished(true);
                    return;
                }
            }
            listener.onFinished(false);
        } catch (IOException e) {
            listener.onError(e.toString());
        } catch (InterruptedException e) {
            listener.onFinished(false);
        } finally {
            process = null;
        }
    }
}
