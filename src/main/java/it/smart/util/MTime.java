package it.smart.util;

/**
 * Cronometro: mTime stampa l'etichetta con i millisecondi trascorsi da resetmTime
 */
public class MTime {
	/**
	 * Set when the class loads, so mTime before any resetmTime counts from then.
	 */
	private static long start = System.currentTimeMillis();

	public static void resetmTime() {
		start = System.currentTimeMillis();
	}

	public static void mTime(String label) {
		System.out.println(label + ": " + (System.currentTimeMillis() - start) + " ms");
	}
}
