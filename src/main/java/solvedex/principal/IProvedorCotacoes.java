/*
 * Contract for quote sources: build history, stop, window start, pause updates.
 */
package solvedex.principal;

public interface IProvedorCotacoes {

    public boolean montarHistorico();

    public void finalizar();

    public void janelaIniciou();

    void suspenderAtualizacao(boolean suspender);

}
