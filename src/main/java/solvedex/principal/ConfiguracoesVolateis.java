/*
 * Holds the settings for one run. The constructor first parses the command-line arguments to
 * choose local or INVEST mode. It then records the filesystem path of the running code's location.
 * Last, if conf/configuracaoBaseDados.xml exists, it loads the vendor name, user and password from
 * that file. A failure while reading the XML shows an error message and prints the stack trace,
 * and the vendor fields may stay at their empty defaults.
 */
package solvedex.principal;

import solvedex.auxiliar.ConfiguracaoXML;
import solvedex.auxiliar.Utils;
import solvedex.basedados.ConfiguracaoBaseDados;

import java.io.File;

public class ConfiguracoesVolateis {

    public static final String PARAMETRO_INVEST = "INVEST";
    public static final int MODO_LOCAL = 1;
    public static final int MODO_INVEST = 2;
    /**
     * No code in this class assigns this value to modo.
     */
    public static final int MODO_TESTE = 99;
    private final String[] args;
    /**
     * The three vendor fields start as empty strings, so they are never null even when no XML file
     * is found.
     */
    private boolean log = false;
    private String vendor = "";
    private String usuarioVendor = "";
    private String senhaVendor = "";
    /**
     * Stays at the int default 0 when the first argument is present but is not INVEST, which
     * matches none of the MODO constants.
     */
    private int modo;
    // PARÂMETROS OPCIONAIS
    public String acaoInvest = "";
    /**
     * These stay null outside INVEST mode; dataInicialInvest is set only when a fourth argument is
     * given.
     */
    private String periodicidadeInvest = null;
    private String dataInicialInvest = null;
    private String executavelSolvedex = null;

    public ConfiguracoesVolateis(String[] args) {
        this.args = args;
        tratarParametros();

        // The code source location is the jar file or classes directory this class was loaded
        // from, taken as a URL path.
        File f = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
        // Only %20 is turned back into a space, so "/opt/My%20Dir/app.jar" becomes "/opt/My
        // Dir/app.jar" while any other percent-escape stays encoded.
        executavelSolvedex = f.getPath().replaceAll("%20", " "); // caminho do executável do Solvedex
        // carregar configuracoes armazenadas na máquina
        File arquivo = new File("conf/configuracaoBaseDados.xml");
        ConfiguracaoBaseDados configuracao = null;
        ConfiguracaoXML configuracaoXML = null;

        // The relative path resolves against the process working directory, not against
        // executavelSolvedex.
        if (arquivo.exists()) { // se o arquivo existe
            configuracaoXML = new ConfiguracaoXML("conf/configuracaoBaseDados.xml");
            try {
                // recuperando objeto
                configuracao = (ConfiguracaoBaseDados) (configuracaoXML.recuperaDoXML());
                this.vendor = configuracao.getVendor();
                this.usuarioVendor = configuracao.getUsuarioVendor();
                this.senhaVendor = configuracao.getSenhaVendor();
            } catch (Exception ex) {
                Utils.exibeMsgErro("Erro ao ler aqrquivo conf/configuracaoBaseDados.xml");
                ex.printStackTrace();
            }
        }
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public String getUsuarioVendor() {
        return usuarioVendor;
    }

    public void setUsuarioVendor(String usuarioVendor) {
        this.usuarioVendor = usuarioVendor;
    }

    public String getSenhaVendor() {
        return senhaVendor;
    }

    public void setSenhaVendor(String senhaVendor) {
        this.senhaVendor = senhaVendor;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Example: {"INVEST","ABC3","D"} sets MODO_INVEST, acaoInvest "ABC3" and periodicity "D" with
     * no start date. An empty array sets MODO_LOCAL.
     */
    private void tratarParametros() {
        if (args.length > 0) {
            if (args[0].equals(PARAMETRO_INVEST)) {
                // With INVEST followed by one argument, or by four or more, the run shows the
                // usage message and ends.
                if (args.length == 3 || args.length == 4) {
                    modo = MODO_INVEST;
                    acaoInvest = args[1];
                    periodicidadeInvest = args[2];
                    if (args.length == 4) {
                        dataInicialInvest = args[3];
                    }
                } else {
                    Utils.exibeMsgErro("Número de parâmetros incorreto!\nINVEST <codAcao> <periodicidade> [<dataInicial>]");
                    // This exits the JVM from inside the constructor, so the caller never receives
                    // an instance.
                    System.exit(1);
                }
            }
        } else {
            modo = MODO_LOCAL;
        }
    }

    /**
     * Retorna o modo atual de execução do Solvedex em que:
     * 
     * 1 = Local
     * 2 = Invest
     * 99 = Teste
     * 
     * 
     * @return
     */
    public int getModo() {
        return modo;
    }

    public String getAcaoInvest() {
        return acaoInvest;
    }

    public String getPeriodicidadeInvest() {
        return periodicidadeInvest;
    }

    public void setPeriodicidadeInvest(String periodicidade) {
        this.periodicidadeInvest = periodicidade;
    }

    public String getExecutavelSolvedex() {
        return executavelSolvedex;
    }

    public void setExecutavelSolvedex(String executavelSolvedex) {
        this.executavelSolvedex = executavelSolvedex;
    }

    public String[] getArgs() {
        // This returns the same array passed to the constructor, not a copy.
        return args;
    }

    public String getDataInicialInvest() {
        return dataInicialInvest;
    }
}
