/*
 * Holds PDF bytes with an orientation flag that scalePdf sets to 1 for landscape and 0 otherwise;
 * the array is kept as passed, not copied.
 */
package com.obnetor.office.beans;

public class PdfDocumentBean {

	private byte[] data;
	private int orientation;

	public PdfDocumentBean(byte[] data, int orientation) {
		this.data = data;
		this.orientation = orientation;
	}

	public byte[] getData() {
		return data;
	}

	public int getOrientation() {
		return orientation;
	}
}
