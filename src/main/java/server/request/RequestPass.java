package server.request;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;
import server.User;

public class RequestPass extends FtpRequest {

	@Override
	public void process(ClientCommand cmd, FtpThread ftpTh) {
		
		// Get the password
		String pass = cmd.getParameter();
		
		// Get the user from the FtpThread instance
		User user = ftpTh.getUser();
		
		// Verify the user status
		if(user != null && user.isPasswordCorrect(pass)) {
	
			// Change the status of the user connection
			ftpTh.setLog(true);
			
			// Display the message
			ending(Keycode.get("USER_LOGGED"), ftpTh);
			
		} else ending(Keycode.get("USER_INCORRECT"), ftpTh);
	}
}
