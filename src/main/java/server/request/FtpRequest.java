package server.request;

import server.ClientCommand;
import server.FtpThread;

/**
 * Représente une commande ou une requête ftp reçue sur le canal
 * de controle.
 */
public abstract class FtpRequest {

	/**
	 * Méthode appelée lors du traitement d'une requête Ftp.
	 *
	 */
	public abstract void process(ClientCommand command, FtpThread ftpTh);
	
	/**
	 * Sends the server's response to the client through the FtpThread
	 * 
	 * @param response -> The response sent to the client
	 * @param ftpTh -> The FtpThread that handles the communication with the client
	 */
	public void ending(String response, FtpThread ftpTh) {
		// Add the ending operation specific to the requests that use it (reponse sending)
		ftpTh.sendResponse(response);
	}
	
}
