package com.brirolor.protocol.udp;

import java.net.InetAddress;

/** One received datagram: exactly the bytes that arrived and the address they came from. */
public class ReceiveData {

	private final byte[] data;
	private final InetAddress address;

	public ReceiveData(byte[] data, InetAddress address) {
		this.data = data;
		this.address = address;
	}

	public byte[] getData() {
		return data;
	}

	public InetAddress getAddress() {
		return address;
	}
}
