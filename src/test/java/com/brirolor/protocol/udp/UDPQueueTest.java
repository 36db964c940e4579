/*
 * Sends a datagram through UDPQueue to a loopback peer socket, answers it from the peer, and
 * checks that the queue's Dispatcher receives the answer with the sender's address. The same
 * send-and-answer round runs twice with a new queue each time.
 */
package com.brirolor.protocol.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UDPQueueTest {

	/** Two queues side by side (the app builds one per screen that needs it), each answered. */
	@Test
	public void queuedDatagramIsSentAndTheAnswerDispatchedWithItsSender() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system choose a free port, which the queued datagram reads back through
		// getLocalPort.
		DatagramSocket peer = new DatagramSocket(new InetSocketAddress(lo, 0));
		// A three-second receive timeout makes an unsent datagram fail the test instead of hanging
		// it.
		peer.setSoTimeout(3000);
		try {
			// Byte n tags both the request and the answer, so each round can only pass with its
			// own datagrams.
			for (int n = 1; n <= 2; n++) {
				final BlockingQueue<ReceiveData> got = new LinkedBlockingQueue<ReceiveData>();
				UDPQueue queue = new UDPQueue(new UDPQueue.Dispatcher() {
					public void disposeUdpData(ReceiveData recData) {
						got.add(recData);
					}
				});
				queue.addTask(new UDPPD(lo, peer.getLocalPort(), new byte[] { 1, 2, 3, (byte) n }));

				DatagramPacket req = new DatagramPacket(new byte[100], 100);
				peer.receive(req);
				assertEquals(4, req.getLength());
				assertEquals(n, req.getData()[3]);
				byte[] answer = { 9, 8, (byte) n };
				// Answering to the request's source address sends the reply back to the queue's
				// own socket.
				peer.send(new DatagramPacket(answer, answer.length, req.getSocketAddress()));

				// Null after three seconds means no answer was dispatched.
				ReceiveData rd = got.poll(3, TimeUnit.SECONDS);
				assertNotNull(rd);
				assertArrayEquals(answer, rd.getData());
				assertEquals(lo, rd.getAddress());
			}
		} finally {
			peer.close();
		}
	}
}
