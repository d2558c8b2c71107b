// Stand-in for the server response test's UDP echo servers: echoes packets on 127.0.0.1.
package testserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Stands in for the server response test's UDP echo servers: on 127.0.0.1 it sends packets back to
 * their sender unchanged; told to drop every n-th packet, it lets those go unanswered.
 */
public final class LoopbackUdpEchoServer implements AutoCloseable {
    private final DatagramSocket socket;
    private final int dropEvery;
    private int received;

    public LoopbackUdpEchoServer(int port) throws SocketException {
        this(port, 0);
    }

    /** @param dropEvery leave every {@code dropEvery}-th packet unanswered (0: answer all) */
    public LoopbackUdpEchoServer(int port, int dropEvery) throws SocketException {
        this.dropEvery = dropEvery;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::echo, "udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    private void echo() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                received++;
                if (dropEvery > 0 && received % dropEvery == 0) {
                    continue;
                }
                socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
