package server;

/**
 * Cette classe désigne une commande client, c'est-à-dire comporte un code
 * et peut contenir une chaine de charactère en paramètre (par exemple le nombre de
 * retour à l'intérieur d'une borne).
 *
 */
public class ClientCommand
{
  /** Le code de la commande*/
  protected String code;
  /** Le paramètre est une chaine de charactère, facultative. */
  protected String parameter;

  /**
   * Créé une nouvelle instance d'une commande client.
   *
   * @param line : La ligne de commande, correspondant au flux entrant du client.
   *
   * @exception InvalideCommandException : Exception lancé si la ligne donnée en paramètre n'est pas une commande valide, soit qu'elle soit vide, ou que son code dépassent les 4 charactères.
   */
  public ClientCommand (String line) throws InvalidCommandException
  {
    // A null line, as read at end of the control stream, is rejected like a malformed command.
    if (line == null)
      {
        throw new InvalidCommandException ();
      }
    parameter = new String ();
    line = line.trim (); // On supprime les espaces à droites er à gauche potenetielles

    // Split at the first space only, so the parameter keeps inner spaces: "STOR my file.txt" gives
    // code "STOR" and parameter "my file.txt".
    String [] decomposition = line.split (" ", 2); // On décompose la ligne par rapport au premier espace (qui delimite théoriquement le code de la ligne de son paramètre)
    // An empty or blank line yields the code "", which passes the length check.
    code = decomposition [0];
    // On vérifie que le code fait au plus 4 charactères
    if (code.length () > 4)
      {
        throw new InvalidCommandException ();
      }
    if (decomposition.length > 1)
      {
        parameter = decomposition [1];
      }
  }

  /**
   * Créé une nouvelle instance d'une commande client.
   *
   * @param code : Le code de la commande
   * @param parameter : Le paramètre facultatif de la commande.
   */
  public ClientCommand (String code, String parameter)
  {
    // No checks here: the code is not limited to four characters and the parameter may be null.
    this.code = code;
    this.parameter = parameter;
  }

  /**
   * @return Le code de la commande
   */
  public String getCode ()
  {
    return code;
  }

  /**
   * @return Le paramètre de la commande si elle en contient un. La chaine retournée est vide sinon.
   */
  public String getParameter ()
  {
    return parameter;
  }

}
