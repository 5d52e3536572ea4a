/*
 * The tests store stop under Rest.packetStatusKey to block every send.
 */
package jp.melviria.tracking.android.code;

/** 通信の状態（stopの間は送信しない） */
public enum PacketStatus {
	active,
	stop,
}
