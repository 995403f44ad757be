package solvedex.auxiliar;

/**
 * Codificação Base64, entregue a java.util.Base64.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @param lineSep quebra as linhas a cada 76 caracteres (MIME)
     */
    public static String encodeToString(byte[] bytes, boolean lineSep) {
        return lineSep ? java.util.Base64.getMimeEncoder().encodeToString(bytes)
                : java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
