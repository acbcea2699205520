package com.altetra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Nunca irao ser criadas ou usadas instancias desta classe, apenas os metodos
 * sao usador com @see(ClassName.metodo())
 * 
 */
public class DateUtils {

	/**
	 * formato da data
	 */
	private static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";

	private static final String DATE_FORMAT = "MM/dd/yyyy";

	/**
	 * Converte o formato da data, no caso de um (java.util.Date) para um
	 * (String) no padrao MM/dd/yyyy HH:mm:ss
	 * 
	 */
	public static String changeDateTimeFormat(Date dateTime) {
		return changeFormat(DATE_TIME_FORMAT, dateTime);
	}

	public static String changeDateFormat(Date date) {
		return changeFormat(DATE_FORMAT, date);
	}

	private static String changeFormat(String format, Date date) {
		// A new formatter per call, using the default locale and time zone; e.g. changeDateFormat
		// gives "MM/dd/yyyy" as two-digit month and day plus four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);

	}

}
