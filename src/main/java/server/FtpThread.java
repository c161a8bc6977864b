package server;

import common.DataChannel;
import common.DataChannelServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;

import server.request.FtpRequest;

/**
 * Serves one client's control connection: reads command lines, hands them to the matching request
 * and owns the client's data channel.
 */
public class FtpThread extends Thread
{
  /* Constantes */
  private static int MAX_READING_TRYS = 3;
  /* Statiques */
  protected static int COUNT = 0;
  /* Classes */
  /** Identifiant  du client. */
  protected int number;
  /** Nombre de lectures successives échouées sur le canal de contrôle. */
  protected int trys;
  /** Serveur maître. */
  protected Server server;
  /** Socket du client. */
  protected Socket cs;
  
  /** Flux de données entrant du client. */
  protected BufferedReader input;
  /** Flux de données sortant vers le client. */
  protected PrintStream output;
  
  /** Canal de donnée du client, représenté par une classe abstraite afin de pouvoir être
   *  instancié par une classe cliente ou serveur.
   */
  protected DataChannel data;
  /** Utilisateur connecté à cette connexion, si la variable 'log' est à vrai. */
  protected User user;
  /** true si le client s'est loggué. false sinon. */
  protected boolean log;
  /** Répertoire courant dans lequel se trouve le client. Commence toujours à la racine et est vide s'il
   * n'est pas loggué.
   */
  protected String currentDir;

  /* CONSTRUCTEUR */

  /**
   * Appel le constructeur de la class Thread. De plus, cette méthode établie
   * la communcation avec le client connecté à travers le socket donné en paramètre.
   */
  public FtpThread (Socket cs, Server server)
  {
    this.cs = cs;
    this.server = server;
    user = null;
    log = false;
    number = COUNT++;
    currentDir = new String ("");
    data = null;
    // On établie les flux entrants et sortant
    try
      {
        input = new BufferedReader (new InputStreamReader (this.cs.getInputStream ()));
        output = new PrintStream (this.cs.getOutputStream ());
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
  }
  
  /* LECTURE & ECRITURE */

  /**
   * Lis dans la stream du client la requete (via l'input stream). Si elle est invalide (null),
   * l'attribut trys est incrementé de 1.
   *
   */
  public String waitRequest ()
  {
    /* Déclarations */
    String line = null;
    /* Lecture de la requete client */
    try
      {
        System.out.println ("FtpThread(" + number + ") : Waiting request");
        line = input.readLine ();
        // readLine returns null at end of stream. Only consecutive nulls count, since any line
        // read resets trys.
        if (line == null)
          {
            System.out.println ("FtpThread(" + number + ") : Listening request from client failed");
            // On compte les tenatives de lecture faites par le serveur
            trys++;
            // Si trop de tentative ont été faites, on se déconnecte
            if (trys == MAX_READING_TRYS)
              {
                System.out.println ("FtpThread(" + number + ") : Maximum of listening trys reached. Closing connection");
                // After MAX_READING_TRYS consecutive nulls, close also releases the data channel
                // and calls stop on this thread.
                close ();
              }
          }
        else
          {
            // Sinon on remet à 0 le compteur de tentative de lecture
            trys = 0;
          }
      }
    catch (SocketException se)
      {
        System.out.println ("FtpThread(" + number + ") : Lost connection");
        close ();
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
    return line;
  }

  /**
   * Envoie au client la chaine donnée (via l'ouput stream). Cette méthode permet d'envoyer les réponses aux commandes reçues.
   */
  public void sendResponse (String response)
  {
    output.println (response);
  }
  
  /**
   * Envoie au client à travers le canal de donnée la chaine donnée, si ce canal est connecté.
   */
  public void sendData (String d)
  {
    // Without a connected channel the string is dropped silently.
    if (data != null && data.isConnected ())
      {
        data.send (d);
      }
  }
  
  /* GETTERS */

  /**
   * Retourne le canal de donnée du client.
   * @return Le canal de donnée (si ce dernier n'est pas instancié, on retourne une référence vide).
   */
  public DataChannel getDataChannel ()
  {
    return data;
  }

  /* THREAD */

  public void run ()
  {
    sendResponse (Keycode.get ("CONNECTION_ACCEPTED")); // On accepte la connexion du client
    while (cs.isConnected ())
      {
        ClientCommand cc = null;
        FtpRequest ftpr = null;
        String line = null;
        line = waitRequest (); // Attente d'une nouvelle requête
        try
          {
            // A null line and an unknown code both raise InvalidCommandException and are answered
            // with COMMAND_INVALID.
            cc = new ClientCommand (line);
            ftpr = server.getRequest (cc);
            ftpr.process (cc, this);
          }
        catch (InvalidCommandException ice)
          {
            sendResponse (Keycode.get ("COMMAND_INVALID")); // On indique la commande comme invalide
          }
      }
  }
  /* GETTERS */
  public Server getServer ()
  {
    return this.server;
  }

  /* SETTERS */
  public void setUser (User u)
  {
    this.user = u;
  }
  
  /*
   * Utilisateur connecté à cette connexion, si la variable 'log' est à vrai.
  */
  public User getUser ()
  {
    return user;
  }
  /*
   * Si on ne peux pas logger, la variable 'log' est à faux. Sinon à vrai.
  */
  public void setLog (boolean l)
  {
    // log must be set before executeOnLog, because loadDir sets the directory only for a logged-in
    // client.
    this.log = l;
    if (log)
      {
        executeOnLog ();
      }
  }

  /*
   * true si le client s'est loggué. false sinon.
  */
  public boolean isLogged ()
  {
    return log;
  }

  public Socket getSocket ()
  {
    return cs;
  }

  /*
   * Cette fonction est appelé lorsqu'un client se logue.
   *
   * elle initialise le path du dossier courant, ouvre le socket correspondant au port de donnée.
   */
  public void executeOnLog ()
  {
    loadDir ();
    // Allocation du canal de donnée
    try
      {
        // getOpenedSocket tries ports from the data port upward until one opens, so each logged-in
        // client gets its own.
        data = new DataChannelServer (server.getOpenedSocket (server.getDataPort ()), server.getDataPort ());
      }
    catch (IOException ioe)
      {
        System.out.println ("Server : Error opening data channel");
      }
  }

  /**
   * Définis le répertoire courant comme étant la racine
   *
   * @return
   *    true si ce fut possible
   *    false sinon
   */
  private boolean loadDir ()
  {
    if (this.isLogged ())
      {
        currentDir = "/";
        return true;
      }
    return false;
  }

  /**
   * Ferme la connexion avec le client. Cette méthode doit être utilisé avec parcimonie.
   *
   */
  @Deprecated
  public void close ()
  {
    try
      {
        // Order: control socket, then the data channel and its port, then removal from the server
        // list, with stop last.
        cs.close ();
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
    removeDataChannel (); // On libère le canal de donnée et son port
    server.removeFtpThread (this); // On suppprime le threads au niveau du tableau (comme ça il sera détruit)
    System.out.println ("FtpThread(" + number + ") : Connection closed");
    stop ();
  }

  public String getCurrentDirectory ()
  {
    return this.currentDir;
  }

  public String getAbsoluteDirectory ()
  {
    // Needs a logged-in user; currentDir then starts with "/".
    return user.getRootDirectory ()+this.currentDir;
  }

  /**
   * Change le répertoire de travail du FTP pour le répertoire donné, sans sortir de la racine utilisateur.
   *
   * @param cd : Le répertoire.
   * @return Vrai si le changement c'est effectué, faux sinon.
   */
  public boolean changeDirectory (String cd)
  {
    // Chemin absolus de la racine utilisateur
    String root = user.getRootDirectory ();
    // Chemin du nouveau dossier
    File newDir = null;
    // Chemin absolu (normalisé) du nouveau dossier
    try
      {
        // An absolute argument is resolved against the user's root, a relative one against the
        // current directory; getCanonicalPath removes the doubled slashes.
        if (cd.startsWith ("/"))
          {
            newDir = new File (root + cd);
          }
        else
          {
            newDir = new File (root + "/" + currentDir + "/" + cd);
          }
        // The trailing "/" lets the root itself match while a sibling such as "/srv/ftp2" fails
        // against "/srv/ftp/"; ".." and links are resolved first.
        String newAbsPath = newDir.getCanonicalPath ()+"/";
        if ((!newDir.isDirectory ()) || (!newAbsPath.startsWith (root.endsWith ("/") ? root : root + "/")))
          {
            return false;
          }
        // Example: root "/srv/ftp", currentDir "/pub/", cd ".." gives "/srv/ftp/" and currentDir
        // "/". A changed currentDir always ends with "/".
        this.currentDir = newAbsPath.substring (root.length (), newAbsPath.length ());
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
        return false;
      }
    return true;
  }
  
  /**
   * Enregistre le canal de donnée passé en paramètre dans le FTPThread.
   *
   * @param d : Le canal de donnée.
   *
   * @see data, cf. cette clase.
   */
  public void setDataChannel (DataChannel d)
  {
    // The replaced channel is closed and its port given back before the new one is stored.
    removeDataChannel (); // On libère le canal remplacé et son port
    this.data = d;
  }
  
  /**
   * Supprime le canal de donnée existant.
   */
  public void removeDataChannel ()
  {
    if (data != null)
      {
        // Closed before its port entry is removed; data is nulled so a second call does nothing.
        data.close ();
        server.removeOpenedSocket (data.getPort ());
        data = null;
      }
  }

}
