/*
 * Checks OfficeService end to end on real PDFs. The tests cover the output written by
 * OfficeTests.main, the scaling and page-count geometry as raw content-stream operators, and the
 * values templates read from WatermarkDocPLAEItem. They also check that unreadable input is
 * wrapped in OfficeServiceException. Templates and office.properties are read from the working
 * directory and the classpath.
 */
package com.obnetor.office;

import static org.junit.Assert.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obnetor.office.beans.PdfDocumentBean;
import com.obnetor.office.beans.SignatureInfo;
import com.obnetor.office.beans.WatermarkDocPLAEItem;
import com.obnetor.office.exceptions.OfficeServiceException;
import com.obnetor.office.implementations.OfficeService;
import com.obnetor.office.tests.OfficeTests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class OfficeServiceTest {

	/**
	 * Extracted text of one 1-based page, as a reader would see it.
	 */
	private static String texto(byte[] pdf, int pagina) throws Exception {
		return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(pagina);
	}

	/**
	 * Raw page-1 content stream in the default charset, so assertions can match operators such as
	 * cm and Tm literally.
	 */
	private static String contenido(byte[] pdf) throws Exception {
		return new String(new PdfReader(pdf).getPageContent(1));
	}

	@Test
	public void elProgramaSellaCadaPaginaConSuNumero() throws Exception {
		// The directory must exist, since list() returns null otherwise; the new file is found by
		// comparing listings taken before and after the run.
		File salida = new File("documentos/obtenerVisualizacion");
		List<String> antes = Arrays.asList(salida.list());
		OfficeTests.main(new String[0]);
		List<String> nuevos = new ArrayList<String>(Arrays.asList(salida.list()));
		nuevos.removeAll(antes);
		assertTrue(nuevos.get(0).matches("segundo_tramo_del_muelle_polivalente_del_pto_gr_acta_replanteo_previo-\\d{14}\\.pdf"));
		byte[] pdf = Files.readAllBytes(new File(salida, nuevos.get(0)).toPath());
		// Each of the two pages must carry the same watermark text plus its own n/2 count.
		for (int i = 1; i <= 2; i++) {
			String texto = texto(pdf, i);
			assertTrue(texto, texto.contains("REG:E-GEN-2018/000001 01/01/2018 12:00:00 ") && texto.contains("Firmado por: director - 00000000T (")
					&& texto.contains("verificarCSV?csv=3ce249107e53ef99db26a1fa9ed758486e9b4473") && texto.contains(i + "/2"));
		}
	}

	@Test
	public void unDocumentoApaisadoSeEscalaYSePagina() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(new Rectangle(842, 595));
		PdfWriter.getInstance(document, out);
		document.open();
		document.add(new Paragraph("apaisado"));
		document.close();
		OfficeService srv = new OfficeService("office.properties");
		PdfDocumentBean escalado = srv.scalePdf(out.toByteArray(), 0.95f, 0f, false);
		// Landscape input gives orientation 1 and keeps the 842-point width; below, x = 842*0.05 =
		// 42.1 and y = 595*0.05/2 = 14.875, written as 14.88.
		assertEquals(1, escalado.getOrientation());
		assertEquals(842f, new PdfReader(escalado.getData()).getPageSize(1).getWidth(), 0.01f);
		// Reducido y movido a la derecha; con invertir queda a la izquierda, mas el offset
		assertTrue(contenido(escalado.getData()).contains("0.95 0 0 0.95 42.1 14.88 cm"));
		// With invertir the right shift drops out, so x is just the offset 5 while y stays 14.88.
		assertTrue(contenido(srv.scalePdf(out.toByteArray(), 0.95f, 5f, true).getData()).contains("0.95 0 0 0.95 5 14.88 cm"));

		WatermarkDocPLAEItem item = new WatermarkDocPLAEItem(srv.getEntorno(), false, false, false, false, 1);
		item.setDatosRegistro("E-1", "02/02/2020 10:00:00", false);
		byte[] marcaAgua = srv.addWatermark(Files.readAllBytes(new File("plantillas/reportRegistro.jasper").toPath()), "jasper", item, 1);
		// The orientation swap makes the watermark 842 wide and 595 high, so applyWatermark places
		// the count at y = 595 - 300 = 295.
		assertEquals(842f, new PdfReader(marcaAgua).getPageSize(1).getWidth(), 0.01f);
		// "n/N" tras el "PAG: " de la marca apaisada, a 300 puntos de su borde superior
		assertTrue(contenido(srv.applyWatermark(escalado.getData(), marcaAgua, true, 1)).contains("0 1 -1 0 6.57 295 Tm\n(1/1)Tj"));
	}

	@Test
	public void datosDeLaMarcaDeAgua() throws Exception {
		WatermarkDocPLAEItem item = new WatermarkDocPLAEItem(new Properties(), true, true, false, false, 0);
		item.setDatosRegistro("E-1", "01/01/2018 12:00:00", true);
		// After "REG:" the 66-column padding puts the page marker at index 70.
		assertEquals(70, ("REG:" + item.getDatosRegistro()).indexOf("PAG: "));
		// compulsa is true, so the label uses the compulsa form.
		assertEquals("Compulsado por:", item.getLabelFirmadoPor());
		SignatureInfo firma = new SignatureInfo();
		firma.setName("a");
		firma.setSigningTime(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/02/2020 10:00"));
		// The same signature twice yields two entries, joined by a comma and a space.
		assertEquals("a (01/02/2020 10:00:00), a (01/02/2020 10:00:00)", item.setDatosFirmaString(new SignatureInfo[]{firma, firma}, "abc"));
		item.setDatosNotificacion("N-7", firma.getSigningTime());
		byte[] plantilla = Files.readAllBytes(new File("plantillas/reportNotificacion.jasper").toPath());
		OfficeService srv = new OfficeService("office.properties");
		// The notification template shows the number, a space, then the time formatted as
		// dd/MM/yyyy HH:mm:ss.
		assertTrue(texto(srv.addWatermark(plantilla, "jasper", item, 0), 1).contains("N-7 01/02/2020 10:00:00"));
		assertNull(srv.addWatermark(plantilla, "docx", item, 0));
	}

	@Test
	public void loQueNoSePuedeLeerDaOfficeServiceException() throws Exception {
		assertThrows(OfficeServiceException.class, () -> new OfficeService("no_existe.properties"));
		OfficeService srv = new OfficeService("office.properties");
		byte[] basura = "no es un pdf".getBytes();
		assertThrows(OfficeServiceException.class, () -> srv.scalePdf(basura, 0.95f, 0f, false));
		// Loading the garbage template fails before the null item is used.
		assertThrows(OfficeServiceException.class, () -> srv.addWatermark(basura, "jasper", null, 0));
		assertThrows(OfficeServiceException.class, () -> srv.applyWatermark(basura, basura, true, 0));
	}
}
