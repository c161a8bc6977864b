package server;

/**
 * Cette classe représente un utilisateur d'un serveur FTP.
 *
 */
public class User
{
  /** Identifiant de l'utilisateur. */
  protected String name;
  /** Mot de passe de l'utilisateur. */
  protected String password;
  /** Répertoire relié à l'utilisateur. */
  protected String directory;

  /**
   * Créé un utilisateur contenu api son nom, mot de passe et son dossier racine.
   *
   * @param n : Le nom d'utilisateur.
   * @param p : Le mot de passe de l'utilisateur.
   * @param d : Le nom du dossier racine de l'utilisateur.
   */
  public User(String n, String p, String d)
  {
    name = n;
    password = p;
    // d is the canonical root path when built by Server.loadConfiguration.
    directory = d;
  }
  
  /**
   * @param p : Le mot de passe à confirmer.
   * @return
   *  - true si le mot de passe est correct
   *  - false sinon
   */
  public boolean isPasswordCorrect (String p)
  {
    // An empty stored password accepts any input, null included; otherwise the match is exact and
    // case-sensitive, and a null input is refused.
    if(password.equals(""))
      {
        return true;
      }
    else
      {
        return password.equals(p);
      }
  }

  /**
   * Retourne le chemin vers la racine de l'utilisateur.
   * @return Le chemin.
   */
  public String getRootDirectory ()
  {
    return this.directory;
  }

}
