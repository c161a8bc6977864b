package server.request;

import common.DataChannelClient;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;
import server.Server;
import server.User;

public class RequestUser extends FtpRequest {
	

	@Override
	public void process(ClientCommand cmd, FtpThread ftpTh) {
		
		// Le login utilisateur
		String login = cmd.getParameter();
		
		// On récupère le FtpServer
		Server server = ftpTh.getServer();
		
		// On vérifie que l'utilisateur existe
		if(server.userExists(login)) {
			
			// On récupère l'utilisateur
			User user = server.getUser(login);
			
			// Set the current user for the Thread
			ftpTh.setUser(user);
			
			// Open a socket on the client side
			try {
				// A failure here is only printed; the login still gets USER_ACCEPTED.
				ftpTh.setDataChannel(new DataChannelClient("localhost", ftpTh.getServer().getDataPort()));
			} catch (Exception e) {
				System.out.println("Server : Open data channel client connection failure");
			}
			
			// Display the message
			ending(Keycode.get("USER_ACCEPTED"), ftpTh);
			
		} else {	
			// display the message
			ending(Keycode.get("USER_INCORRECT"), ftpTh);
		}
	}
}
