package com.altetra.util;

import java.text.DecimalFormat;

/**
 * Esta classe possui todas as utilidades para se ultilizar a classe Directions é necessario apenas informar a 
 * baseLatitude e baseLongitude
 */
public class Directions {
	
	// location
	private static String baseLatitude;
	private static String baseLongitude;
	
	/**
	 * Zero until a setter runs; GetLocation treats a zero coordinate as no location found.
	 */
	private static double baseLatitudeDouble;
	private static double baseLongitudeDouble;

	/**
	 * @param baseLatitude
	 *            the latitude to set
	 */
	public static void setBaseLatitude(double baseLatitude) {
		DecimalFormat df = new DecimalFormat("0.000000000");
		// DecimalFormat follows the default locale, which may use a comma decimal separator; it is
		// replaced so the string always uses a dot, e.g. -23.5 gives "-23.500000000".
		Directions.baseLatitude = df.format(baseLatitude).replace(",", ".");
		Directions.baseLatitudeDouble = baseLatitude;
	}

	/**
	 * @param baseLongitude
	 *            the longitude to set
	 */
	public static void setBaseLongitude(double baseLongitude) {
		DecimalFormat df = new DecimalFormat("0.000000000");
		Directions.baseLongitude = df.format(baseLongitude).replace(",", ".");
		Directions.baseLongitudeDouble = baseLongitude;
	}

	/**
	 * @return the latitude
	 */
	public static String getBaseLatitude() {
		return baseLatitude;
	}

	/**
	 * @return the longitude
	 */
	public static String getBaseLongitude() {
		return baseLongitude;
	}

	/**
	 * @return the latitude
	 */
	public static double getBaseLatitudeDouble() {
		return baseLatitudeDouble;
	}

	/**
	 * @return the longitude
	 */
	public static double getBaseLongitudeDouble() {
		return baseLongitudeDouble;
	}
	
	/**
	 * Static state, shared by every caller in the process.
	 */
	public static void setBaseLocation(double latitude, double longitude ){
		
		setBaseLatitude(latitude);
		setBaseLongitude(longitude);
		
	}
	
}
