// Stand-in for the network time server that NetworkTimeTask asks through
// com.syvotec.linxgames.utilities.SntpClient (NetworkTimeTask.HOST, port linx.ntp.port). Not a real
// time server: it answers each SNTP request (UDP, 48-byte NTP packet) with this machine's clock, as a
// stratum 1 server in mode 4, echoing the request's transmit time as the originate time.
package standin.time;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TimeStandIn {

    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    static final long OFFSET_1900_TO_1970 = 2208988800L;
    static final int PACKET_SIZE = 48;

    private final DatagramSocket socket;
    /** For tests: how far this server's clock runs ahead of this machine's (ms). */
    public volatile long clockSkewMs = 0;

    public TimeStandIn(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[PACKET_SIZE];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket request = new DatagramPacket(buf, buf.length);
                        socket.receive(request);
                        long received = System.currentTimeMillis() + clockSkewMs;
                        if (request.getLength() < PACKET_SIZE)
                            continue;
                        byte[] reply = new byte[PACKET_SIZE];
                        int version = (buf[0] >> 3) & 0x7;
                        reply[0] = (byte) ((version << 3) | 4);    // leap 0, client's version, mode 4 (server)
                        reply[1] = 1;                              // stratum 1
                        reply[2] = buf[2];                         // poll
                        reply[3] = (byte) -20;                     // precision, about a microsecond
                        reply[12] = 'L';                           // reference id "LOCL"
                        reply[13] = 'O';
                        reply[14] = 'C';
                        reply[15] = 'L';
                        writeTime(reply, 16, received);            // reference time
                        System.arraycopy(buf, 40, reply, 24, 8);   // originate = the request's transmit time
                        writeTime(reply, 32, received);            // receive time
                        writeTime(reply, 40, System.currentTimeMillis() + clockSkewMs); // transmit time
                        socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                    } catch (IOException e) {
                        // closed by stop(), or a reply that could not go out
                    }
                }
            }
        }, "time-standin");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        socket.close();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Writes ms since 1970 as an NTP timestamp: 32-bit seconds since 1900, 32-bit fraction. */
    static void writeTime(byte[] b, int offset, long ms) {
        long seconds = ms / 1000 + OFFSET_1900_TO_1970;
        long fraction = (ms % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (seconds >> (24 - 8 * i));
            b[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
