/*
 * Packet type codes of the device protocol, each carrying an int value that is either its
 * declaration position or an explicit number. getValue gives that number, and getByteValue turns
 * it into bytes through ByteConvert.intTobyte for writing into a packet.
 */
package com.brirolor.phone.u9.gateway.enums;

import com.brirolor.protocol.util.ByteConvert;

public enum PackType {

	/**
	 * Constants without an argument use their ordinal, 0 to 31, so insert nothing before
	 * TP_TESTROUTE.
	 */
	TP_CALL,
	TP_MAIL,
	TP_SIP,
	TP_WAP,
	TP_ALARM,
	TP_GPRS,
	TP_PING,
	TP_IPDOWN,
	TP_PICTURE,
	TP_AFFICHE,
	TP_GUARD,
	TP_GUARDCARD,
	TP_USERCARD,
	TP_DOWNMUSIC,
	TP_IMAGE,
	TP_USERREFRESH,
	/**
	 * The seventeenth constant, so its value is 16.
	 */
	TP_GETUSERIP,
	TP_VERIFYPWD,
	TP_MONITOR,
	TP_MONITOROVER,
	TP_ELECTRIC,
	TP_BURROW,
	TP_CALLUSER,
	TP_SETSYSTIME,
	TP_IDCARDDOWN,
	TP_READIP,
	TP_USERIDRECORD,
	TP_PUBLICMAIL,
	TP_MEDIA,
	TP_DOWNANSWER,
	TP_COMPARELIST,
	TP_MP3TIMECTRL,

	/**
	 * Explicit codes need not ascend and are not checked for uniqueness; a repeated number would
	 * give two constants one value.
	 */
	TP_TESTROUTE(512),
	TP_NATBURROW(513),
	TP_RTPBURROW(514),
	TP_DEVCHECK(515),
	TP_UPDATEPROC(516),
	TP_UPDATEEND(517),
	TP_GETAPPVERSION(518),
	TP_ELEVATOR(519),
	TP_UPDATEMSG(520),
	TP_GETREMOTEPWD(521),
	TP_SETREMOTEPWD(522),
	TP_SENDMACTOSRV(539),
	TP_CHANGEROOMID(540),
	TP_TRANCMDBYSRV(541),
	TP_TRANSRTP(542),
	TP_TRANSELECTRIC(543),
	TP_ZNBOX(544),
	/**
	 * The codes 528 to 536 fill the gap between 522 and 539, although they are declared after 544.
	 */
	TP_SENDSOFTVER(528),
	TP_RETUPDATEMSG(529),
	TP_BUTTONALARM(530),
	TP_LOCALDEVID(531),
	TP_ADVERTISEMENT(532),
	TP_MESSAGE(533),
	TP_CFG_SYSTEM(534),
	TP_ALARM2(535),
	TP_EXITAPPLICATION(536),
	TP_SYS_CONFIG(1280),
	TP_ROMOTECONFIG(1282),

	TP_VIDEO_CONFIG1(1536),

	TP_GETDEVADDR(2048),

	TP_RESPDEVADDR(32769),

	TP_GETCONFIGADDR(32770), 

	TP_RESCONFIGADDR(32771),

	TP_WORKREG(32772),

	TP_ONLINE(32773),

	TP_DEVCTRLCOM(32774),
	
	TP_RTPDATA(32848),
	
	TP_CALLUSER2(32849),

	TP_RETCALLUSER2(32850),
	
	TP_NONE(32851);

	private int typeValue;

	/**
	 * The ordinal is already assigned when an enum constructor body runs, so it can be read here.
	 */
	private PackType() {
		this.typeValue = this.ordinal();
	}

	private PackType(int typeValue) {
		this.typeValue = typeValue;
	}

	/**
	 * For explicit constants this is the given code, not the position: TP_TESTROUTE is the
	 * thirty-third constant, with ordinal 32, yet it returns 512.
	 */
	public int getValue() {
		return this.typeValue;
	}

	/**
	 * No range check is made; the byte layout is whatever ByteConvert.intTobyte produces.
	 */
	public byte[] getByteValue() {
		return ByteConvert.intTobyte(this.typeValue);
	}
}
