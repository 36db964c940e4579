package com.brirolor.protocol.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued datagrams from one socket on a port the system picks, so that several queues can
 * live side by side, and hands every datagram that socket receives to the dispatcher, on the
 * queue's own receiving thread.
 */
public class UDPQueue {

	public interface Dispatcher {
		void disposeUdpData(ReceiveData recData);
	}

	private final DatagramSocket socket;
	private final BlockingQueue<UDPPD> tasks = new LinkedBlockingQueue<UDPPD>();

	public UDPQueue(final Dispatcher dispatcher) throws SocketException {
		socket = new DatagramSocket();
		socket.setBroadcast(true);
		Thread sender = new Thread("UDPQueue-send") {
			public void run() {
				while (!socket.isClosed()) {
					try {
						UDPPD pd = tasks.take();
						socket.send(new DatagramPacket(pd.data, pd.data.length, pd.ip, pd.port));
					} catch (InterruptedException e) {
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Thread receiver = new Thread("UDPQueue-receive") {
			public void run() {
				byte[] buf = new byte[65536];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
					} catch (IOException e) {
						continue;
					}
					try {
						dispatcher.disposeUdpData(new ReceiveData(
								Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength()),
								p.getAddress()));
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		sender.setDaemon(true);
		receiver.setDaemon(true);
		sender.start();
		receiver.start();
	}

	public void addTask(UDPPD pd) {
		tasks.add(pd);
	}
}
