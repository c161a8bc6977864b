package common;

import java.io.IOException;
import java.net.Socket;

/**
 * Cette classe permet de créer une connexion comme client sur un port donné.
 *
 */
public class DataChannelClient extends DataChannel
{
  /** Adresse IP du serveur. */
  protected String ip;

  /**
   * Créé un nouveau canal de donnée associé à l'adresse IP donné et au port donnée.
   * @param ip : L'adresse IP du serveur.
   * @param port : Le port de connexion du client.
   */
  public DataChannelClient (String ip, int port)
    throws IOException
     {
       // Only the port is checked here; the address is used as given when launch connects.
       super (port);
       this.ip = ip;
     }

  /**
   * Ce code implémente celui de la méthode 'DataChannel::launch ()'.
   * @see common.DataChannel.launch
   *
   */
  public boolean launch ()
  {
    try
      {
        if (verbose)
          {
            System.out.println ("Server-Data : Attempting connection on " + ip + ":" + port);
          }
        // Blocks until the connection is made or refused. connected is set only after this
        // succeeds, so a failure returns false with cs unchanged.
        cs = new Socket (ip, port);
        if (verbose)
          {
            System.out.println ("Server-Data : Connected to " + ip + ":" + port);
          }
        connected = true;
        loadIO ();
      }
    catch (IOException ioe)
      {
        if (verbose)
          {
            System.err.println ("Server-Data : Can't open a data channel to " + ip + ":" + port);
          }
      }
    return connected;
  }
}
