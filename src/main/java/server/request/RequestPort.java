package server.request;

import common.DataChannelClient;

import java.io.IOException;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestPort extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		// Si l'utilisateur est connecté
		if(ftpTh.isLogged()) {
			
			String params = command.getParameter();
			
			if(params != null) {
				
				// On extrait les 6 nombres séparés par des virgules
				String[] parameters = params.split(",", 6);
				
				// Si le nombre de paramètre est exacte
				if(parameters.length == 6) {
					
					// Déclaration de l'adresse du client
					String address = parameters[0] + "." + parameters[1] + "." + parameters[2] + "." + parameters[3];
					
					try {
						
						// Calcul du port à partir des deux derniers éléments du tableau
						int port = Integer.parseInt(parameters[4]) * 256 + Integer.parseInt(parameters[5]);
					
						try {
							
							// Le canal de données ne s'ouvre que vers l'hôte du client
							if(address.equals(ftpTh.getSocket().getInetAddress().getHostAddress())) {
								// Initialisation du canal de données client
								ftpTh.setDataChannel(new DataChannelClient(address, port));
								ftpTh.sendResponse(Keycode.get("PORT_SUCCESS"));
							} else {
								ftpTh.sendResponse(Keycode.get("PORT_FAILURE"));
							}
							
						// Gestion de l'échec d'ouverture du canal de données
						}  catch (IOException e) {
							ftpTh.sendResponse(Keycode.get("PORT_FAILURE"));
						}
						
					// Gestion de l'exception du parsing
					} catch(NumberFormatException e) {
						ftpTh.sendResponse(Keycode.get("SYNTAX_ERROR"));
					}
				} else {
					ftpTh.sendResponse(Keycode.get("SYNTAX_ERROR"));
				}
			} else  {
				ftpTh.sendResponse(Keycode.get("SYNTAX_ERROR"));
			}
		} else {
			ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
		}
	}
}
