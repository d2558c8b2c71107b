// Stand-in for a video host (CDN) serving an HLS stream: HTTP on 127.0.0.1.
package testserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for a video host: serves a short HLS stream made when the server starts, a media
 * playlist at /video/stream.m3u8 and one-second MPEG-TS segments /video/segN.ts carrying ADTS AAC
 * frames (silent payload, 44.1 kHz), and the same frames as one progressive file /video/audio.aac.
 * Any other path answers 404.
 */
public final class LoopbackHlsServer implements AutoCloseable {
    private static final int SAMPLE_RATE = 44100;
    private static final int FRAMES_PER_SEGMENT = 43;
    private static final int AUDIO_PID = 0x101;
    private static final int PMT_PID = 0x1000;

    private final HttpServer server;
    private final byte[][] segments;
    private final String playlist;
    private final byte[] progressive;
    private final AtomicLong bytesSent = new AtomicLong();

    public LoopbackHlsServer(int segmentCount) throws IOException {
        segments = new byte[segmentCount][];
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segmentCount; i++) {
            segments[i] = segment(i);
            m3u8.append(String.format(java.util.Locale.US, "#EXTINF:%.3f,\nseg%d.ts\n",
                    FRAMES_PER_SEGMENT * 1024.0 / SAMPLE_RATE, i));
        }
        playlist = m3u8.append("#EXT-X-ENDLIST\n").toString();
        ByteArrayOutputStream aac = new ByteArrayOutputStream();
        for (int f = 0; f < segmentCount * FRAMES_PER_SEGMENT; f++) {
            aac.write(adtsFrame(), 0, 23);
        }
        progressive = aac.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** URL of the stream's playlist. */
    public String playlistUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video/stream.m3u8";
    }

    /** URL of the stream as one progressive file. */
    public String progressiveUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video/audio.aac";
    }

    /** Bytes of playlist and segments sent so far. */
    public long bytesSent() {
        return bytesSent.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/video/stream.m3u8")) {
            body = playlist.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
        } else if (path.equals("/video/audio.aac")) {
            body = progressive;
            exchange.getResponseHeaders().add("Content-Type", "audio/aac");
        } else if (path.matches("/video/seg\\d+\\.ts")) {
            int index = Integer.parseInt(path.substring(10, path.length() - 3));
            if (index < segments.length) {
                body = segments[index];
                exchange.getResponseHeaders().add("Content-Type", "video/mp2t");
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Every hit gets status 200 and the whole body, whatever Range header it carries, and no
        // caching or range headers are sent; unlike an HTTP host serving static files, which
        // usually answers a byte-range request with 206 and only that slice.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        bytesSent.addAndGet(body.length);
    }

    private static byte[] segment(int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] continuity = new int[0x2000];
        packets(out, 0, psi(0x00, new byte[] {0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}, 1), continuity, -1);
        packets(out, PMT_PID, psi(0x02, new byte[] {(byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00,
                0x0F, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00}, 1), continuity, -1);
        for (int f = 0; f < FRAMES_PER_SEGMENT; f++) {
            long frame = (long) index * FRAMES_PER_SEGMENT + f;
            long pts = frame * 1024L * 90000L / SAMPLE_RATE + 90000L;
            packets(out, AUDIO_PID, pes(pts, adtsFrame()), continuity, pts);
        }
        return out.toByteArray();
    }

    /** One ADTS frame: AAC LC, 44.1 kHz, mono, with a zeroed payload. */
    private static byte[] adtsFrame() {
        int length = 7 + 16;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (1 << 6 | 4 << 2);
        frame[3] = (byte) (1 << 6 | length >> 11);
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) ((length & 7) << 5 | 0x1F);
        frame[6] = (byte) 0xFC;
        return frame;
    }

    private static byte[] pes(long pts, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 3 + 5 + payload.length;
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(0xC0);
        out.write(length >> 8);
        out.write(length);
        out.write(0x80);
        out.write(0x80);
        out.write(5);
        out.write((int) (0x21 | (pts >> 29) & 0x0E));
        out.write((int) (pts >> 22));
        out.write((int) ((pts >> 14) & 0xFE | 1));
        out.write((int) (pts >> 7));
        out.write((int) ((pts << 1) & 0xFE | 1));
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** A PAT (table 0) or PMT (table 2) section with its pointer field. */
    private static byte[] psi(int tableId, byte[] body, int id) {
        byte[] head = tableId == 0x02
                ? new byte[] {(byte) tableId, 0, 0, (byte) (id >> 8), (byte) id, (byte) 0xC1, 0, 0,
                        (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00}
                : new byte[] {(byte) tableId, 0, 0, (byte) (id >> 8), (byte) id, (byte) 0xC1, 0, 0};
        // The PMT body given here starts with the PCR PID; skip it as the head carries it.
        int bodyStart = tableId == 0x02 ? 4 : 0;
        int sectionLength = head.length - 3 + body.length - bodyStart + 4;
        byte[] section = new byte[head.length + body.length - bodyStart + 4];
        System.arraycopy(head, 0, section, 0, head.length);
        System.arraycopy(body, bodyStart, section, head.length, body.length - bodyStart);
        section[1] = (byte) (0xB0 | sectionLength >> 8);
        section[2] = (byte) sectionLength;
        int crc = crc32(section, section.length - 4);
        section[section.length - 4] = (byte) (crc >> 24);
        section[section.length - 3] = (byte) (crc >> 16);
        section[section.length - 2] = (byte) (crc >> 8);
        section[section.length - 1] = (byte) crc;
        byte[] withPointer = new byte[section.length + 1];
        System.arraycopy(section, 0, withPointer, 1, section.length);
        return withPointer;
    }

    /** Splits a payload into 188-byte TS packets, padding the last with an adaptation field. */
    private static void packets(ByteArrayOutputStream out, int pid, byte[] payload, int[] continuity, long pcr) {
        int offset = 0;
        boolean first = true;
        while (offset < payload.length) {
            byte[] packet = new byte[188];
            packet[0] = 0x47;
            packet[1] = (byte) ((first ? 0x40 : 0) | pid >> 8);
            packet[2] = (byte) pid;
            int remaining = payload.length - offset;
            int headerEnd = 4;
            boolean withPcr = first && pcr >= 0;
            int adaptation = withPcr ? 8 : 0;
            if (remaining < 184 - adaptation) {
                adaptation = 184 - remaining;
            }
            if (adaptation > 0) {
                packet[3] = (byte) (0x30 | continuity[pid]);
                packet[4] = (byte) (adaptation - 1);
                if (adaptation > 1) {
                    packet[5] = (byte) (withPcr ? 0x10 : 0);
                    int fill = 6;
                    if (withPcr) {
                        long base = pcr - 90000L / 10;
                        packet[6] = (byte) (base >> 25);
                        packet[7] = (byte) (base >> 17);
                        packet[8] = (byte) (base >> 9);
                        packet[9] = (byte) (base >> 1);
                        packet[10] = (byte) ((base & 1) << 7 | 0x7E);
                        packet[11] = 0;
                        fill = 12;
                    }
                    for (int i = fill; i < 4 + adaptation; i++) {
                        packet[i] = (byte) 0xFF;
                    }
                }
                headerEnd = 4 + adaptation;
            } else {
                packet[3] = (byte) (0x10 | continuity[pid]);
            }
            int length = Math.min(188 - headerEnd, remaining);
            System.arraycopy(payload, offset, packet, headerEnd, length);
            offset += length;
            continuity[pid] = (continuity[pid] + 1) & 0x0F;
            first = false;
            out.write(packet, 0, 188);
        }
    }

    /** MPEG-2 CRC-32 of the first {@code length} bytes. */
    private static int crc32(byte[] data, int length) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
