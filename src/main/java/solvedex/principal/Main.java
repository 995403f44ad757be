package solvedex.principal;

/**
 * Classe responsável por dar o pontapé inicial no Solvedex.
 */
public class Main {

    public Main() {
    }

    /**
     * All startup work happens in the Controle constructor.
     */
    public static void main(String[] args) {
        new Controle(args);
    }
}
