package com.integrity_project.smartconfiglib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SmartConfig library's sender (not available here). The real library puts the
 * Wi-Fi name and key on the air for an unconfigured gateway; this one hands them to the gateway
 * stand-in instead: one UDP datagram, UTF-8 text "ssid\nkey", to 127.0.0.1:7810. The listener then
 * gets FTC_SUCCESS when the datagram left, FTC_ERROR when sending failed. ui.CC3XApiManager prints
 * the exception of every event, so every event carries one.
 */
public class FirstTimeConfig {

	public static final int GATEWAY_PORT = 7810;

	private final FirstTimeConfigListener listener;
	private final String ssid;
	private final String key;

	public FirstTimeConfig(FirstTimeConfigListener listener, String ssid, String key) {
		this.listener = listener;
		this.ssid = ssid;
		this.key = key;
	}

	/** Sends on its own thread; the listener is called on that thread. */
	public void transmitSettings() {
		new Thread() {
			public void run() {
				byte[] data = (ssid + "\n" + key).getBytes(StandardCharsets.UTF_8);
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.send(new DatagramPacket(data, data.length,
							InetAddress.getLoopbackAddress(), GATEWAY_PORT));
				} catch (Exception e) {
					listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_ERROR, e);
					return;
				} finally {
					if (socket != null)
						socket.close();
				}
				listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_SUCCESS,
						new Exception("settings sent to " + ssid));
			}
		}.start();
	}
}
