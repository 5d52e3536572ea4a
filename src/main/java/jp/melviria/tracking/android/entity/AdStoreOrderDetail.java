/*
 * Keeps order lines in insertion order and adds them in three ways. It sums their stored subtotals
 * and writes them as brace-wrapped, comma-separated groups, the same layout
 * OrderFunction.parseDetail splits back into lines. getOrderLines returns the live list, so
 * changes through it show up in encode, getTotal and getLineCount.
 */
package jp.melviria.tracking.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdStoreOrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AdStoreOrderLine> orderLines = null;

	public AdStoreOrderDetail() {
		orderLines = new ArrayList<AdStoreOrderLine>();
	}

	/**
	 * Lines are joined with no separator and nothing is escaped, so one line A1, Tea, 2.5, 2, 5.0
	 * becomes {A1,Tea,2.5,2,5.0}. Names must hold no comma or closing brace to split back into the
	 * same fields, and an empty list gives an empty string.
	 */
	public final String encode() {
		StringBuilder sb = new StringBuilder();
		for (AdStoreOrderLine line : orderLines) {
			sb.append(
					"{"
							+ line.getItemCode()
							+ "," + line.getItemName()
							+ "," + String.valueOf(line.getUnitPrice())
							+ "," + String.valueOf(line.getQuantity())
							+ "," + String.valueOf(line.getSubtotal())
							+ "}"
			);
		}

		return sb.toString();
    }

	public final AdStoreOrderLine getLine(int index) {
		return orderLines.get(index);
	}

	/**
	 * Subtotal is quantity times unitPrice, so 3 at 1.5 gives 4.5.
	 */
	public final void addLine(String itemCode, String itemName, double unitPrice, int quantity) {
		addLine(itemCode, itemName, unitPrice, quantity, quantity * unitPrice);
	}

	public final void addLine(String itemCode, String itemName, double unitPrice, int quantity, double subtotal) {
		AdStoreOrderLine line = new AdStoreOrderLine(itemCode, itemName, unitPrice, quantity, subtotal);
		orderLines.add(line);
	}

	public final void addLine(AdStoreOrderLine orderLine) {
		orderLines.add(orderLine);
	}

	public final List<AdStoreOrderLine> getOrderLines() {
		return orderLines;
	}

	public final int getLineCount() {
		return orderLines.size();
	}

	/**
	 * Adds stored subtotals rather than recomputing price times quantity, so an explicit subtotal
	 * counts as given; an empty list totals 0.
	 */
	public final double getTotal() {
		double total = 0;
		for (AdStoreOrderLine line : orderLines) {
			total += line.getSubtotal();
		}
		return total;
	}

	@Override
	public final String toString() {
		return "AdstoreOrderDetail ["
				+ "orderLineList=" + orderLines
				+ "]";
	}



}
