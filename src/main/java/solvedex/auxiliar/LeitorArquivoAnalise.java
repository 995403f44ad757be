/*
 * Maps a stock code to its analysis file and converts between that file and an AnaliseAcao. When
 * the file is absent or unreadable it falls back to an empty analysis. A single shared instance is
 * handed out.
 */
package solvedex.auxiliar;

import solvedex.graficos.elementos.AnaliseAcao;

import java.io.File;

/**
 * Lê e grava as análises de cada papel em conf/analises/&lt;CODIGO&gt;.xml.
 */
public class LeitorArquivoAnalise {

    private static final String DIRETORIO = "conf/analises/";
    private static LeitorArquivoAnalise instancia;

    private LeitorArquivoAnalise() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized LeitorArquivoAnalise getInstance() {
        if (instancia == null) {
            instancia = new LeitorArquivoAnalise();
        }
        return instancia;
    }

    private String nomeArquivo(String codAcao) {
        // Upper-casing makes "petr4" and "PETR4" share conf/analises/PETR4.xml.
        return DIRETORIO + codAcao.toUpperCase() + ".xml";
    }

    public AnaliseAcao getAnaliseAcao(String codAcao) {
        if (new File(nomeArquivo(codAcao)).exists()) {
            try {
                return (AnaliseAcao) new ConfiguracaoXML(nomeArquivo(codAcao)).recuperaDoXML();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A fresh analysis has no moving-average periods and is not written until salvar is
        // called.
        return new AnaliseAcao(codAcao);
    }

    public void salvar(AnaliseAcao analise) {
        new ConfiguracaoXML(nomeArquivo(analise.getCodAcao())).guardaNoXML(analise);
    }
}
