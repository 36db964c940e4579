package standin;

import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.enums.TermState;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the relay (DDNS) server on 127.0.0.1:9888, used in control mode 2. It counts
 * heartbeats, answers queryTerminal with TP_GETUSERIP (the gateway's address 127.0.0.1:7800,
 * online when one of its gateways has that device id), and forwards relayed requests (20-byte
 * header: type, target IPv4 at 12, port at 16) to the target; the target's replies go back to the
 * app behind a 20-byte header of the same form.
 */
public class RelayStandIn {

	public static final int PORT = 9888;

	private final GatewayStandIn[] gateways;
	private final Map<SocketAddress, SocketAddress> clients = new ConcurrentHashMap<SocketAddress, SocketAddress>();
	public volatile int heartbeats;
	private DatagramSocket socket;

	public RelayStandIn(GatewayStandIn... gateways) {
		this.gateways = gateways;
	}

	public synchronized RelayStandIn start() throws Exception {
		socket = GatewayStandIn.bind(PORT);
		GatewayStandIn.listen("relay-standin", socket, this::handle);
		return this;
	}

	public synchronized void close() {
		if (socket != null) socket.close();
	}

	private void send(SocketAddress to, byte[] b) throws Exception {
		socket.send(new DatagramPacket(b, b.length, to));
	}

	private void handle(byte[] p, SocketAddress from) throws Exception {
		int type = p.length >= 12 ? GatewayStandIn.gi(p, 8) : -1;
		if (type == PackType.TP_PING.getValue()) {
			heartbeats++;
		} else if (type == PackType.TP_GETUSERIP.getValue()) {
			String devId = GatewayStandIn.gs(p, 16, 24);
			boolean online = false;
			for (GatewayStandIn g : gateways) online |= devId.equals(g.devId);
			// 40 bytes, not the 36 read: screens in mode 2 strip 20 bytes and then read up to 20.
			byte[] b = GatewayStandIn.rep(type, 0, 40);
			System.arraycopy(InetAddress.getByName("127.0.0.1").getAddress(), 0, b, 24, 4);
			GatewayStandIn.pi(b, 28, GatewayStandIn.PORT);
			GatewayStandIn.pi(b, 32, (online ? TermState.TERM_ONLINE : TermState.TERM_OFFLINE).getValue());
			send(from, b);
		} else if ((type == PackType.TP_TRANCMDBYSRV.getValue() || type == PackType.TP_TRANSELECTRIC.getValue())
				&& p.length >= 20) {
			InetSocketAddress target = new InetSocketAddress(
					InetAddress.getByAddress(Arrays.copyOfRange(p, 12, 16)), GatewayStandIn.gi(p, 16));
			clients.put(target, from);
			send(target, Arrays.copyOfRange(p, 20, p.length));
		} else if (clients.containsKey(from)) {
			InetSocketAddress gw = (InetSocketAddress) from;
			byte[] b = new byte[20 + p.length];
			boolean elec = type == PackType.TP_ELECTRIC.getValue();
			GatewayStandIn.pi(b, 8, (elec ? PackType.TP_TRANSELECTRIC : PackType.TP_TRANCMDBYSRV).getValue());
			System.arraycopy(gw.getAddress().getAddress(), 0, b, 12, 4);
			GatewayStandIn.pi(b, 16, gw.getPort());
			System.arraycopy(p, 0, b, 20, p.length);
			send(clients.get(from), b);
		}
	}
}
