package common;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Cette classe crée un canal de donnée à partir d'un serveur.
 *
 */
public class DataChannelServer extends DataChannel
{
  /** Socket serveur. */
  protected ServerSocket ss;

  /**
   * Créé un nouveau canal de donnée. la socket serveur doit être ouverte pour l'appel de cette méthode. Le port est le même que celui du ServerSocket.
   * @param ServerSocket ss : Le serveur.
   */
  public DataChannelServer (ServerSocket ss, int port)
    throws IOException
     {
       super (port);
       this.ss = ss;
       // The given port only has to pass the non-negative check; the stored port is the socket's
       // real local port, which is the key Server.removeOpenedSocket receives through getPort.
       this.port = ss.getLocalPort ();
     }

  /**
   * Ce code impléménte celui de la méthode 'DataChannel::launch ()'.
   *
   * @see common.DataChannel.launch
   *
   */
  public boolean launch ()
  {
    try
      {
        // Si le socket est fermé, on en ouvre un nouveau sur le même port
        if (ss.isClosed ())
          {
            if (verbose)
              {
                System.err.println ("Server-Data : Can't open connection, server socket on port " + port + " is closed. Opening a new Socket.");
              }
            // A server socket closed by an earlier close() is reopened on the same port, so the
            // channel can be launched again.
            ss = new ServerSocket (port);
            System.out.println (ss.getLocalPort() + " port");
          }
        // Ouverture du canal
        if (verbose)
          {
            System.out.println ("Server-Data : Waiting connection on port " + port);
          }
        // Blocks until one client connects; only that single connection is served.
        cs = ss.accept ();
        if (verbose)
          {
            System.out.println ("Server-Data : Connection accepted on port " + port);
          }
        // Changement du flag de connexion
        connected = true;
        // Chargement des entrées et sorties
        loadIO ();
      }
    catch (IOException ioe)
      {
        if (verbose)
          {
            System.err.println ("Server-Data : Error opening data channel socket on port " + port);
          }
        ioe.printStackTrace ();
      }
    return isConnected ();
  }

  /**
   * Ferme le canal de donnée et ferme le socket serveur correspondant.
   *
   * @see common.DataChannel.close
   */
  public void close ()
  {
    // The client socket goes first, then the listening socket, which frees the port.
    super.close ();
    try
      {
        if (ss != null)
          {
            ss.close ();
          }
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
        System.err.println ("Server-Data : Error closing data server socket on port " + port);
      }
  }

}
