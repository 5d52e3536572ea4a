package jp.melviria.tracking.android.entity;

/**
 * The subtotal is stored, not derived. setUnitPrice and setQuantity leave it unchanged, so callers
 * must also call setSubtotal to keep totals in line.
 */
public class AdStoreOrderLine {

	private String itemCode = null;

	private String itemName = null;

	private double unitPrice = 0;

	private int quantity = 0;

	private double subtotal = 0;

	/**
	 * Leaves code and name null, which encode prints as "null".
	 */
	public AdStoreOrderLine() {};

	public AdStoreOrderLine(
			String itemCode,
			String itemName,
			double unitPrice,
			int quantity,
			double subtotal) {
		super();
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.unitPrice = unitPrice;
		this.quantity = quantity;
		this.subtotal = subtotal;
	}

	/**
	 * @return the itemCode
	 */
	public final String getItemCode() {
		return itemCode;
	}

	/**
	 * @param unitPrice セットする unitPrice
	 */
	public final void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * @param quantity セットする quantity
	 */
	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * @param itemCode セットする itemCode
	 */
	public final void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	/**
	 * @return the itemName
	 */
	public final String getItemName() {
		return itemName;
	}

	/**
	 * @param subtotal セットする subtotal
	 */
	public final void setSubtotal(double subtotal) {
		// Any value is accepted, including one that differs from unitPrice times quantity.
		this.subtotal = subtotal;
	}

	/**
	 * @param itemName セットする itemName
	 */
	public final void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * @return the unitPrice
	 */
	public final double getUnitPrice() {
		return unitPrice;
	}

	/**
	 * @return the quantity
	 */
	public final int getQuantity() {
		return quantity;
	}

	/**
	 * @return the subtotal
	 */
	public final double getSubtotal() {
		return subtotal;
	}

	@Override
	public final String toString() {
		return "AdstoreOrderLine ["
				+ "itemCode=" + itemCode
				+ ", itemName=" + itemName
				+ ", quantity=" + quantity
				+ ", subtotal=" + subtotal
				+ ", unitPrice=" + unitPrice
				+ "]";
	}

}
