package server.request;

import common.DataChannel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.ClientCommand;
import server.FtpThread;
import server.Keycode;

public class RequestList extends FtpRequest {

	@Override
	public void process(ClientCommand command, FtpThread ftpTh) {
		
		if(ftpTh.isLogged()) {
			
			File dir = new File(ftpTh.getAbsoluteDirectory());
			File[] files = dir.listFiles();
			String result = new String("");
			
			// The directory can't be read (no rights, or removed)
			if(files == null) {
				ftpTh.sendResponse(Keycode.get("LIST_FAILURE"));
				return;
			}
			
			// Add an entry for the parent directory
			if(ftpTh.getAbsoluteDirectory().length() > 0) {
				// Any non-empty absolute directory gets a ".." line built from the parent's own
				// size and date.
				result += toString(dir.getParentFile(), "..");
			}
			
			// Allow us to obtain a result for each file in the directory
			for(File file : files) {
				result += toString(file, file.getName());
			}
			
			// List over the data channel
			DataChannel dataChannel = ftpTh.getDataChannel();
			
			// If a data channel exists
			if(dataChannel != null) {
				
				// Launch the data channel
				dataChannel.launch();
				
				// Send the listing only if the data channel is connected
				if(dataChannel.isConnected()) {
					// DATA_READY goes out on the control channel before the listing, and
					// LIST_SUCCESS only after sendData returns.
					ftpTh.sendResponse(Keycode.get("DATA_READY"));
					ftpTh.sendData(result);
					
					ftpTh.sendResponse(Keycode.get("LIST_SUCCESS"));
					
				} else {
					ftpTh.sendResponse(Keycode.get("LIST_FAILURE"));
				}
				
				// The channel is dropped after every listing attempt, connected or not, so each
				// channel serves one listing.
				ftpTh.removeDataChannel();
				
			} else {
				ftpTh.sendResponse(Keycode.get("LIST_FAILURE"));
			}
			
		} else {
			ftpTh.sendResponse(Keycode.get("USER_NOT_LOGGED"));
		}
	}
	
	/**
	 * Builds a listing line (type, rights, count, owner, size, date, name) for a directory element
	 * 
	 * @param file
	 * @param filename
	 * @return Listing line for the file
	 */
	private String toString(File file, String filename) {
		String result = new String("");
		
		if(file.isDirectory()) {
			result += "d";
			// Directory names get a trailing slash in the listing.
			filename += "/";
		} else {
			result += "-";
		}
		
		// Rights are always rwxrwxrwx and owner and group always ftp, whatever the real file
		// allows.
		result += "rwxrwxrwx";
		
		if(file.isDirectory()) {
			File[] files = file.listFiles();
			// For directories this column counts entries, with 0 if unreadable, so a folder
			// holding 3 files shows 3.
			result += " " + (files == null ? 0 : files.length) + "\t";
		} else {
			result += " 1\t";
		}
		
		result += " ftp ftp\t";
		
		long length = file.length();
		result += " " + length + "\t";
		
		Date date = new Date(file.lastModified());
		// Gives e.g. "Mar 05 14:07"; kk runs 1-24, so times just after midnight show as 24:xx.
		DateFormat df = new SimpleDateFormat("MMM dd kk:mm");
		result += " " + df.format(date) + "\t";
		
		result += " " + filename + "\n";
		
		return result;
	}

}
