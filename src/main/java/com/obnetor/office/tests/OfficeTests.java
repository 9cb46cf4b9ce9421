/*
 * Loads a PDF from the documentos folder, shrinks it through OfficeService.scalePdf, fills a
 * report template with registry, signature and notification data to build a watermark, overlays
 * that watermark on the document and writes the result to a timestamped file. Control runs
 * straight through main, and the scaled bytes and page orientation returned by scalePdf feed both
 * addWatermark and applyWatermark, so scaling has to come first. The flags pick the template:
 * signing overrides registry, and notification applies only when neither is set. Three helpers
 * read streams fully and split file names.
 */
package com.obnetor.office.tests;

import com.obnetor.office.beans.PdfDocumentBean;
import com.obnetor.office.beans.SignatureInfo;
import com.obnetor.office.beans.WatermarkDocPLAEItem;
import com.obnetor.office.exceptions.OfficeServiceException;
import com.obnetor.office.implementations.OfficeService;
import com.obnetor.office.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class OfficeTests {

	private static final Float  MARCA_AGUA_FIRMA_REGISTRO_OFFSET   = 0.0f;

	private static final String PLANTILLA_FIRMA_REGISTRO = "reportFirmaRegistro.jasper";
	private static final String PLANTILLA_REGISTRO 		 = "reportRegistro.jasper";
	private static final String PLANTILLA_NOTIFICACION 	 = "reportNotificacion.jasper";

	public static void main(String[] args) throws Exception{
	
		OfficeService officeSrv = new OfficeService("office.properties");

		float factorEscala = 0.95f;
		boolean invertirMarcaAgua = false;
		boolean conFirma = true;
		boolean compulsa = false;

		String csv = "3ce249107e53ef99db26a1fa9ed758486e9b4473";

		SignatureInfo si1 = new SignatureInfo();
		si1.setName("director - 00000000T");
		si1.setSigningTime(new Date());

		SignatureInfo[] firmas = new SignatureInfo[]{si1};

		boolean conRegistro = true;
		String numeroRegistro = "E-GEN-2018/000001";
		String fechaRegistro = "01/01/2018 12:00:00";

		boolean conNotificacion = false;
		boolean conSeguimiento = false;
		String numNotificacion = null;
		Date fechaNotificacion = null;

		String nombreDocumento = "segundo_tramo_del_muelle_polivalente_del_pto_gr_acta_replanteo_previo.pdf";

		byte[] documento = null;

		// Any other IOException from reading propagates through main's throws clause without this
		// message.
		try (InputStream is = new DataInputStream(new FileInputStream("documentos/" + nombreDocumento))) {
			documento = readInputStream(is);
		} catch (FileNotFoundException e1) {
			System.out.println("Error al recuperar el documento");
			throw e1;
		}

		// The 0 is replaced by the orientation that scalePdf reports, and that value then goes to
		// both watermark calls.
		int orientacion = 0;
		try {
			PdfDocumentBean pdf = officeSrv.scalePdf(documento, factorEscala, MARCA_AGUA_FIRMA_REGISTRO_OFFSET, invertirMarcaAgua);
			documento = pdf.getData();
			orientacion = pdf.getOrientation();
		} catch (OfficeServiceException e) {
			System.out.println("Error al escalar documento");
			throw e;
		}
		System.out.println("Aplicada la reduccion del documento ...");


		WatermarkDocPLAEItem watermarkDocItem = new WatermarkDocPLAEItem(officeSrv.getEntorno(), conFirma, compulsa, conNotificacion, conSeguimiento, orientacion);

		String pathPlantillaMarcaAgua = null;
		if (conRegistro){
			pathPlantillaMarcaAgua = PLANTILLA_REGISTRO;
			watermarkDocItem.setDatosRegistro(numeroRegistro, fechaRegistro, conFirma);
			// Reads back the registry text built by the previous call and prefixes it with "REG:",
			// so it has to run after that call.
			watermarkDocItem.setDatosRegistro("REG:" + watermarkDocItem.getDatosRegistro());
		}else {
			// Sin registro solo se muestra la pagina
			watermarkDocItem.setDatosRegistro("                                                                      PAG: ");
		}

		if (conFirma){
			// With conRegistro and conFirma both true, as here, this replaces the registry
			// template chosen above.
			pathPlantillaMarcaAgua = PLANTILLA_FIRMA_REGISTRO;
			watermarkDocItem.setDatosFirma(firmas, csv);
			// The signer text is appended only when setDatosFirma produced at least one signer.
			if (watermarkDocItem.getFirmantes() != null && !watermarkDocItem.getFirmantes().isEmpty()){
				String firmantesStr = watermarkDocItem.setDatosFirmaString(firmas, csv);
				watermarkDocItem.setFirmadoPor(watermarkDocItem.getLabelFirmadoPor() + watermarkDocItem.getFirmadoPor() + " " + firmantesStr);
			}
		}

		// Appends the csv as a query parameter, giving the base check URL followed by "?csv=" and
		// the csv value.
		watermarkDocItem.setUrlCheckCsv(watermarkDocItem.getUrlCheckCsv() + "?" + "csv=" + watermarkDocItem.getCsv());

		if (conNotificacion){
			//		Tiene preferencia la Firma o el Registro sobre la Notificacion
			if (!conFirma && !conRegistro) {
				pathPlantillaMarcaAgua = PLANTILLA_NOTIFICACION;
			}

			watermarkDocItem.setDatosNotificacion(numNotificacion, fechaNotificacion);
		}


		byte[] plantillaMarcaAgua = null;
		byte[] marcaAgua = null;
		try {
			// If no flag chose a template, the path is still null here and becomes
			// "plantillas/null", so the open below throws FileNotFoundException.
			pathPlantillaMarcaAgua = "plantillas/" + pathPlantillaMarcaAgua;
			try (InputStream is = new DataInputStream(new FileInputStream(pathPlantillaMarcaAgua))) {
				plantillaMarcaAgua = readInputStream(is);
			}
		} catch (FileNotFoundException e1) {
			System.out.println("Error al recuperar la plantilla para la marca de agua");
			throw e1;
		}
		try {
			// For "plantillas/reportFirmaRegistro.jasper", getExtension returns "jasper".
			marcaAgua = officeSrv.addWatermark (plantillaMarcaAgua, getExtension(pathPlantillaMarcaAgua), watermarkDocItem, orientacion);
		} catch (OfficeServiceException e) {
			System.out.println("Error al generar la marca de agua");
			throw e;
		}
		System.out.println("[SRV-GD] Generada la marca de agua ...");

		try {
			// If addWatermark returns null, the file written below holds only the scaled document.
			if (marcaAgua != null) {
				documento = officeSrv.applyWatermark(documento, marcaAgua, true, orientacion);
			}
		} catch (OfficeServiceException e) {
			System.out.println("Error al aplicar la marca de agua al documento");
			throw e;
		}
		System.out.println("[SRV-GD] Aplicada la marca de agua al documento");

		try {
			// The name is the input name without its extension, a dash and the time in
			// ddMMyyyyHHmmss form. If the obtenerVisualizacion folder is missing, createNewFile
			// throws an IOException, which is caught and printed.
			File outFile = new File("documentos/obtenerVisualizacion/" + getNameWithoutExt(nombreDocumento) + "-" + DateUtils.getDate(new Date(), "ddMMyyyyHHmmss") + ".pdf");

			if(!outFile.exists()){
				outFile.createNewFile();
			}

			FileOutputStream rutaSalida = new FileOutputStream(outFile);
			rutaSalida.write(documento);
			rutaSalida.close();
			System.out.println("      - Contenido: Fichero creado correctamente");
		} catch(IOException io){
			System.out.println("      - Contenido: Error al crear fichero");
		}
	}


    /**
     * Copies the stream one byte at a time until read returns -1. It does not close the stream:
     * the callers' try-with-resources do that. On failure it prints the stack trace and rethrows.
     */
    private static byte[] readInputStream(InputStream inputStream)throws IOException {

        byte[] data = null;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int nextByte = inputStream.read();
            while (nextByte != -1) {
                outputStream.write(nextByte);
                nextByte = inputStream.read();
            }

            data = outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return data;
    }

	/**
	 * Returns the text after the last dot, or null if there is no dot. For example, "a.b.jasper"
	 * gives "jasper" and "name." gives an empty string.
	 */
	private static String getExtension(String documentName){
		String ext = null;
		int indexExt = documentName.lastIndexOf(".");

		if (indexExt != -1){
			ext = documentName.substring(indexExt + 1, documentName.length());
		}
		return ext;
	}

	/**
	 * Splitting on a literal dot drops trailing empty pieces, so "name." and names with no dot
	 * come back unchanged and null stays null. Otherwise the name is cut at the first occurrence
	 * of a dot followed by the last piece: "x.tar.gz" gives "x.tar", while "a.pdf.pdf" gives "a".
	 */
	private static String getNameWithoutExt(String documentName){
		String docNameSinExt = null;

		if (documentName != null){

			String[] strings = documentName.split("\\.");
			int index = 0;

			if (strings.length > 1){
				index = documentName.indexOf("." + strings[strings.length-1]);
				docNameSinExt = documentName.substring(0, index);
			} else {
				docNameSinExt = documentName;
			}
		}
		return docNameSinExt;
	}

}
