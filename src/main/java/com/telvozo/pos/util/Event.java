/*
 * Holds one journal event and renders it as two comma-separated strings: toString gives the six
 * columns written as a journal row, and getRmprinte gives the shorter string that Journal feeds
 * into the signature.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.DataLogicSales;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {

	private int codeEvent;
	private String descriptif;
	private String codeOperator;
	private String typeDonnes;
	/**
	 * Epoch milliseconds; both renderings turn it into a Date, each with its own format.
	 */
	private long horodatage;
	private String informations;

	public Event(int codeEvent, String descriptif, String codeOperator, String typeDonnes, long horodatage,
			String informations) {

		this.codeEvent = codeEvent;
		this.descriptif = descriptif;
		this.codeOperator = codeOperator;
		this.typeDonnes = typeDonnes;
		this.horodatage = horodatage;
		this.informations = informations;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("");
		builder.append(codeEvent);
		builder.append(",");
		builder.append(descriptif);
		builder.append(",");
		builder.append(codeOperator);
		builder.append(",");
		builder.append(typeDonnes);
		builder.append(",");
		// A new formatter is built on each call, so no formatter state is shared between calls.
		builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(horodatage)));
		builder.append(",");
		builder.append(informations);

		return builder.toString();

	}

	public String getRmprinte() {
		StringBuilder builder = new StringBuilder("");

		builder.append(codeEvent);
		builder.append(",");
		builder.append(descriptif);
		builder.append(",");

		// Unlike toString, the timestamp uses the shared signature format and comes before the
		// operator code, and the string ends with a fixed 1.
		builder.append(DataLogicSales.dateSignatureFormat.format(new Date(horodatage)));
		builder.append(",");
		builder.append(codeOperator);
		builder.append(",");
		builder.append("1");

		return builder.toString();

	}

}
