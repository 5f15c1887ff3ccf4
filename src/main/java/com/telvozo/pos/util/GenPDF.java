/*
 * Prints an order label in one of two ways. generateLabelPdf first fills the named form fields of
 * a PDF template, flattens them and writes generated.pdf in the temp directory, then hands both
 * that file and the raw values to print. When an IP address is given, print ignores the file and
 * sends a text command script over TCP port 9100; otherwise it prints the PDF through PDFBox on
 * the print service looked up by name. Failures on either path end in an error notification window
 * instead of an exception.
 */
package com.telvozo.pos.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.print.PrinterJob;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;
import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class GenPDF {

	/**
	 * Template path handed straight to iText's PdfReader; its form must define the seven field
	 * names set below.
	 */
	private String labelPdfTemplate = "/pdf/label-template.pdf";

	public void generateLabelPdf(String ip, String printername, String type, String numero, String product,
			String nbrPerTicket, String options, String dateCommande, String etat)
			throws FileNotFoundException, IOException, DocumentException {

		// Each call overwrites the same file in the temp directory.
		FileOutputStream os = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"));

		PdfReader pdfReader = new PdfReader(labelPdfTemplate);

		PdfStamper pdfStamper = new PdfStamper(pdfReader, os);
		AcroFields acroFields = pdfStamper.getAcroFields();

		// Only logs each form field found in the template; nothing here changes the output.
		HashMap<String, AcroFields.Item> fields = (HashMap<String, AcroFields.Item>) acroFields.getFields();
		for (Map.Entry<String, AcroFields.Item> entry : fields.entrySet()) {
			String key = entry.getKey();
			AcroFields.Item value = entry.getValue();
			System.out.println("________________" + entry);
		}
		acroFields.setField("type", type);
		acroFields.setField("numero", numero);
		acroFields.setField("product", product);
		acroFields.setField("nbrPerTicket", nbrPerTicket);
		acroFields.setField("options", options);
		acroFields.setField("dateCommande", dateCommande);
		acroFields.setField("etat", etat);
		// Flattening turns the filled fields into fixed page content, so the printed label shows
		// the values and no editable form.
		pdfStamper.setFormFlattening(true);

		// Closing the stamper writes the output, so it must happen before print reads the same
		// file back.
		pdfStamper.close();
		System.out.println("printername " + printername);
		print(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"), printername, "PDF_A4_300dpi", ip, type,
				numero, product, nbrPerTicket, options, dateCommande, etat);
	}

	private void print(File file, String printerName, String formatOut, String ip, String type, String numero,
			String product, String nbrPerTicket, String options, String dateCommande, String etat) {
		try {
			System.out.println("ip : {{{{{{{{{{{{{{{{{{{{{" + ip);
			// A non-null ip selects the network printer and the PDF is not used; a null ip falls
			// through to the local print service.
			if (ip != null) {
				StringBuilder sb = new StringBuilder("");
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++" + options);

				sb.append("BD25,15,810,312,B,3\n");
				sb.append("BD25,15,200,63,B,120\n");
				sb.append("BD200,15,610,63,B,3\n");
				sb.append("BD610,15,810,63,B,3\n");
				sb.append("BD25,250,570,312,B,3\n");
				sb.append("BD570,250,810,312,B,3\n");

				// Each value is placed verbatim between single quotes after its text command.
				sb.append("T35,20,7,1,1,0,0,R,B,'");
				sb.append(numero + "'\n");
				sb.append("T210,20,3,1,1,0,0,N,N,'");
				sb.append(type + "'\n");
				sb.append("T620,20,3,1,1,0,0,N,B,'");
				sb.append(nbrPerTicket + "'\n");
				sb.append("T40,260,2,1,1,0,0,N,B,'");
				sb.append(dateCommande + "'\n");
				sb.append("T580,260,3,1,1,0,0,N,B,'");
				sb.append(etat + "'\n");
				sb.append("T35,80,4,1,1,0,0,N,B,'");

				sb.append(product + "'\n");

				sb.append("T35,130,2,1,1,0,0,N,B,'");
				sb.append(options + "'\n");

				// The global autoCutter setting chooses which of the two cut commands ends the
				// label.
				if (AppLocal.autoCutter) {
					sb.append("CUTy\n");
				} else {
					sb.append("CUTn\n");
				}

				sb.append("P1\n");

				List<Integer> bytes = new ArrayList<>();
				byte[] newBytes;
				try {
					// Windows-1252 keeps accented characters to one byte each; widening to int
					// sign-extends, e.g. é (0xE9) becomes -23, but write(int) sends only the low
					// eight bits, so 0xE9 still goes out.
					newBytes = sb.toString().getBytes("Windows-1252");
					for (int byt : newBytes) {
						bytes.add((int) byt);
					}
				} catch (UnsupportedEncodingException ex) {

				}

				Socket socket = new Socket();
				// The connection waits up to 5000 ms; a timeout or refusal throws and lands in the
				// outer catch.
				socket.connect(new InetSocketAddress(ip, 9100), 5000);// creation
																		// du
																		// socket
				System.out.println("connection");
				DataOutputStream os = new DataOutputStream(socket.getOutputStream());
				for (Object aByte : bytes) {
					os.write((int) aByte);

				}

				os.close(); // fermeture du socket
				socket.close();
				System.out.println("fin");
			}

			else {

				FileInputStream fin = new FileInputStream(file); 

				DocFlavor myFormat;

				myFormat = DocFlavor.INPUT_STREAM.AUTOSENSE;

				new SimpleDoc(fin, myFormat, null); 
				PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
				aset.add(new Copies(1));
				aset.add(Sides.ONE_SIDED);
				// 40 dots per centimetre is about 101.6 dpi (40 × 2.54).
				aset.add(new PrinterResolution(40, 40, PrinterResolution.DPCM));

				System.out.println("usb printer");

				// A null service from PrinterUtils.getPrinter leads to the cable message below.
				PrintService service = PrinterUtils.getPrinter(printerName);
				System.out.println("service" + service);

				if (service != null) {
					try {
						PDDocument document = PDDocument.load(file);
						DocPrintJob job = service.createPrintJob();

						PrinterJob pjob = PrinterJob.getPrinterJob();
						// The named print service is carried over to an AWT PrinterJob, which
						// renders the PDFBox pages through PDFPageable and applies the attribute
						// set built above.
						pjob.setPrintService(job.getPrintService());
						pjob.setJobName(file.getName());
						pjob.setPageable(new PDFPageable(document));

						pjob.print(aset);
						document.close();
						fin.close();
					} catch (Exception pe) {

						new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
								"L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
						pe.printStackTrace();
					}
				} else {

					new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.\nIl se peut que le cable de l'imprimante est débranché.", 1500,
							NPosition.CENTER);
				}
			}

		} catch (final Exception e) {

			// Catches errors from either path, such as a failed socket connection or a missing
			// generated file, and shows only a notification.
			new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500,
					NPosition.CENTER);

		}

	}

}
