/*
 * Turns each gateway request into a byte array and sends nothing itself. str and name cut strings
 * to a fixed byte width, and pack writes the common 16-byte head and appends the fields. box and
 * elec add the password and device id for the two packet families, and relay wraps a finished
 * packet for the relay server. The public methods only choose the command and the order of their
 * arguments. The only state is the static request-tag counter.
 */
package com.brirolor.phone.u9.gateway.videotalk;

import com.brirolor.phone.u9.gateway.entity.TimeSceneDevice;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.protocol.util.ByteConvert;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Builds the request packets, in the layout of the replies: 8 unused bytes, the packet type at 8,
 * then for TP_ZNBOX the command at 12, for TP_ELECTRIC the tag at 12 and the command at 16. Next
 * come the gateway password (16 GBK bytes) and the gateway's device id (24 GBK bytes), blank when
 * the caller gives none, then the other arguments in the order the method takes them: ints as 4
 * bytes (ByteConvert order), names as 16 GBK bytes. The overloads that begin with a target
 * address and port are for the relay server: a 20-byte header (type TP_TRANCMDBYSRV, or
 * TP_TRANSELECTRIC for electric packets, at 8, the target's IPv4 bytes at 12, its port at 16)
 * in front of the same packet.
 */
public class UDPProtocol {

	/**
	 * Strings are encoded as GBK before being cut to their field width, so widths count bytes, not
	 * characters.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Shared by every instance; getId's synchronization keeps two callers from receiving the same
	 * tag.
	 */
	private static int id;

	public UDPProtocol() {
	}

	/** A fresh request tag. */
	public static synchronized int getId() {
		// Pre-increment, so the first tag handed out is 1.
		return ++id;
	}

	/**
	 * Gives a zero-filled field of exactly len bytes: a null string leaves it all zero, a longer
	 * encoding is cut at len bytes and a shorter one is padded, e.g. "abc" in 16 bytes is 3 text
	 * bytes and 13 zeros.
	 */
	private static byte[] str(String s, int len) {
		byte[] b = new byte[len];
		if (s != null) {
			byte[] v = s.getBytes(GBK);
			System.arraycopy(v, 0, b, 0, Math.min(len, v.length));
		}
		return b;
	}

	/**
	 * Sixteen bytes is the width every room, device, scene, key, remote and gateway name gets.
	 */
	private static byte[] name(String s) {
		return str(s, 16);
	}

	/**
	 * Writes the 16-byte head, then each field in order: a byte[] as it is and an Integer as 4
	 * bytes; any other field type fails with a ClassCastException. With no fields, as for
	 * searchEquipment and heartbeat, the packet is just these 16 bytes.
	 */
	private static byte[] pack(int type, int word12, Object... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[8], 0, 8);
		out.write(ByteConvert.intTobyte(type), 0, 4);
		out.write(ByteConvert.intTobyte(word12), 0, 4);
		for (Object f : fields) {
			byte[] b = f instanceof byte[] ? (byte[]) f : ByteConvert.intTobyte((Integer) f);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * box and elec must put their varargs after their fixed fields, and pack takes all its fields
	 * as one array, so the two are joined here.
	 */
	private static Object[] with(Object[] head, Object... args) {
		Object[] all = new Object[head.length + args.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(args, 0, all, head.length, args.length);
		return all;
	}

	/**
	 * The resulting offsets are password at 16, device id at 32 and first argument at 56; getVer,
	 * for example, is exactly 56 bytes.
	 */
	private static byte[] box(Gateway cmd, String pwd, String devID, Object... args) {
		return pack(PackType.TP_ZNBOX.getValue(), cmd.getValue(),
				with(new Object[] { str(pwd, 16), str(devID, 24) }, args));
	}

	/**
	 * The command moves everything after it by 4: password at 20, device id at 36 and first
	 * argument at 60.
	 */
	private static byte[] elec(Elec cmd, int tag, String pwd, String devID, Object... args) {
		return pack(PackType.TP_ELECTRIC.getValue(), tag,
				with(new Object[] { cmd.getValue(), str(pwd, 16), str(devID, 24) }, args));
	}

	private static byte[] relay(String targetIP, int targetPort, byte[] packet) {
		// A null or unresolvable address leaves the four IP bytes zero, and the packet is still
		// built.
		byte[] ip = new byte[4];
		try {
			if (targetIP != null) {
				ip = InetAddress.getByName(targetIP).getAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The wrapper type is taken from the inner packet's own type at offset 8, so only electric
		// packets get TP_TRANSELECTRIC.
		PackType type = ByteConvert.getInt(packet, 8) == PackType.TP_ELECTRIC.getValue()
				? PackType.TP_TRANSELECTRIC : PackType.TP_TRANCMDBYSRV;
		// getInt and intTobyte use the same byte order, so the address bytes land at 12 unchanged
		// and the header is 20 bytes.
		byte[] head = pack(type.getValue(), ByteConvert.getInt(ip, 0), targetPort);
		byte[] all = new byte[head.length + packet.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(packet, 0, all, head.length, packet.length);
		return all;
	}

	public byte[] searchEquipment() {
		return pack(PackType.TP_DEVCHECK.getValue(), 0);
	}

	public byte[] heartbeat() {
		return pack(PackType.TP_PING.getValue(), 0);
	}

	public byte[] queryTerminal(String devID) {
		// There is no password here: the device id follows the head directly, 40 bytes in all.
		return pack(PackType.TP_GETUSERIP.getValue(), 0, str(devID, 24));
	}

	public byte[] getVer(String devID) {
		return box(Gateway.CMD_ZNBOX_GET_VER, null, devID);
	}

	public byte[] getVer(String targetIP, int targetPort, String devID) {
		return relay(targetIP, targetPort, getVer(devID));
	}

	public byte[] getDeviceList(String pwd, int packetIdx, String devID, int tag) {
		return elec(Elec.ELEC_GETDEVICE, tag, pwd, devID, packetIdx);
	}

	public byte[] getDeviceList(String targetIP, int targetPort, String pwd, int packetIdx,
			String devID, int tag) {
		return relay(targetIP, targetPort, getDeviceList(pwd, packetIdx, devID, tag));
	}

	/**
	 * No device id is given, so its 24 bytes stay zero.
	 */
	public byte[] getSceneList(String pwd, int packetIdx, int tag) {
		return elec(Elec.ELEC_GETSCENCE, tag, pwd, null, packetIdx);
	}

	public byte[] getSceneList(String targetIP, int targetPort, String pwd, int packetIdx, int tag) {
		return relay(targetIP, targetPort, getSceneList(pwd, packetIdx, tag));
	}

	public byte[] openScene(String pwd, int sceneId, int tag) {
		return elec(Elec.ELEC_ACTIVESCENCE, tag, pwd, null, sceneId);
	}

	public byte[] openScene(String targetIP, int targetPort, String pwd, int sceneId, int tag) {
		return relay(targetIP, targetPort, openScene(pwd, sceneId, tag));
	}

	/**
	 * The device number goes at 60, the unit at 64 and the status at 68; the relay form adds 20 to
	 * each.
	 */
	public byte[] ctlDevice(String pwd, int devId, int devUnit, String devID, int status, int tag) {
		return elec(Elec.ELEC_CTRLDEVICE, tag, pwd, devID, devId, devUnit, status);
	}

	public byte[] ctlDevice(String targetIP, int targetPort, String pwd, int devId, int devUnit,
			String devID, int status, int tag) {
		return relay(targetIP, targetPort, ctlDevice(pwd, devId, devUnit, devID, status, tag));
	}

	public byte[] roomSettings(String pwd, String roomName, int roomId, int operate, String devID) {
		// The room name goes at 56, the room id at 72 and the operation at 76.
		return box(Gateway.CMD_ZNBOX_ROOM_SET, pwd, devID, name(roomName), roomId, operate);
	}

	public byte[] deviceSettings(String pwd, int operate, String devName, int roomId, String devID,
			int devId, int devUnit, int devCode) {
		return box(Gateway.CMD_ZNBOX_DEV_SET, pwd, devID, operate, name(devName), roomId, devId,
				devUnit, devCode);
	}

	public byte[] getalarm(String devID, String pwd) {
		return box(Gateway.CMD_ZNBOX_GET_ALARM_TIME, pwd, devID);
	}

	public byte[] setalarm(String devID, String pwd, int devId, int intoDly, int alarmDly,
			int touchScene) {
		return box(Gateway.CMD_ZNBOX_SET_ALARM_TIME, pwd, devID, devId, intoDly, alarmDly, touchScene);
	}

	public byte[] alterScene(String pwd, int operate, int sceneId, String sceneName, String devID) {
		return box(Gateway.CMD_ZNBOX_SCENE_SET, pwd, devID, operate, sceneId, name(sceneName));
	}

	public byte[] getSceneDevice(String pwd, int sceneId, String devID) {
		return box(Gateway.CMD_ZNBOX_GET_SCENE_DEV, pwd, devID, sceneId);
	}

	public byte[] SettingSceneEquipment(String pwd, String devID, int operate, int sceneId,
			int deviceId, int state) {
		return box(Gateway.CMD_ZNBOX_SET_SCENE_DEV, pwd, devID, operate, sceneId, deviceId, state);
	}

	public byte[] getTimeScene(String devID, String pwd, int packetIdx, int sceneId) {
		return box(Gateway.CMD_ZNBOX_GET_SCENE_SEQUENCE, pwd, devID, packetIdx, sceneId);
	}

	/** Each step takes 20 bytes: device id, remote id, status, time and 4 unused bytes. */
	public byte[] setTimeScene(String pwd, int packetCnt, int packetIdx, int sceneId, int count,
			List<TimeSceneDevice> list) {
		// Each TimeSceneDevice takes one 20-byte step; the second step (i = 1), for example, holds
		// its device id at 20, remote id at 24, status at 28 and time at 32, and bytes 36 to 39
		// stay zero.
		byte[] steps = new byte[list.size() * 20];
		for (int i = 0; i < list.size(); i++) {
			TimeSceneDevice d = list.get(i);
			int[] v = { d.getDeviceID(), d.getRemoteID(), d.getStatus(), d.getTime() };
			for (int j = 0; j < 4; j++) {
				System.arraycopy(ByteConvert.intTobyte(v[j]), 0, steps, i * 20 + j * 4, 4);
			}
		}
		// The steps start at 72, after count at 68. With an empty list the steps array is empty
		// and the packet equals setEmptyTimeScene's. count is written as given and is not checked
		// against the list.
		return box(Gateway.CMD_ZNBOX_SCENE_SEQUENCE, pwd, null, packetCnt, packetIdx, sceneId, count,
				steps);
	}

	public byte[] setEmptyTimeScene(String pwd, int packetCnt, int packetIdx, int sceneId, int count) {
		return box(Gateway.CMD_ZNBOX_SCENE_SEQUENCE, pwd, null, packetCnt, packetIdx, sceneId, count);
	}

	public byte[] getTask(String pwd, String devID) {
		return box(Gateway.CMD_ZNBOX_GET_TIMING, pwd, devID);
	}

	public byte[] taskSetting(String pwd, int taskId, int operate, int taskStatus, int hour,
			int minute, int second, byte[] cyclic, int sceneId, String devID) {
		// cyclic must not be null. Its first four bytes are kept: a shorter array is padded with
		// zeros and a longer one is cut.
		byte[] week = new byte[4];
		System.arraycopy(cyclic, 0, week, 0, Math.min(4, cyclic.length));
		return box(Gateway.CMD_ZNBOX_TIMING, pwd, devID, taskId, operate, taskStatus, hour, minute,
				second, week, sceneId);
	}

	public byte[] getEquipmentGanged(String pwd, String devID) {
		return box(Gateway.CMD_ZNBOX_GET_LINKAGE, pwd, devID);
	}

	public byte[] setEquipmentGanged(String pwd, String devID, int operate, int linkageId, int devId,
			int devStatus, int sceneId) {
		return box(Gateway.CMD_ZNBOX_LINKAGE, pwd, devID, operate, linkageId, devId, devStatus,
				sceneId);
	}

	public byte[] getir(String devID, String pwd) {
		return box(Gateway.CMD_ZNBOX_GET_IR_OK, pwd, devID);
	}

	public byte[] getir(String targetIP, int targetPort, String devID, String pwd) {
		return relay(targetIP, targetPort, getir(devID, pwd));
	}

	/** Key records of every remote (remote id 0). */
	public byte[] getKeyInformation(String pwd, int packetIdx, String devID) {
		return getKeyInformationByRemoteID(pwd, 0, packetIdx, devID);
	}

	public byte[] getKeyInformationByRemoteID(String pwd, int remoteId, int packetIdx, String devID) {
		return box(Gateway.CMD_ZNBOX_GET_IR, pwd, devID, remoteId, packetIdx);
	}

	public byte[] getKeyInformationByRemoteID(String targetIP, int targetPort, String pwd,
			int remoteId, int packetIdx, String devID) {
		return relay(targetIP, targetPort, getKeyInformationByRemoteID(pwd, remoteId, packetIdx, devID));
	}

	public byte[] setInfrared(String pwd, int operate, int irId, String irName, int remoteId,
			String devID, int irType) {
		return box(Gateway.CMD_ZNBOX_IR, pwd, devID, operate, irId, name(irName), remoteId, irType);
	}

	public byte[] setInfrared(String targetIP, int targetPort, String pwd, int operate, int irId,
			String irName, int remoteId, String devID, int irType) {
		return relay(targetIP, targetPort, setInfrared(pwd, operate, irId, irName, remoteId, devID, irType));
	}

	public byte[] clearnInfraredBtn(String devID, String pwd, int remoteId) {
		return box(Gateway.CMD_ZNBOX_CLR_IR_DATA, pwd, devID, remoteId);
	}

	public byte[] irGetControl(String pwd, String devID, int n) {
		return box(Gateway.CMD_ZNBOX_GET_IR_REMOTE, pwd, devID, n);
	}

	public byte[] irGetControl(String targetIP, int targetPort, String pwd, String devID, int n) {
		return relay(targetIP, targetPort, irGetControl(pwd, devID, n));
	}

	public byte[] irControlSettings(String pwd, int operate, int remoteId, int remoteType,
			String remoteName, String devID) {
		return box(Gateway.CMD_ZNBOX_IR_REMOTE, pwd, devID, operate, remoteId, remoteType,
				name(remoteName));
	}

	public byte[] getSecurityRemote(String pwd, String devID, int a, int b, int c) {
		return box(Gateway.CMD_ZNBOX_SECURITY_REMOTE, pwd, devID, a, b, c);
	}

	public byte[] getElectricity(String devID, String pwd) {
		return box(Gateway.CMD_ZNBOX_GET_POWER, pwd, devID);
	}

	public byte[] alterGName(String pwd, String gatewayName, String devID) {
		return box(Gateway.CMD_ZNBOX_NAME, pwd, devID, name(gatewayName));
	}

	/** Type TP_ROMOTECONFIG, answered by TP_ROMOTECONFIG with the result at 20. */
	public byte[] alterPassword(String oldPwd, String newPwd, String devID, int port) {
		// Not a box packet: the old password goes at 16, the device id at 32, the new password at
		// 56 and the port at 72, for 76 bytes.
		return pack(PackType.TP_ROMOTECONFIG.getValue(), 0, str(oldPwd, 16), str(devID, 24),
				str(newPwd, 16), port);
	}

	public byte[] passwordReminder() {
		return box(Gateway.CMD_ZNBOX_DEF_PASSWORD, null, null);
	}

	/** The network name takes 32 bytes, the key 64. */
	public byte[] getSSID(String pwd, String ssid, String key, int enc) {
		// The network name goes at 56, the key at 88 and the encryption value at 152.
		return box(Gateway.CMD_ZNBOX_ROUTER, pwd, null, str(ssid, 32), str(key, 64), enc);
	}

	public byte[] setFWUpdate(int total, int idx, int len, byte[] chunk) {
		// len is written as given and not checked against chunk.length; the chunk starts at 68.
		return box(Gateway.CMD_ZNBOX_FW_UD, null, null, total, idx, len, chunk);
	}
}
