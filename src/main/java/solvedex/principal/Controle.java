/*
 * Builds the program's core objects in a fixed order at startup and holds them for the rest of the
 * run, then swaps the chart shown in the main window on request. Settings come first. The
 * Fornecedor is started next, in INVEST mode only, then the main window is built, and finally the
 * chart named on the command line is opened. Other classes reach these objects through the
 * getters.
 */
package solvedex.principal;

import solvedex.auxiliar.Criptografia;
import solvedex.auxiliar.Utils;
import solvedex.basedados.acoesinvest.Fornecedor;
import solvedex.telas.JanelaGraficos;
import solvedex.telas.TelaSolvedex;

import javax.swing.JOptionPane;

/**
 * Liga as partes do programa: configurações, fornecedor de cotações (modo INVEST) e a tela.
 */
public class Controle {

    private final ConfiguracoesVolateis configuracoesVolateis;
    private final ConfiguracoesSolvedex configuracoesSolvedex;
    private final Criptografia criptografia;
    /**
     * Stays null outside INVEST mode.
     */
    private Fornecedor fornecedor;
    private final TelaSolvedex tela;

    public Controle(String[] args) {
        configuracoesVolateis = new ConfiguracoesVolateis(args);
        configuracoesSolvedex = ConfiguracoesSolvedex.carregar();
        criptografia = new Criptografia();
        if (isModoInvest()) {
            fornecedor = new Fornecedor();
            // Startup aborts with exit status 1, before any window is created, when iniciar
            // reports failure.
            if (!fornecedor.iniciar()) {
                Utils.exibeMsgErro("Não conseguiu conectar ao servidor de cotações");
                System.exit(1);
            }
        }
        // The window receives this Controle before tela is assigned, so getTela() returns null
        // during the TelaSolvedex constructor.
        tela = new TelaSolvedex(this);
        tela.setVisible(true);
        if (isModoInvest()) {
            // In INVEST mode the chart opens right after the window is shown, using the stock and
            // periodicity from the arguments.
            abrirGrafico(configuracoesVolateis.getAcaoInvest(), configuracoesVolateis.getPeriodicidadeInvest());
        }
    }

    /**
     * Troca o gráfico exibido pelo do papel na periodicidade pedida. O gráfico atual é encerrado
     * antes, para que o Fornecedor o guarde em cache.
     */
    public void abrirGrafico(String codAcao, String periodicidade) {
        JanelaGraficos atual = tela.getJanelaAtiva();
        if (atual != null) {
            atual.getAcao().encerrarAcao();
        }
        // A new Papel is created on every call; nothing from the previous chart is reused.
        GraficoAcao acao = new GraficoAcao(this, new Papel(codAcao), periodicidade);
        tela.setJanelaAtiva(new JanelaGraficos(acao, periodicidade));
        // The chart is installed even when it is empty; the message only explains why it has no
        // bars.
        if (!acao.isAcaoValida()) {
            exibirInfo("A base de dados não tem cotações de " + codAcao + " (" + acao.getDescricaoPeriodicidade() + ")");
        }
    }

    public void exibirInfo(String mensagem) {
        JOptionPane.showMessageDialog(tela, mensagem, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    public boolean isModoInvest() {
        return configuracoesVolateis.getModo() == ConfiguracoesVolateis.MODO_INVEST;
    }

    public TelaSolvedex getTela() {
        return tela;
    }

    public ConfiguracoesVolateis getConfiguracoesVolateis() {
        return configuracoesVolateis;
    }

    public ConfiguracoesSolvedex getConfiguracoesSolvedex() {
        return configuracoesSolvedex;
    }

    public Criptografia getCriptografia() {
        return criptografia;
    }

    public Fornecedor getFornecedor() {
        return fornecedor;
    }
}
