package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cameras the viewers open (the real ones are devices), on 127.0.0.1 only.
 * <ul>
 * <li>U9 camera (ShowU9Video / LocalShowVideo) on u9Port: reads int videoType, UTF houseId, userName,
 * pwd; answers int u9Reply (0, or 259/260/261), 260 when user/password don't match; then a JPEG
 * frame every 200 ms as int length + bytes.</li>
 * <li>Easyn F camera (EasynFVideoCamera) on httpPort: GET /videostream.cgi?user=&pwd= gives
 * multipart MJPEG, GET /decoder_control.cgi?command=N&user=&pwd= answers "ok." and records N in
 * {@link #commands}; a wrong user/password gets 401.</li>
 * </ul>
 * Each frame is a 320x240 JPEG with the camera's name on it.
 * Run alone: java standin.StandinCamera [httpPort u9Port user pwd name] (defaults 18081 18121 admin 123456 camera).
 */
public class StandinCamera {

	public final List<Integer> commands = new CopyOnWriteArrayList<Integer>();
	public volatile int u9Reply = 0;
	/** Frames sent so far, on both protocols. */
	public volatile int framesSent;

	private final String user, pwd;
	private final byte[] jpeg;
	private final ServerSocket http, u9;
	private volatile boolean open = true;

	/** Port 0 picks a free port; see httpPort() / u9Port(). */
	public StandinCamera(int httpPort, int u9Port, String user, String pwd, String name) throws IOException {
		this.user = user;
		this.pwd = pwd;
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x2E7D32));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.drawString(name, 20, 120);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		jpeg = bos.toByteArray();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = new ServerSocket(httpPort, 10, lo);
		u9 = new ServerSocket(u9Port, 10, lo);
		accept(http, true);
		accept(u9, false);
	}

	public int httpPort() {
		return http.getLocalPort();
	}

	public int u9Port() {
		return u9.getLocalPort();
	}

	public void close() throws IOException {
		open = false;
		http.close();
		u9.close();
	}

	private void accept(final ServerSocket server, final boolean isHttp) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (open) {
					try {
						final Socket s = server.accept();
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									if (isHttp) {
										serveHttp(s);
									} else {
										serveU9(s);
									}
								} catch (Exception e) {
									// the viewer went away
								}
								try {
									s.close();
								} catch (IOException e) {
								}
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void serveU9(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		in.readInt();
		in.readUTF();
		String u = in.readUTF();
		String p = in.readUTF();
		int reply = user.equals(u) && pwd.equals(p) ? u9Reply : 260;
		out.writeInt(reply);
		out.flush();
		while (reply == 0 && open) {
			out.writeInt(jpeg.length);
			out.write(jpeg);
			out.flush();
			framesSent++;
			Thread.sleep(200);
		}
	}

	private void serveHttp(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		String[] request = in.readLine().split(" ");
		String line;
		while ((line = in.readLine()) != null && line.length() > 0) {
			// headers are not needed
		}
		String path = request[1];
		Map<String, String> q = new HashMap<String, String>();
		int mark = path.indexOf('?');
		if (mark >= 0) {
			for (String kv : path.substring(mark + 1).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
			path = path.substring(0, mark);
		}
		OutputStream out = s.getOutputStream();
		if (!user.equals(q.get("user")) || !pwd.equals(q.get("pwd"))) {
			out.write("HTTP/1.0 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
		} else if (path.equals("/decoder_control.cgi")) {
			commands.add(Integer.valueOf(q.get("command")));
			out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 3\r\n\r\nok.".getBytes("ISO-8859-1"));
		} else if (path.equals("/videostream.cgi")) {
			out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=ipcamera\r\n\r\n".getBytes("ISO-8859-1"));
			while (open) {
				out.write(("--ipcamera\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(jpeg);
				out.write("\r\n".getBytes("ISO-8859-1"));
				out.flush();
				framesSent++;
				Thread.sleep(200);
			}
		} else {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
		}
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		StandinCamera cam = args.length >= 5
				? new StandinCamera(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4])
				: new StandinCamera(18081, 18121, "admin", "123456", "camera");
		System.out.println("stand-in camera: http 127.0.0.1:" + cam.httpPort() + ", u9 127.0.0.1:" + cam.u9Port());
		Thread.currentThread().join();
	}
}
