package jp.melviria.tracking.android.utils;

/** Cryptoが利用するアルゴリズム（名前はJCAのアルゴリズム名） */
public enum Crypto$Algorithm {
	MD5,
	SHA,
	AES,
}
