package standin;

import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.protocol.util.ByteConvert;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a home gateway on the LAN, for tests and local runs. It listens on
 * 127.0.0.1:7800, answers the requests UDPProtocol builds (the search too) with the replies the
 * screens parse, from the state below, and replies to the sender's address and port. On
 * 127.0.0.1:7810 it takes one UTF-8 datagram "ssid\nkey" from the Wi-Fi set-up stand-in and
 * keeps it as its router settings. Tests seed and read the public fields (lists are safe to
 * read while the gateway runs).
 */
public class GatewayStandIn {

	public static final int PORT = 7800, WIFI_PORT = 7810, PER_PACKET = 20;
	static final Charset GBK = Charset.forName("GBK");

	public static class Item {
		public int id;
	}

	public static class Room extends Item {
		public String name;
		public Room(int id, String name) { this.id = id; this.name = name; }
	}

	public static class Device extends Item {
		public int unit, code, room, status, intoDly, alarmDly, touchScene;
		public String name;
		public Device(int id, int unit, int code, String name, int room, int status) {
			this.id = id; this.unit = unit; this.code = code; this.name = name; this.room = room; this.status = status;
		}
	}

	/** devices: old-style contents (device id to status); steps: {deviceID, remoteID, status, time}. */
	public static class Scene extends Item {
		public String name;
		public final Map<Integer, Integer> devices = new LinkedHashMap<Integer, Integer>();
		public final List<int[]> steps = new CopyOnWriteArrayList<int[]>();
		public Scene(int id, String name) { this.id = id; this.name = name; }
	}

	/** A deleted task keeps its slot with hour -1, as the task count is the next add's id base. */
	public static class Task extends Item {
		public int status, hour, minute, second, sceneId; public byte week;
		public Task(int id, int status, int hour, int minute, int second, byte week, int sceneId) {
			this.id = id; this.status = status; this.hour = hour; this.minute = minute; this.second = second;
			this.week = week; this.sceneId = sceneId;
		}
	}

	public static class Linkage extends Item {
		public int devId, devStatus, sceneId;
		public Linkage(int id, int devId, int devStatus, int sceneId) {
			this.id = id; this.devId = devId; this.devStatus = devStatus; this.sceneId = sceneId;
		}
	}

	public static class Remote extends Item {
		public int code; public String name;
		public Remote(int id, int code, String name) { this.id = id; this.code = code; this.name = name; }
	}

	public static class IrKey extends Item {
		public int type, remote; public String name; public boolean learned;
		public IrKey(int id, String name, int type, int remote, boolean learned) {
			this.id = id; this.name = name; this.type = type; this.remote = remote; this.learned = learned;
		}
	}

	public volatile String name = "Home Gateway", devId = "GW0000000001", password = "1234";
	public volatile String version = "GW-STANDIN-V20", ssid = "", key = "";
	public volatile int wifiFw = 1, irState = 1, irPower = 0, enc;
	/** Device type in the search reply; the app lists only type 8 (gateway). */
	public volatile int devType = 8;
	public final List<Room> rooms = new CopyOnWriteArrayList<Room>();
	public final List<Device> devices = new CopyOnWriteArrayList<Device>();
	public final List<Scene> scenes = new CopyOnWriteArrayList<Scene>();
	public final List<Task> tasks = new CopyOnWriteArrayList<Task>();
	public final List<Linkage> linkages = new CopyOnWriteArrayList<Linkage>();
	public final List<Remote> remotes = new CopyOnWriteArrayList<Remote>();
	public final List<IrKey> irKeys = new CopyOnWriteArrayList<IrKey>();
	/** IR keys transmitted (setInfrared operate 0 and opened scenes), in order. */
	public final List<Integer> irSent = new CopyOnWriteArrayList<Integer>();
	/** The three ints of each security-remote learning request. */
	public final List<int[]> securityRemotes = new CopyOnWriteArrayList<int[]>();
	/** Power meter: 30 readings (mW), current power (mW), energy (mWh). */
	public final int[] powerReadings = new int[30];
	public volatile int powerMw = 60000;
	public volatile long energyMwh = 12345000L;
	/** Firmware update: chunks announced, chunks received in order, the bytes so far. */
	public volatile int fwTotal, fwReceived;
	/** Chunk (1-based) whose first acknowledgement is lost; 0: none. */
	public volatile int fwAckLost;
	public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	/** "Add device" mode: after this delay a new sub-device of this code joins and DEV_ADD_OK goes out. */
	public volatile int pairDelayMs = 500, newDeviceCode = 6;
	/** A LAN gateway's latency: a screen sends its first request from its constructor, before Main makes it current. */
	public volatile int replyDelayMs = 50;
	/** Answer to "learn a key" (setInfrared operate 2): 2 caught, 3 failed, 0 none yet (the user may cancel). */
	public volatile int learnResult = 2;

	private final Map<Integer, int[][][]> seqPages = new HashMap<Integer, int[][][]>();
	private DatagramSocket socket, wifiSocket;
	private Timer timer;

	public GatewayStandIn() {
		rooms.add(new Room(1, "客厅"));
		rooms.add(new Room(2, "卧室"));
		devices.add(new Device(1, 1, 6, "吊灯", 1, 0));
		devices.add(new Device(2, 1, 7, "调光灯", 1, 0));
		devices.add(new Device(3, 1, 10, "窗帘", 2, 0));
		devices.add(new Device(4, 1, 9, "插座", 2, 0));
		devices.add(new Device(5, 1, 15, "门磁", 1, 0));
		Scene home = new Scene(1, "回家");
		home.devices.put(1, 100);
		home.devices.put(2, 50);
		home.steps.add(new int[] { 1, 0, 100, 0 });
		scenes.add(home);
		Scene away = new Scene(2, "离家");
		away.devices.put(1, 0);
		away.devices.put(2, 0);
		scenes.add(away);
		String[] rn = { "空调", "电视", "机顶盒", "DVD", "自定义1", "自定义2" };
		for (int i = 0; i < 6; i++) {
			remotes.add(new Remote(i + 1, Math.min(i + 1, 5), rn[i]));
		}
		for (int i = 0; i < 30; i++) {
			powerReadings[i] = 1000 * (i + 1);
		}
	}

	public synchronized GatewayStandIn start() throws Exception {
		socket = bind(PORT);
		wifiSocket = bind(WIFI_PORT);
		timer = new Timer("gateway-standin-timer", true);
		listen("gateway-standin-" + PORT, socket, (d, from) -> {
			Thread.sleep(replyDelayMs);
			handle(d, from);
		});
		listen("gateway-standin-" + WIFI_PORT, wifiSocket, (d, from) -> {
			String[] v = new String(d, "UTF-8").split("\n", 2);
			ssid = v[0];
			key = v.length > 1 ? v[1] : "";
		});
		return this;
	}

	public synchronized void close() {
		if (socket != null) socket.close();
		if (wifiSocket != null) wifiSocket.close();
		if (timer != null) timer.cancel();
	}

	static DatagramSocket bind(int port) throws Exception {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port));
		return s;
	}

	/** What a stand-in does with each datagram it receives. */
	interface Receiver {
		void receive(byte[] data, SocketAddress from) throws Exception;
	}

	/** Hands each datagram that reaches s to r, on a daemon thread, until s is closed. */
	static void listen(String name, final DatagramSocket s, final Receiver r) {
		Thread t = new Thread(name) {
			public void run() {
				byte[] buf = new byte[65536];
				while (!s.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						s.receive(p);
						r.receive(Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
					} catch (Exception e) {
						if (!s.isClosed()) e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	// ---- finders ----

	public static <T extends Item> T find(List<T> list, int id) {
		for (T t : list) if (t.id == id) return t;
		return null;
	}

	static int nextId(List<? extends Item> list) {
		int m = 0;
		for (Item t : list) m = Math.max(m, t.id);
		return m + 1;
	}

	// ---- packet helpers ----

	static int gi(byte[] b, int off) { return ByteConvert.getInt(b, off); }

	static void pi(byte[] b, int off, int v) { System.arraycopy(ByteConvert.intTobyte(v), 0, b, off, 4); }

	static void ps(byte[] b, int off, String s, int len) {
		byte[] v = (s == null ? "" : s).getBytes(GBK);
		System.arraycopy(v, 0, b, off, Math.min(len, v.length));
	}

	static String gs(byte[] b, int off, int len) {
		return off + len > b.length ? "" : new String(b, off, len, GBK).trim();
	}

	static byte[] rep(int type, int word12, int len) {
		byte[] b = new byte[len];
		pi(b, 8, type);
		pi(b, 12, word12);
		return b;
	}

	/** Reads request arguments in order. */
	static class In {
		final byte[] p; int pos;
		In(byte[] p, int pos) { this.p = p; this.pos = pos; }
		int i() { pos += 4; return pos <= p.length ? gi(p, pos - 4) : 0; }
		String s(int len) { pos += len; return gs(p, pos - len, len); }
	}

	private void send(SocketAddress to, byte[] b) throws Exception {
		socket.send(new DatagramPacket(b, b.length, to));
	}

	private void box(SocketAddress to, Gateway cmd, int status) throws Exception {
		byte[] b = rep(PackType.TP_ZNBOX.getValue(), cmd.getValue(), 20);
		pi(b, 16, status);
		send(to, b);
	}

	/**
	 * A list split into packets of PER_PACKET records: head is copied in, the packet count and
	 * index go in as shorts at pageOff, the record count as an int just before recOff. Only packet
	 * onlyIdx is sent when it is not 0. A count of -1 (failure) goes out as one packet.
	 */
	private void paged(SocketAddress to, byte[] head, int pageOff, int recOff, int recLen,
			List<byte[]> recs, int onlyIdx, boolean fail) throws Exception {
		if (fail) recs = new ArrayList<byte[]>();
		int pages = Math.max(1, (recs.size() + PER_PACKET - 1) / PER_PACKET);
		for (int pg = 1; pg <= pages; pg++) {
			if (onlyIdx != 0 && onlyIdx != pg) continue;
			List<byte[]> part = recs.subList((pg - 1) * PER_PACKET, Math.min(recs.size(), pg * PER_PACKET));
			byte[] b = Arrays.copyOf(head, Math.max(head.length, recOff + part.size() * recLen));
			b[pageOff] = (byte) pages; b[pageOff + 1] = (byte) (pages >> 8);
			b[pageOff + 2] = (byte) pg; b[pageOff + 3] = (byte) (pg >> 8);
			pi(b, recOff - 4, fail ? -1 : part.size());
			for (int i = 0; i < part.size(); i++) {
				System.arraycopy(part.get(i), 0, b, recOff + i * recLen, part.get(i).length);
			}
			send(to, b);
		}
	}

	// ---- requests ----

	synchronized void handle(byte[] p, SocketAddress from) throws Exception {
		if (p.length < 16) return;
		int type = gi(p, 8);
		if (type == PackType.TP_DEVCHECK.getValue()) {
			byte[] b = rep(type, 1, 128);
			pi(b, 16, devType);
			ps(b, 36, name, 16);
			ps(b, 104, devId, 24);
			send(from, b);
		} else if (type == PackType.TP_ROMOTECONFIG.getValue()) {
			In in = new In(p, 16);
			String old = in.s(16);
			in.s(24);
			String newPwd = in.s(16);
			int result = old.equals(password) ? 1 : 0;
			if (result == 1) password = newPwd;
			byte[] b = rep(type, 0, 24);
			pi(b, 20, result);
			send(from, b);
		} else if (type == PackType.TP_ELECTRIC.getValue()) {
			electric(p, from);
		} else if (type == PackType.TP_ZNBOX.getValue()) {
			znbox(p, from);
		}
	}

	private void electric(byte[] p, SocketAddress from) throws Exception {
		int tag = gi(p, 12), cmd = gi(p, 16);
		In in = new In(p, 20);
		boolean ok = in.s(16).equals(password);
		in.s(24);
		int e = PackType.TP_ELECTRIC.getValue();
		if (cmd == Elec.ELEC_GETDEVICE.getValue()) {
			int idx = in.i();
			List<byte[]> rs = new ArrayList<byte[]>(), ds = new ArrayList<byte[]>();
			for (Room r : rooms) {
				byte[] b = new byte[20];
				pi(b, 0, r.id);
				ps(b, 4, r.name, 16);
				rs.add(b);
			}
			for (Device d : devices) {
				byte[] b = new byte[32];
				pi(b, 0, d.id); pi(b, 4, d.unit); pi(b, 8, d.code);
				ps(b, 12, d.name, 16);
				b[28] = (byte) d.room; b[29] = (byte) (d.room >> 8);
				b[30] = (byte) d.status; b[31] = (byte) (d.status >> 8);
				ds.add(b);
			}
			byte[] head = rep(e, tag, 28);
			pi(head, 16, Elec.ELEC_RETROOM.getValue());
			paged(from, head, 20, 28, 20, rs, idx, !ok);
			if (!ok) return;
			pi(head, 16, Elec.ELEC_RETDEVICE.getValue());
			paged(from, head, 20, 28, 32, ds, idx, false);
		} else if (cmd == Elec.ELEC_GETSCENCE.getValue()) {
			int idx = in.i();
			List<byte[]> ss = new ArrayList<byte[]>();
			for (Scene s : scenes) {
				byte[] b = new byte[20];
				pi(b, 0, s.id);
				ps(b, 4, s.name, 16);
				ss.add(b);
			}
			byte[] head = rep(e, tag, 28);
			pi(head, 16, Elec.ElEC_RETSCENCE.getValue());
			paged(from, head, 20, 28, 20, ss, idx, !ok);
		} else if (cmd == Elec.ELEC_ACTIVESCENCE.getValue()) {
			Scene s = find(scenes, in.i());
			int status = !ok ? -1 : s == null ? -2 : 0;
			if (status == 0) {
				for (Map.Entry<Integer, Integer> en : s.devices.entrySet()) {
					Device d = find(devices, en.getKey());
					if (d != null) d.status = en.getValue();
				}
				for (int[] st : s.steps) {
					Device d = find(devices, st[0]);
					if (st[0] != 0 && d != null) d.status = st[2];
					if (st[0] == 0) irSent.add(st[2]);
				}
			}
			byte[] b = rep(e, tag, 24);
			pi(b, 16, Elec.ELEC_RETACTISCENE.getValue());
			pi(b, 20, status);
			send(from, b);
		} else if (cmd == Elec.ELEC_CTRLDEVICE.getValue()) {
			int id = in.i(), unit = in.i(), status = in.i();
			Device d = find(devices, id);
			int result = !ok ? -3 : d == null ? -1 : d.status == -2 ? -2 : status;
			if (ok && d != null && d.status != -2) d.status = status;
			byte[] b = rep(e, tag, 32);
			pi(b, 16, Elec.ELEC_RETSTATUS.getValue());
			pi(b, 20, id);
			pi(b, 24, unit);
			pi(b, 28, result);
			send(from, b);
		}
	}

	private void znbox(byte[] p, SocketAddress from) throws Exception {
		int cmd = gi(p, 12);
		In in = new In(p, 16);
		boolean ok = in.s(16).equals(password);
		in.s(24);
		int z = PackType.TP_ZNBOX.getValue();
		if (cmd == Gateway.CMD_ZNBOX_GET_VER.getValue()) {
			byte[] b = rep(z, Gateway.CMD_ZNBOX_VER_REP.getValue(), 64);
			ps(b, 16, version, 32);
			pi(b, 48, wifiFw);
			pi(b, 52, irState);
			pi(b, 60, irPower);
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_ROOM_SET.getValue()) {
			String n = in.s(16);
			int id = in.i(), op = in.i();
			Room r = find(rooms, id);
			boolean done = ok;
			if (ok && op == 0) {
				done = rooms.size() < 14;
				if (done) rooms.add(new Room(r == null ? id : nextId(rooms), n));
			} else if (ok && op == 1) {
				done = r != null;
				if (done) r.name = n;
			} else if (ok && op == 2) {
				done = rooms.remove(r);
			}
			box(from, Gateway.CMD_ZNBOX_ROOM_SET_REP, done ? 0 : 1);
		} else if (cmd == Gateway.CMD_ZNBOX_DEV_SET.getValue()) {
			int op = in.i();
			String n = in.s(16);
			int room = in.i(), id = in.i(), unit = in.i(), code = in.i();
			Device d = find(devices, id);
			boolean done = ok && (op == 0 || d != null);
			if (done && op == 0) pair(from);
			if (done && op == 1) { d.name = n; d.room = room; d.code = code; d.unit = unit; }
			if (done && op == 2) devices.remove(d);
			box(from, Gateway.CMD_ZNBOX_DEV_SET_REP, done ? 0 : -1);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_ALARM_TIME.getValue()) {
			List<Device> alarms = new ArrayList<Device>();
			for (Device d : devices) if (d.code >= 11 && d.code <= 17) alarms.add(d);
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_ALARM_TIME_REP.getValue(), 20 + 16 * alarms.size());
			pi(b, 16, ok ? alarms.size() : -1);
			for (int j = 0; ok && j < alarms.size(); j++) {
				Device d = alarms.get(j);
				pi(b, 20 + j * 16, d.id); pi(b, 24 + j * 16, d.intoDly);
				pi(b, 28 + j * 16, d.alarmDly); pi(b, 32 + j * 16, d.touchScene);
			}
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_SET_ALARM_TIME.getValue()) {
			Device d = find(devices, in.i());
			if (ok && d != null) { d.intoDly = in.i(); d.alarmDly = in.i(); d.touchScene = in.i(); }
		} else if (cmd == Gateway.CMD_ZNBOX_SCENE_SET.getValue()) {
			int op = in.i(), id = in.i();
			String n = in.s(16);
			Scene s = find(scenes, id);
			boolean done = ok && (op == 0 || s != null);
			if (done && op == 0) scenes.add(new Scene(s == null ? id : nextId(scenes), n));
			if (done && op == 1) s.name = n;
			if (done && op == 2) scenes.remove(s);
			box(from, Gateway.CMD_ZNBOX_SCENE_REP, 2 * op + (done ? 0 : 1));
		} else if (cmd == Gateway.CMD_ZNBOX_GET_SCENE_DEV.getValue()) {
			Scene s = find(scenes, in.i());
			int n = s == null ? 0 : s.devices.size();
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_SCENE_DEV_REP.getValue(), 28 + 2 * n);
			pi(b, 20, !ok ? -1 : s == null ? -2 : n);
			int i = 0;
			for (Map.Entry<Integer, Integer> en : s == null ? new HashMap<Integer, Integer>().entrySet() : s.devices.entrySet()) {
				b[28 + 2 * i] = (byte) (int) en.getKey();
				b[29 + 2 * i++] = (byte) (int) en.getValue();
			}
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_SET_SCENE_DEV.getValue()) {
			int op = in.i(), sid = in.i(), dev = in.i(), state = in.i();
			Scene s = find(scenes, sid);
			int r;
			if (!ok || s == null) r = 2 * op + 1;
			else if (op == 0 && s.devices.containsKey(dev)) r = 6;
			else if (op != 0 && !s.devices.containsKey(dev)) r = 2 * op + 1;
			else {
				if (op == 2) s.devices.remove(dev); else s.devices.put(dev, state);
				r = 2 * op;
			}
			box(from, Gateway.CMD_ZNBOX_SET_SCENE_DEV_REP, r);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_SCENE_SEQUENCE.getValue()) {
			int idx = in.i(), sid = in.i();
			Scene s = find(scenes, sid);
			List<byte[]> recs = new ArrayList<byte[]>();
			for (int[] st : s == null ? new ArrayList<int[]>() : s.steps) {
				byte[] b = new byte[20];
				for (int j = 0; j < 4; j++) pi(b, 4 * j, st[j]);
				recs.add(b);
			}
			byte[] head = rep(z, Gateway.CMD_ZNBOX_GET_SCENE_SEQUENCE_REP.getValue(), 28);
			pi(head, 20, sid);
			paged(from, head, 16, 28, 20, recs, idx, !ok || s == null);
		} else if (cmd == Gateway.CMD_ZNBOX_SCENE_SEQUENCE.getValue()) {
			sceneSequence(in, ok, from);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_TIMING.getValue()) {
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_TIMING_REP.getValue(), 20 + 28 * tasks.size());
			pi(b, 16, ok ? tasks.size() : -1);
			for (int i = 0; ok && i < tasks.size(); i++) {
				Task t = tasks.get(i);
				int o = 20 + 28 * i;
				pi(b, o, t.id); pi(b, o + 4, t.status); pi(b, o + 8, t.hour);
				pi(b, o + 12, t.minute); pi(b, o + 16, t.second);
				b[o + 20] = t.week;
				pi(b, o + 24, t.sceneId);
			}
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_TIMING.getValue()) {
			int id = in.i(), op = in.i(), status = in.i(), h = in.i(), m = in.i(), sec = in.i();
			byte week = p[in.pos];
			in.i();
			int sid = in.i();
			Task t = find(tasks, id);
			boolean live = t != null && t.hour != -1;
			boolean done = ok && (op == 0 ? !live : live);
			if (done && op == 0) {
				tasks.remove(t);
				tasks.add(new Task(id, status, h, m, sec, week, sid));
			} else if (done && op == 1) {
				t.status = status; t.hour = h; t.minute = m; t.second = sec; t.week = week; t.sceneId = sid;
			} else if (done && op == 2) {
				t.hour = -1;
			}
			box(from, Gateway.CMD_ZNBOX_TIMING_REP, 2 * op + (done ? 0 : 1));
		} else if (cmd == Gateway.CMD_ZNBOX_GET_LINKAGE.getValue()) {
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_LINKAGE_REP.getValue(), 20 + 16 * linkages.size());
			pi(b, 16, ok ? linkages.size() : -1);
			for (int i = 0; ok && i < linkages.size(); i++) {
				Linkage l = linkages.get(i);
				pi(b, 20 + 16 * i, l.id); pi(b, 24 + 16 * i, l.devId);
				pi(b, 28 + 16 * i, l.devStatus); pi(b, 32 + 16 * i, l.sceneId);
			}
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_LINKAGE.getValue()) {
			int op = in.i(), id = in.i(), dev = in.i(), ds = in.i(), sid = in.i();
			Linkage l = find(linkages, id), same = null;
			for (Linkage x : linkages) if (x.devId == dev && x.devStatus == ds && x != l) same = x;
			int r;
			if (!ok) r = -1;
			else if (op != 2 && same != null) r = 5;
			else if (op == 0) { linkages.add(new Linkage(nextId(linkages), dev, ds, sid)); r = 0; }
			else if (l == null) r = 3;
			else if (op == 1) { l.devId = dev; l.devStatus = ds; l.sceneId = sid; r = 2; }
			else { linkages.remove(l); r = 4; }
			box(from, Gateway.CMD_ZNBOX_LINKAGE_REP, r);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK.getValue()) {
			List<Integer> ids = new ArrayList<Integer>();
			for (IrKey k : irKeys) if (k.learned) ids.add(k.id);
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue(), 20 + 4 * ids.size());
			pi(b, 16, ok ? ids.size() : -1);
			for (int i = 0; ok && i < ids.size(); i++) pi(b, 20 + 4 * i, ids.get(i));
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_IR.getValue()) {
			int remote = in.i(), idx = in.i();
			List<byte[]> recs = new ArrayList<byte[]>();
			for (IrKey k : irKeys) {
				if (remote != 0 && k.remote != remote) continue;
				byte[] b = new byte[40];
				pi(b, 0, k.id);
				ps(b, 4, k.name, 16);
				pi(b, 20, k.type);
				pi(b, 32, k.remote);
				recs.add(b);
			}
			// With no record, the remote id still sits where the first record's would (56).
			byte[] head = rep(z, Gateway.CMD_ZNBOX_GET_IR_REP.getValue(), 64);
			pi(head, 56, remote);
			paged(from, head, 16, 24, 40, recs, idx, !ok);
		} else if (cmd == Gateway.CMD_ZNBOX_IR.getValue()) {
			int op = in.i(), id = in.i();
			String n = in.s(16);
			int remote = in.i(), irType = in.i();
			IrKey k = find(irKeys, id);
			int r = op;
			if (op == 0) {
				r = ok && k != null && k.learned ? 0 : 1;
				if (r == 0) irSent.add(id);
			} else if (op == 2 && ok && learnResult != 2) {
				if (learnResult == 0) return;
				r = learnResult;
			} else if (op == 2 || op == 5) {
				if (!ok) {
					r = op == 2 ? 3 : 6;
				} else if (k == null) {
					irKeys.add(new IrKey(id, n, irType, remote, op == 2));
				} else {
					k.name = n;
					k.learned |= op == 2;
				}
			}
			box(from, Gateway.CMD_ZNBOX_IR_REP, r);
		} else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA.getValue()) {
			int remote = in.i();
			if (ok) for (IrKey k : irKeys) if (k.remote == remote) irKeys.remove(k);
			box(from, Gateway.CMD_ZNBOX_CLR_IR_DATA_REP, ok ? 0 : -1);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REMOTE.getValue()) {
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue(), 20 + 28 * remotes.size());
			pi(b, 16, ok ? remotes.size() : -1);
			for (int i = 0; ok && i < remotes.size(); i++) {
				Remote r = remotes.get(i);
				pi(b, 20 + 28 * i, r.id);
				pi(b, 24 + 28 * i, r.code);
				ps(b, 28 + 28 * i, r.name, 16);
			}
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_IR_REMOTE.getValue()) {
			int op = in.i(), id = in.i(), code = in.i();
			String n = in.s(16);
			Remote r = find(remotes, id);
			if (ok && r != null) { r.name = n; r.code = code; }
			box(from, Gateway.CMD_ZNBOX_IR_REMOTE_REP, !ok ? -1 : 2 * op + (r != null ? 0 : 1));
		} else if (cmd == Gateway.CMD_ZNBOX_SECURITY_REMOTE.getValue()) {
			if (ok) securityRemotes.add(new int[] { in.i(), in.i(), in.i() });
			box(from, Gateway.CMD_ZNBOX_SECURITY_REMOTE_REP, ok ? 0 : 1);
		} else if (cmd == Gateway.CMD_ZNBOX_GET_POWER.getValue()) {
			byte[] b = rep(z, Gateway.CMD_ZNBOX_GET_POWER_REP.getValue(), 256);
			pi(b, 16, ok ? 0 : -1);
			for (int i = 0; ok && i < 30; i++) pi(b, 116 + 4 * i, powerReadings[i]);
			pi(b, 236, ok ? powerMw : 0);
			long en = ok ? energyMwh : 0;
			pi(b, 248, (int) en);
			pi(b, 252, (int) (en >>> 32));
			send(from, b);
		} else if (cmd == Gateway.CMD_ZNBOX_NAME.getValue()) {
			String n = in.s(16);
			if (ok) name = n;
			box(from, Gateway.CMD_ZNBOX_NAME_REP, ok ? 0 : -1);
		} else if (cmd == Gateway.CMD_ZNBOX_DEF_PASSWORD.getValue()) {
			box(from, Gateway.CMD_ZNBOX_DEF_PASSWORD_REP, "1234".equals(password) ? 1 : 0);
		} else if (cmd == Gateway.CMD_ZNBOX_ROUTER.getValue()) {
			String s = in.s(32), k = in.s(64);
			int e = in.i();
			if (ok) { ssid = s; key = k; enc = e; }
			box(from, Gateway.CMD_ZNBOX_ROUTER_REP, ok ? 0 : -1);
		} else if (cmd == Gateway.CMD_ZNBOX_FW_UD.getValue()) {
			int total = in.i(), idx = in.i(), len = in.i();
			if (idx == 1) { firmware.reset(); fwReceived = 0; }
			fwTotal = total;
			if (idx == fwReceived + 1 && in.pos + len <= p.length) {
				firmware.write(p, in.pos, len);
				fwReceived = idx;
			}
			if (idx == fwAckLost) fwAckLost = 0;
			else box(from, Gateway.CMD_ZNBOX_FW_UD_REP, 0);
		}
	}

	/** Pages of a time scene's steps; when the last page is in, all pages replace the steps. */
	private void sceneSequence(In in, boolean ok, SocketAddress from) throws Exception {
		int cnt = in.i(), idx = in.i(), sid = in.i(), n = in.i();
		Scene s = find(scenes, sid);
		if (!ok || s == null || cnt < 1 || idx < 1 || idx > cnt) {
			byte[] b = rep(PackType.TP_ZNBOX.getValue(), Gateway.CMD_ZNBOX_SCENE_SEQUENCE_REP.getValue(), 28);
			pi(b, 16, -1);
			send(from, b);
			return;
		}
		int[][][] pages = seqPages.get(sid);
		if (pages == null || pages.length != cnt) seqPages.put(sid, pages = new int[cnt][][]);
		int[][] steps = new int[n][];
		for (int i = 0; i < n; i++) {
			steps[i] = new int[] { in.i(), in.i(), in.i(), in.i() };
			in.i();
		}
		pages[idx - 1] = steps;
		List<Integer> lost = new ArrayList<Integer>();
		for (int i = 0; i < cnt; i++) if (pages[i] == null) lost.add(i + 1);
		if (lost.isEmpty()) {
			s.steps.clear();
			for (int[][] pg : pages) s.steps.addAll(Arrays.asList(pg));
			seqPages.remove(sid);
		} else if (idx != cnt) {
			return;
		}
		byte[] b = rep(PackType.TP_ZNBOX.getValue(), Gateway.CMD_ZNBOX_SCENE_SEQUENCE_REP.getValue(), 28 + 4 * lost.size());
		pi(b, 16, lost.isEmpty() ? 0 : 1);
		pi(b, 20, sid);
		pi(b, 24, lost.size());
		for (int i = 0; i < lost.size(); i++) pi(b, 28 + 4 * i, lost.get(i));
		send(from, b);
	}

	/** "Add device" mode: a new sub-device joins after pairDelayMs, then DEV_ADD_OK. */
	private void pair(final SocketAddress to) {
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (GatewayStandIn.this) {
					int id = nextId(devices);
					devices.add(new Device(id, 1, newDeviceCode, "设备" + id, 1, 0));
					try {
						box(to, Gateway.CMD_ZNBOX_DEV_ADD_OK, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, pairDelayMs);
	}

}
