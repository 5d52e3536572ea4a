package jp.melviria.tracking.android.entity;

/**
 * Five independent string slots, each null until its setter runs. Setters store the value as
 * given, without checks, and nothing here relates one slot to another.
 */
public class DeviceID {

	/** id1  **/
	private String id1 = null;

	/** id2  **/
	private String id2 = null;

	/** id3  **/
	private String id3 = null;

	/** id4  **/
	private String id4 = null;

	/** id5  **/
	private String id5 = null;

	/**
	 * id1を取得します。
	 * @return id1
	 */
	public final String getId1() {
		return id1;
	}

	/**
	 * id1を設定します。
	 * @param id1 id1
	 */
	public final void setId1(String id1) {
		this.id1 = id1;
	}

	/**
	 * id2を取得します。
	 * @return id2
	 */
	public final String getId2() {
		return id2;
	}

	/**
	 * id2を設定します。
	 * @param id2 id2
	 */
	public final void setId2(String id2) {
		this.id2 = id2;
	}

	/**
	 * id3を取得します。
	 * @return id3
	 */
	public final String getId3() {
		return id3;
	}

	/**
	 * id3を設定します。
	 * @param id3 id3
	 */
	public final void setId3(String id3) {
		this.id3 = id3;
	}

	/**
	 * id4を取得します。
	 * @return id4
	 */
	public final String getId4() {
		return id4;
	}

	/**
	 * id4を設定します。
	 * @param id4 id4
	 */
	public final void setId4(String id4) {
		this.id4 = id4;
	}

	/**
	 * id5を取得します。
	 * @return id5
	 */
	public final String getId5() {
		return id5;
	}

	/**
	 * id5を設定します。
	 * @param id5 id5
	 */
	public final void setId5(String id5) {
		this.id5 = id5;
	}

}
