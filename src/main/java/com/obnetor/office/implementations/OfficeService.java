/*
 * Produces stamped PDFs in three steps, chained as the tests do. scalePdf shrinks every page of a
 * document to leave room, and addWatermark fills a compiled Jasper template with one
 * WatermarkDocPLAEItem and exports it to PDF. applyWatermark then draws page 1 of that PDF over
 * every document page, optionally adding an n/N count. The constructor loads the environment
 * properties that getEntorno shares with items, and failures come back as OfficeServiceException.
 */
package com.obnetor.office.implementations;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.obnetor.office.beans.PdfDocumentBean;
import com.obnetor.office.beans.WatermarkDocPLAEItem;
import com.obnetor.office.exceptions.OfficeServiceException;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

public class OfficeService {

	// Linea de registro de las plantillas: Courier de 6 puntos girada para leerse hacia arriba;
	// "PAG: " termina PAGINA_DESDE_ARRIBA puntos por debajo del borde superior de la pagina.
	private static final float TAMANO_FUENTE = 6f;
	private static final float PAGINA_X = 6.57f;
	private static final float PAGINA_DESDE_ARRIBA = 300f;

	private Properties entorno = new Properties();

	public OfficeService(String fichero) throws OfficeServiceException {
		// Resolved on the classpath; a missing resource and read errors both become
		// OfficeServiceException, and the stream is closed either way.
		try (InputStream is = OfficeService.class.getClassLoader().getResourceAsStream(fichero)) {
			if (is == null) {
				throw new IOException("No existe " + fichero);
			}
			entorno.load(is);
		} catch (IOException e) {
			throw new OfficeServiceException("Error al leer la configuracion " + fichero, e);
		}
	}

	public Properties getEntorno() {
		return entorno;
	}

	public PdfDocumentBean scalePdf(byte[] pdf, float factor, Float offset, boolean invertir) throws OfficeServiceException {
		try {
			PdfReader reader = new PdfReader(pdf);
			// Page 1 sets the initial output size and the returned orientation; a square page
			// counts as 0.
			Rectangle primera = reader.getPageSize(1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Document document = new Document(primera);
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				Rectangle tamano = reader.getPageSize(i);
				// Must come before newPage, because the size applies to the page being started, so
				// each output page keeps its source size.
				document.setPageSize(tamano);
				document.newPage();
				// For an 842-wide page at factor 0.95, x = 842*0.05 = 42.1 puts the shrunk page
				// against the right edge; invertir keeps it at the left, and offset shifts it
				// either way.
				float x = (invertir ? 0 : tamano.getWidth() * (1 - factor)) + offset;
				// Centres vertically: a 595-high page gives 595*0.05/2 = 14.875.
				float y = tamano.getHeight() * (1 - factor) / 2;
				writer.getDirectContent().addTemplate(writer.getImportedPage(reader, i), factor, 0, 0, factor, x, y);
			}
			document.close();
			return new PdfDocumentBean(out.toByteArray(), primera.getWidth() > primera.getHeight() ? 1 : 0);
		} catch (Exception e) {
			throw new OfficeServiceException("Error al escalar el documento", e);
		}
	}

	public byte[] addWatermark(byte[] plantilla, String tipo, WatermarkDocPLAEItem item, int orientacion) throws OfficeServiceException {
		if (!"jasper".equals(tipo)) {
			return null;
		}
		try {
			JasperReport report = (JasperReport) JRLoader.loadObject(new ByteArrayInputStream(plantilla));
			JasperPrint print = JasperFillManager.fillReport(report, new HashMap<String, Object>(), new JRBeanCollectionDataSource(Collections.singletonList(item)));
			// Landscape swaps the sides of the exported page, so a template page 842 high comes
			// out 842 wide.
			if (orientacion == 1) {
				print.setPageWidth(report.getPageHeight());
				print.setPageHeight(report.getPageWidth());
			}
			return JasperExportManager.exportReportToPdf(print);
		} catch (JRException e) {
			throw new OfficeServiceException("Error al generar la marca de agua", e);
		}
	}

	public byte[] applyWatermark(byte[] documento, byte[] marcaAgua, boolean paginar, int orientacion) throws OfficeServiceException {
		try {
			PdfReader reader = new PdfReader(documento);
			PdfReader marca = new PdfReader(marcaAgua);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out);
			PdfImportedPage pagina = stamper.getImportedPage(marca, 1);
			BaseFont fuente = BaseFont.createFont(BaseFont.COURIER, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
			// Taken from the watermark page, not the document, and reused on every page: a
			// 595-high watermark gives y = 295.
			float y = marca.getPageSize(1).getHeight() - PAGINA_DESDE_ARRIBA;
			int total = reader.getNumberOfPages();
			for (int i = 1; i <= total; i++) {
				PdfContentByte over = stamper.getOverContent(i);
				over.addTemplate(pagina, 0, 0);
				if (paginar) {
					over.beginText();
					over.setFontAndSize(fuente, TAMANO_FUENTE);
					// Rotates the text 90 degrees so it reads bottom to top at x 6.57.
					over.setTextMatrix(0, 1, -1, 0, PAGINA_X, y);
					over.showText(i + "/" + total);
					over.endText();
				}
			}
			// Closing writes the stamped PDF into out, so it must come before toByteArray.
			stamper.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new OfficeServiceException("Error al aplicar la marca de agua", e);
		}
	}
}
