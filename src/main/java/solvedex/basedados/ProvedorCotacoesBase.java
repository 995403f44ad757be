/*
 * Supplies a chart with the bars stored in the local base for its stock and periodicity, loaded
 * once. The update hooks of the interface do nothing because the data never changes after loading.
 */
package solvedex.basedados;

import solvedex.principal.GraficoAcao;
import solvedex.principal.IProvedorCotacoes;
import solvedex.principal.Registro;

import java.util.ArrayList;

/**
 * Cotações lidas da base local; não se movem depois de lidas.
 */
public class ProvedorCotacoesBase implements IProvedorCotacoes {

    private final GraficoAcao acao;
    private final String pathBaseDados;

    public ProvedorCotacoesBase(GraficoAcao acao, String pathBaseDados) {
        this.acao = acao;
        this.pathBaseDados = pathBaseDados;
    }

    public boolean montarHistorico() {
        // Bars are handed to the chart in file order, oldest first; with no file or no parsable
        // bar nothing is added.
        ArrayList<Registro> registros = new Cotacoes(acao.getCodAcao(), pathBaseDados, acao.getPeriodicidade())
                .leRegistros();
        for (Registro r : registros) {
            acao.adicionarRegistro(r);
        }
        // The chart is marked valid only when at least one bar was read, and the same result is
        // returned.
        acao.setAcaoValida(!registros.isEmpty());
        return !registros.isEmpty();
    }

    public void finalizar() {
    }

    public void janelaIniciou() {
    }

    public void suspenderAtualizacao(boolean suspender) {
    }
}
