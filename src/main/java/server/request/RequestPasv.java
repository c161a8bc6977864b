/*
 * Handles PASV for a logged-in session. It builds a server-side data channel on the server's data
 * port and stores it on the session for a later transfer command. The reply carries the control
 * socket's local address and the channel's port.
 */
package server.request;

import common.DataChannelServer;

import java.io.IOException;

import misc.Convertissor;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;
import server.Server;

public class RequestPasv extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		if(ftpTh.isLogged()) {
			
			try {
				// Get the server instance
				Server server = ftpTh.getServer();
				
				// Create a data channel server
				DataChannelServer dataChannelServer = new DataChannelServer(
																server.getOpenedSocket(server.getDataPort()), server.getDataPort());
				
				ftpTh.setDataChannel(dataChannelServer);
				
				ftpTh.sendResponse(Keycode.get("PASV_SUCCESS") + " (" + Convertissor.formatAddr2String(ftpTh.getSocket().getLocalAddress().getHostAddress(), dataChannelServer.getPort()) + ")");
				
			} catch (IOException e) {
				// A failed construction leaves the session's data channel untouched and reports
				// PASV_FAILURE.
				e.printStackTrace();
				ftpTh.sendResponse(Keycode.get("PASV_FAILURE"));
			}
			
		} else ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
	}
}
