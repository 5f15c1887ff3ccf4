/*
 * Appends events to a CSV journal file with a signature on each row, chaining each signature to
 * the one on the last row. The first write creates the file with a header row; later writes read
 * the last line and count lines to build the signed string.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;

public class Journal {

	/**
	 * Resolved once when the class loads, so the journal path stays fixed for the life of the
	 * process.
	 */
	private static File file = new File(AppLocal.JOURNAL_FILE);

	public static void writeToJET(Event evnt) throws IOException {
		String eString;
		List<String> l = new ArrayList<>();

		if (!file.exists()) {

			StringBuilder entete = new StringBuilder("");
			entete.append("Code evenement");
			entete.append(",");
			entete.append("Descriptif");
			entete.append(",");
			entete.append("Code Operateur");
			entete.append(",");
			entete.append("Type");
			entete.append(",");
			entete.append("Horodatage");
			entete.append(",");
			entete.append("Informations");
			entete.append(",");
			entete.append("Signature");

			l.add(entete.toString());

			StringBuilder stringBuilder = new StringBuilder();
			// The first event always gets sequence 1 and flag N with no previous signature, e.g.
			// 1,<getRmprinte>,N, with a trailing comma.
			stringBuilder.append("1").append(",").append(evnt.getRmprinte()).append(",N,");
			eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder.toString());
			l.add(eString);

		} else {
			StringBuilder stringBuilder = new StringBuilder();
			// Reading from the end returns the last line without scanning the whole file.
			ReversedLinesFileReader fileReader = new ReversedLinesFileReader(file);
			String previousEvent = fileReader.readLine();
			fileReader.close();

			System.out.println(previousEvent.split(",").length + "");
			// the signed data is chained to the signature of the last line, when it has one
			if (previousEvent.split(",").length <= 6)

				stringBuilder.append(countLinesInFile(file)).append(",").append(evnt.getRmprinte()).append(",").append("N,");

			else {
				// Index 6 is the seventh column, the signature appended after the six toString
				// columns, provided no field holds a comma.
				String previousSignature = previousEvent.split(",")[6];

				// The line count includes the header, so with a header and two events already
				// written the new row gets sequence 3, its own data-row position.
				stringBuilder.append(countLinesInFile(file)).append(",").append(evnt.getRmprinte()).append(",").append("O,")
						.append(previousSignature);

			}
			eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder.toString());

			l.add(eString);
		}

		System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++JET event" + eString);
		// Appends in one write, each string followed by a line separator.
		FileUtils.writeLines(file, l, true);
	}

	/**
	 * Counts every line, header included.
	 */
	public static int countLinesInFile(File f) throws FileNotFoundException, IOException {
		BufferedReader reader = new BufferedReader(new FileReader(f));
		int lines = 0;
		while (reader.readLine() != null)
			lines++;
		reader.close();
		return lines;
	}

}
