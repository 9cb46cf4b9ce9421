/*
 * Carries the text that a compiled Jasper watermark template reads through its getters when
 * OfficeService.addWatermark fills the report with this one bean. Callers build it with the
 * environment properties, which supply the CSV check URL, and then call the setters they need.
 * Fields not set stay null, except firmadoPor, which starts empty.
 */
package com.obnetor.office.beans;

import com.obnetor.office.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/** Datos de la marca de agua que leen las plantillas. */
public class WatermarkDocPLAEItem {

	/**
	 * Shared by the signer times and the notification time.
	 */
	private static final String FORMATO_FECHA = "dd/MM/yyyy HH:mm:ss";

	// "REG:" + los datos de registro ocupan 70 columnas, como la linea sin registro de OfficeTests
	private static final int COLUMNA_PAGINA = 70 - "REG:".length();

	private boolean compulsa;

	private String datosRegistro;
	private String datosNotificacion;
	private String csv;
	private String urlCheckCsv;
	private String firmadoPor = "";
	private List<String> firmantes;

	public WatermarkDocPLAEItem(Properties entorno, boolean conFirma, boolean compulsa, boolean conNotificacion, boolean conSeguimiento, int orientacion) {
		this.compulsa = compulsa;
		this.urlCheckCsv = entorno.getProperty("url.check.csv");
	}

	public void setDatosRegistro(String numero, String fecha, boolean conFirma) {
		// Pads "numero fecha" with spaces to 66 columns. For example, "E-1" plus a 19-character
		// time is 23 characters plus 43 spaces, so "REG:" + this value has "PAG: " at index 70;
		// longer data is not cut and moves it right.
		this.datosRegistro = String.format("%-" + COLUMNA_PAGINA + "sPAG: ", numero + " " + fecha);
	}

	public void setDatosRegistro(String datosRegistro) {
		this.datosRegistro = datosRegistro;
	}

	public String getDatosRegistro() {
		return datosRegistro;
	}

	public void setDatosFirma(SignatureInfo[] firmas, String csv) {
		this.csv = csv;
		// Each call replaces the list with one "name (time)" entry per signature, in array order;
		// an empty array gives an empty list.
		firmantes = new ArrayList<String>();
		for (SignatureInfo firma : firmas) {
			firmantes.add(firma.getName() + " (" + DateUtils.getDate(firma.getSigningTime(), FORMATO_FECHA) + ")");
		}
	}

	public String setDatosFirmaString(SignatureInfo[] firmas, String csv) {
		setDatosFirma(firmas, csv);
		// Duplicates stay, and an empty signature array yields an empty string.
		return String.join(", ", firmantes);
	}

	public List<String> getFirmantes() {
		return firmantes;
	}

	public String getLabelFirmadoPor() {
		return compulsa ? "Compulsado por:" : "Firmado por:";
	}

	public String getFirmadoPor() {
		return firmadoPor;
	}

	public void setFirmadoPor(String firmadoPor) {
		this.firmadoPor = firmadoPor;
	}

	public String getUrlCheckCsv() {
		return urlCheckCsv;
	}

	public void setUrlCheckCsv(String urlCheckCsv) {
		this.urlCheckCsv = urlCheckCsv;
	}

	public String getCsv() {
		return csv;
	}

	public void setDatosNotificacion(String numero, Date fecha) {
		this.datosNotificacion = numero + " " + DateUtils.getDate(fecha, FORMATO_FECHA);
	}

	public String getDatosNotificacion() {
		return datosNotificacion;
	}
}
