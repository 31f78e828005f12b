package it.smart.util;

/**
 * Errore applicativo con un messaggio gia' pronto per l'utente
 */
public class SmartException extends Exception {

	/**
	 * getMessage returns this text unchanged, e.g. "Wrong response to command $Z: !".
	 */
	public SmartException(String message) {
		super(message);
	}
}
