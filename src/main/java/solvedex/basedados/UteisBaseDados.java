package solvedex.basedados;

import java.io.File;

import org.jfree.data.time.Day;
import org.jfree.data.time.Second;

/**
 * Funções de apoio da base de dados local.
 */
public class UteisBaseDados {

    private UteisBaseDados() {
    }

    /**
     * O arquivo diário do papel existe na base.
     */
    public static boolean existePapel(String diretorio, String codAcao) {
        return new File(Cotacoes.nomeArquivo(diretorio, codAcao, "D")).exists();
    }

    public static boolean removeArquivo(String diretorio, String codAcao) {
        return new File(Cotacoes.nomeArquivo(diretorio, codAcao, "D")).delete();
    }

    public static Day hoje() {
        return new Day();
    }

    /**
     * @param data yyyyMMdd
     * @param hora HHmm
     */
    public static Second converterEmSecond(String data, String hora) {
        return new Second(0, Integer.parseInt(hora.substring(2, 4)), Integer.parseInt(hora.substring(0, 2)),
                Integer.parseInt(data.substring(6, 8)), Integer.parseInt(data.substring(4, 6)),
                Integer.parseInt(data.substring(0, 4)));
    }

    /**
     * Texto de um campo de tamanho fixo terminado em zero.
     */
    public static String converteCString2Java(byte[] b, int inicio, int tamanho) {
        int fim = inicio;
        while (fim < inicio + tamanho && fim < b.length && b[fim] != 0) {
            fim++;
        }
        return new String(b, inicio, fim - inicio).trim();
    }
}
