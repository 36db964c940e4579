package com.brirolor.protocol.udp;

import java.net.InetAddress;

/** One datagram waiting to be sent: destination address and port, and the bytes. */
public class UDPPD {

	final InetAddress ip;
	final int port;
	final byte[] data;

	public UDPPD(InetAddress ip, int port, byte[] data) {
		this.ip = ip;
		this.port = port;
		this.data = data;
	}
}
