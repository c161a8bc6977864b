package common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Cette classe définit les mécanismes d'un canal de donnée. Elle
 * implémente les méthodes d'envoie et de réception de fichier et de chaine de charactères.
 *
 */
public abstract class DataChannel
{
  /**
   * Upper bound for one read or write call, not for the size of a transfer.
   */
  private static int BUFFER_SIZE = 256;
  /** Socket du client. */
  protected Socket cs;
  /** Flux de données entrant du client. */
  protected DataInputStream input;
  /** Flux de données sortant vers le client. */
  protected DataOutputStream output;

  /** Vrai si le canal est ouvert. */
  protected boolean connected;
  /** Port de connexion du client. */
  protected int port;

  /** Permet d'afficher des messages d'erreurs dans la console. */
  protected boolean verbose;

  /**
   * Créé une nouvelle instance d'un canal de donnée. Cette méthode doit
   * être appelée par les classes dérivents.
   *
   * @param int port : Le port du canal.
   */
  public DataChannel (int port)
    throws IOException
  {
    // Only negative ports are rejected; 0 passes.
    if (port < 0) // Si le port n'est pas valide ...
    {
      throw new IOException ();
    }

    this.port = port;
    connected = false;
    // Messages are printed until a caller turns verbose off.
    verbose = true;
  }

  /**
   * Permet de savoir si le canal est en mode debug.
   *
   * @return Si la méthode est en mode debug.
   */

  public boolean verbose()
  {
    return verbose;
  }

  /**
   * Change le mode de debug du canal.
   * @param boolean verbose : Vrai si le canal est en mode debug.
   */
  public void setVerbose (boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * Renvoi le port associé à ce canal de donnée.
   * @return Le port.
   */
  public int getPort ()
  {
    return port;
  }

  /**
   * Retourne si ce canal de données est connecté au client, c'est à dire s'il est ouvert.
   * @return Vrai si le canal est connecté au client.
   */
  public boolean isConnected ()
  {
    return connected;
  }

  /**
   * Charge les entrées et les sorties. Cette méthode doit être appelé
   * lorsque le socket client (cs) est valide (donc une fois qu'il est alloué.
   */
  protected void loadIO ()
  {
    try
      {
        // Must run after cs is assigned. On failure the error is printed and input and output stay
        // unset.
        input = new DataInputStream (cs.getInputStream ());
        output = new DataOutputStream (cs.getOutputStream ());
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
  }

  /**
   * Ferme le canal de donnée. Le socket client est détruit par la même occasion.
   */
  public void close ()
  {
    if (verbose)
      {
        System.out.println ("Server-Data : Closing client data channel on port " + port);
      }
    try
      {
        // When no socket was ever assigned, the streams are left untouched.
        if (cs != null)
          {
            // On ferme le socket client
            cs.close ();
            input.close ();
            output.close ();
          }
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
        System.err.println ("Server : Error closing data channel client socket");
      }
  }

  /**
   * Lance le canal de donnée et tente de le connecter. 
   * @return Vrai si la connexion est reussie, faux sinon.
   */
  public abstract boolean  launch ();

  /** 
   * Reçois le flux stream et l'envoie par le canal. Si une erreur est rencontrée, une message d'erreur est affihé.
   * Le canal est automatiquement fermée en sortie de méthode.
   * @param stream Le flux à envoyer par le canal.
   * @return Vrai si le flux a bien été envoyé, faux sinon.
   */
  public boolean send (InputStream stream)
  {
    // The given stream is closed on exit either way. The peer sees the end of the data only when
    // the channel closes, so close follows the last write and the channel can't be reused
    // afterwards.
    try (stream)
      {
        int bytesRead;
        byte [] data = new byte [BUFFER_SIZE];

        while ((bytesRead = stream.read (data, 0, BUFFER_SIZE)) > 0) // On lit au plus BUFFER_SIZE octets, jusqu'à la fin du flux
          {
            output.write (data, 0, bytesRead); // L'envoi en voie
          }
        close ();
        return true;
      }
    catch (IOException ioe)
      {
        System.err.println ("Server : Error sending file");
        ioe.printStackTrace ();
        // Problème lors de l'écriture
      }
    // After an error the channel is left open.
    return false;
  }
  
/** 
   * Lis un fichier et envoie son contenu à travers le canal. Si une erreur est rencontrée, une message d'erreur est affihé.
   * @param file Le fichier à envoyer.
   * @return Vrai si le flux a bien été envoyé, faux sinon.
   */
  public boolean send (File file)
  {
    try
      {
        // The file stream opened here is closed by send(InputStream).
        return send (new FileInputStream (file));
      }
    catch (FileNotFoundException fnfe)
      {
        System.err.println ("Server : File not found for reading");
      }
    catch (IOException e)
      {
        System.err.println ("Server : Error IOException opening a file stream");
        e.printStackTrace ();
      }
    return false;
  }

  /**
   * Lit à travers le canal et l'envoie dans le fluxe à l'autre bout.
   * @param file Le fichier ou enregistrer la chaine lue depuis le canal. S'il existe, il est écrasé.
   * @return Vrai si tout c'est bien passé, faux sinon.
   */
  public boolean receive (File file)
  {
    try
      {
        // An existing file is truncated. A directory or an unwritable path also ends here as
        // FileNotFoundException.
        return receive (new FileOutputStream (file));
      }
    catch (FileNotFoundException fnfe)
      {
        System.err.println ("Server : File not found for writing");
      }
    return false;
  }

  /**
   * Lis la chaine de caractère en provenance du canal de donnée du client et l'écrit dans le fichier donné.
   * La lecture est effectuée tant qu'il reste des octets à lire dans le tube.
   * @param os : Le fichier à écrire.
   * @return Vrai si la méthode a réussi à lire la chaine dans le canal.
   */
  public boolean receive (OutputStream os)
  {
    // Reads until the peer closes its side, the only case where read returns -1; until then the
    // call blocks. The given stream is closed on exit.
    try (os)
      {
        // Mécanisme de lecture
        byte [] data = new byte [BUFFER_SIZE];
        int bytesAvailable = BUFFER_SIZE;
        int bytesRead;
        while ((bytesRead = input.read (data, 0, bytesAvailable)) > 0)
          {
            os.write (data, 0, bytesRead);
            data = new byte [BUFFER_SIZE]; // Si on a reçu moins de données que le bytesAvailable signifie que c'est qu'il n'y a pas d'autres données à ajouter, mais afin d'être
            // certain que tout ce c'est bien passé, nous remettons à 0 le tableau.
          }
        // Only the input is closed here; close() is still needed to release the socket.
        input.close ();
        // Terminaison
        return true;
      }
    catch (IOException ioe)
      {
        System.err.println ("Server : Error receiving file in output stream");
        ioe.printStackTrace ();
      }
    return false;
  }

  /**
   * Envoi par le canal de donée la chaine donné.
   * @param str : La chaine à envoyer.
   */
  public void send (String str)
  {
    try
      {
        // Mécanisme d'écriture
        byte [] data = str.getBytes ();
        // Example: 600 bytes go out as 256, 256 and 88; bytesWritten then turns negative and ends
        // the loop.
        int bytesWritten = data.length,
          cursor = 0;
        while (bytesWritten > 0)
          {
            output.write (data, cursor, bytesWritten > BUFFER_SIZE ? BUFFER_SIZE : bytesWritten);
            bytesWritten -= BUFFER_SIZE;
            cursor += BUFFER_SIZE;
          }
        // Terminaison
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
  }

  /**
   * Lis la chaine de caractère en provenance du canal de donnée du client et la retourne.
   *
   * @return La chaine de donnée lues.
   */
  public String receive ()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream (); // Les octets sont décodés ensemble, un caractère pouvant être à cheval sur deux lectures

    try
      {
        // Mécanisme de lecture
        byte [] data = new byte [BUFFER_SIZE];
        int bytesAvailable = BUFFER_SIZE;
        int bytesRead;
        // Blocks until the peer closes the channel; after an error the bytes read so far are still
        // returned.
        while ((bytesRead = input.read (data, 0, bytesAvailable)) > 0)
          {
            bytes.write (data, 0, bytesRead);
            data = new byte [BUFFER_SIZE]; // Si on a reçu moins de données que le bytesAvailable signifie que c'est qu'il n'y a pas d'autres données à ajouter, mais afin d'être
            // certain que tout ce c'est bien passé, nous remettons à 0 le tableau.
          }
        // Terminaison
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
    // An empty string means nothing arrived or the first read failed.
    return bytes.toString ();
  }

}
