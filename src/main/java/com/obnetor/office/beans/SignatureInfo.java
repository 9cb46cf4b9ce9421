/*
 * Mutable name and signing-time pair; WatermarkDocPLAEItem.setDatosFirma turns each one into a
 * "name (dd/MM/yyyy HH:mm:ss)" signer entry.
 */
package com.obnetor.office.beans;

import java.util.Date;

public class SignatureInfo {

	private String name;
	private Date signingTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}
}
