package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import server.request.FtpRequest;
import server.request.RequestCdup;
import server.request.RequestCwd;
import server.request.RequestList;
import server.request.RequestPass;
import server.request.RequestPasv;
import server.request.RequestPort;
import server.request.RequestPwd;
import server.request.RequestQuit;
import server.request.RequestRetr;
import server.request.RequestStor;
import server.request.RequestSyst;
import server.request.RequestUser;

/**
 * Représente un serveur dédié au FTP.
 *
 */
public class Server
{
  protected int port;
  /**
   * First port tried for data channels: one below the control port, so 21 gives 20.
   */
  protected int dataPort;
  protected ServerSocket ss;
  /**
   * Guarded by this: add and remove both happen under the server's lock.
   */
  protected ArrayList<FtpThread> threads;
  /**
   * Keyed by user name; a later configuration line with the same name replaces the earlier one.
   */
  protected HashMap<String, User> users;
  protected String configFile;
  /** Commandes possible. La clé est la commande possible, la valeur la classe FtpRequest correspondante. */
  protected HashMap<String, FtpRequest> commands;
  /** Ports ouverts pour l'échanges de données. */
  protected HashMap<Integer, ServerSocket> openedSockets;
  
  /**
   * Construit un nouveau serveur FTP qui écoutera sur le port donné.
   * @param port Le port du serveur
   * @param configPath Le chemin absolu du fichier de configuration.
   * @param responsesPath Le chemin du fichier des réponses du serveur.
   */
  public Server (int port, String configPath, String responsesPath)
  {
    this.port = port;
    dataPort = port - 1;
    threads = new ArrayList<FtpThread> ();
    users = new HashMap<String, User> ();
    commands = new HashMap<String, FtpRequest> ();
    openedSockets = new HashMap<Integer, ServerSocket> ();
    // Configuration and response codes are loaded before the socket opens, so the first reply a
    // client thread sends can already be found. If the port can't be bound, ss stays null.
    loadConfiguration (configPath);
    loadCommands ();
    Keycode.loadFile (responsesPath);
    try
      {
        ss = new ServerSocket (port); // Allocation du socket
        System.out.println ("Server : Launched on port " + this.port);
      }
    catch (IOException ioe)
      {
        ioe.printStackTrace ();
      }
  }

  /*  GESTION DES COMMANDES  */

  /**
   * Charge les commandes possibles lors d'une connexion.
   * Les commandes implémentées sont
   * - USER, PASS, LIST, PORT, PWD, CWD, CDUP, QUIT, SYST, PASV, STOR, RETR
   */
  public void loadCommands ()
  {
    // Keys are upper case and the lookup is exact, so a lowercase code is rejected as invalid. One
    // request object per code is shared by every client thread.
    commands.put ("USER" , new RequestUser ());
    commands.put ("PASS" , new RequestPass ());
    commands.put ("LIST" , new RequestList ());
    commands.put ("PORT" , new RequestPort ());
    commands.put ("PWD" , new RequestPwd ());
    commands.put ("CWD", new RequestCwd ());
    commands.put ("CDUP", new RequestCdup ());
    commands.put ("QUIT", new RequestQuit ());
    commands.put ("SYST", new RequestSyst ());
    commands.put ("PASV", new RequestPasv ());
    commands.put ("STOR", new RequestStor ());
    commands.put ("RETR", new RequestRetr ());
  }

  /**
   * Retourne la commande correspondante à ccomd (la commande du client).
   *
   * @param ccomd : La commande du client.
   * @return La classe correspondant à la commande clien.
   * @throws InvalidCommandException si le code de la commande n'est pas géré par le serveur.
   */
  public FtpRequest getRequest (ClientCommand ccomd) throws InvalidCommandException
  {
    String key = ccomd.getCode ();
    // Vérifie que le code tapé par le client est géré par le serveur
    if(!commands.containsKey(key))
      {
        // Si ce n'est pas le cas, la commande lancera un InvalidCommandException
        throw new InvalidCommandException ();
      }
    else
      {
        // Sinon on retourne le code correspondant
        return commands.get (key);
      }
  }

  /**
   * Permet de récupérer les informations dans le fichier de configuration.
   * L'ordre d'enregistrement est "USER_NAME:USER_PASSWORD:ROOT_FOLDER_PATH".
   * Une ligne commencant par un '#' est considéré comme un commentaire.
   *
   * @param path : Le chemin absolue du fichier de configuration
   */
  public void loadConfiguration (String path)
  {
    File config = new File (path); // Allocation du fichier de configuration
    if (config.exists () && config.isFile () && config.canRead ()) // Le fichier existe ?
      {
        System.out.println ("Server : Configuration in progress");    
        try (BufferedReader br = new BufferedReader (new FileReader (path)))
          {
            String ligne;
            while ((ligne = br.readLine ()) != null)
              {
                if(!ligne.startsWith ("#"))
                  {
                    // Limit 3 keeps colons inside the root path, so "bob:secret:/srv/ftp/bob"
                    // splits into name, password and root; the name and password can't contain
                    // ":". Lines with fewer fields are skipped silently.
                    String [] values = ligne.split(":", 3);
                    if (values.length == 3)
                      {
                        File root_user = new File (values [2]);
                        // The root is stored in canonical form, which changeDirectory relies on
                        // when it compares canonical paths. A root that does not exist skips the
                        // user with a message.
                        if (root_user.exists ())
                          {
                            // Si le répertoire racine valide, on créé l'utilisateur
                            User user = new User (values [0], values [1], root_user.getCanonicalPath ());
                            users.put (values [0], user);
                          }
                        else
                          {
                            System.out.println ("Server : Error in '" + values [0] + "' user configuration");
                          }
                      }
                  }
              }
          }
        catch (IOException ioe)
          {
            ioe.printStackTrace ();
          }
        System.out.println ("Server : Configuration successful");
      }
    else // Sinon erreur, on l'indique à l'utilisateur.
      {
        System.out.println ("Server : Error with configuration file");
      }
  }

  /**
   * Attend et autorise un client à se connecter. Cette tâche est effectuée par un
   * thread créé pour l'occasion. Une fois ce thred créé, la méthode renvoi le controle au
   * programme principal qui puisqu'il est en boucle attend une autre connexion cliente.
   *
   */
  public void waitConnection ()
  {
    // Never returns; an accept error is printed and waiting resumes.
    while (true)
      {
        System.out.println ("Server : Waiting for client connections");
        try
          {
            // Attente du client
            Socket s = ss.accept (); // Attente du client
            FtpThread ftd = new FtpThread (s,this);  // Accepte la connexion du client via un Thread
            // Same monitor as removeFtpThread.
            synchronized (this)
              {
                threads.add (ftd);  // On ajoute ce Thread dans la liste des threads possible, avant qu'il ne puisse s'en retirer
              }
            ftd.start (); // Lancement du communiquage (dans la classe FtpThread)
            System.out.println ("Server : New client connection accepted");
          }
        catch (IOException ioe)
          {
            ioe.printStackTrace ();
          }
      }
  }

  /**
   * Permet de lancer le serveur avec deux paramètres : le port, le répertoire des fichiers de configuration.
   */
  public static void main (String [] args)
  {
    // Si on a bien les deux paramètres
    if (args.length == 2)
      {
        try
          {
            // The second argument is a directory holding both server.conf and responses.conf.
            Server server = new Server(Integer.parseInt (args [0]), args [1] + File.separatorChar + "server.conf", args [1] + File.separatorChar + "responses.conf");
            server.waitConnection ();
          }
        catch (NumberFormatException nfe)
          {
            System.out.println ("Port must be a number");
          }
      }
    else // Sinon, erreur, on imprime la synthaxe au client
      {
        System.out.println ("> java Server port configpath");
      }
  }

  /**
   * Vérifie si l'utilisateur existe (à partir du fichier de configuration)
   *
   * @param username : Le nom d'utilisateur
   */
  public boolean userExists (String username)
  {
    return users.containsKey (username);
  }
  
  /**
   * Retourne l'utilisatur correspondant au username.
   *
   * @param username : Le nom d'utilisateur
   *
   * @return L'utilisateur s'il existe.
   */
  public User getUser (String username)
  {
    return users.get (username);
  }
  
  /**
   * Supprime le FtpThread donné en paramètre.
   * @param ft : Le FtpThread à supprimer.
   */
  public synchronized void removeFtpThread (FtpThread ft)
  {
    threads.remove (ft);
  }

  /**
   * Retourne le port sur lequel le serveur écoute.
   * @return Le port.
   */
  public int getPort ()
  {
    return this.port;
  }

  /**
   * Retourne le port adéquat pour le canal de donnée.
   * @return Le port : int.
   */
  public int getDataPort ()
  {
    return this.dataPort;
  }

  /**
   * Permet d'ouvrir à nouveau un ServerSocket sur le port données.
   * Si le port est déjà utilisé ou ne peut être ouvert, le port suivant est essayé.
   * @param p : Le port où le serveur est attendu.
   * @return Le serveur ouvert.
   */
  public synchronized ServerSocket getOpenedSocket (int p)
  {
    // A port already in the map is skipped without reopening, since its socket belongs to another
    // channel. Example: with 20 taken, the next client gets 21.
    if (!openedSockets.containsKey (p))
      {
        ServerSocket temp = null;
        try
          {
            // The method is synchronized, so two threads can't record the same port.
            temp = new ServerSocket (p);
            openedSockets.put (p, temp);
            return openedSockets.get (p);
          }
        catch (IOException ioe) {}
      }
    // Reached both for a recorded port and for one that failed to bind; each step tries one port
    // higher.
    return getOpenedSocket (p + 1);
  }
  
  /**
   * Supprime un serveur grâce à son numéro de port.
   * @param p : Le port du serveur.
   */
  public synchronized void removeOpenedSocket (int p)
  {
    ServerSocket s = openedSockets.get (p);
    // An unknown port is ignored, which makes a repeated release harmless.
    if (s == null)
      {
        return;
      }
    try
      {
        s.close ();
      }
    catch (IOException ioe)
      {
        System.err.println ("Server : Error closing server socket");
      }
    // Removed even if close failed, so the port can be handed out again.
    openedSockets.remove (p);
  }

}
