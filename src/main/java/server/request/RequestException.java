package server.request;

/**
 * Checked exception adding no fields, so only the default constructor exists.
 */
public class RequestException extends Exception {

	// This is the all purpose generic exception
	
}
