/*
 * Loads the saved machine settings from an XML file, falling back to defaults when the file is
 * absent or cannot be read as this type.
 */
package solvedex.principal;

import solvedex.auxiliar.ConfiguracaoXML;

import java.io.File;

/**
 * Configurações guardadas na máquina, lidas de conf/configuracoesSolvedex.xml.
 */
public class ConfiguracoesSolvedex {

    public static final String ARQUIVO = "conf/configuracoesSolvedex.xml";
    /**
     * A relative path, resolved against the working directory; "base" is the default when no
     * settings file exists.
     */
    private String pathBaseDados = "base";

    public static ConfiguracoesSolvedex carregar() {
        if (new File(ARQUIVO).exists()) {
            try {
                return (ConfiguracoesSolvedex) new ConfiguracaoXML(ARQUIVO).recuperaDoXML();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new ConfiguracoesSolvedex();
    }

    public String getPathBaseDados() {
        return pathBaseDados;
    }

    public void setPathBaseDados(String pathBaseDados) {
        this.pathBaseDados = pathBaseDados;
    }
}
