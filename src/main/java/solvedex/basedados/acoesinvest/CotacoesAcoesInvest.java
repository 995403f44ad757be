/*
 * Connects one GraficoAcao chart to the Fornecedor quote feed, forwarding incoming records and
 * notifications to a Sincronismo built around this object. montarHistorico registers this client
 * with the fornecedor and blocks until Sincronismo reports that the history is complete. finalizar
 * later either removes the client from the fornecedor's queue or closes its chart number. Record
 * lookups check the chart first, then the records Sincronismo still holds.
 */
package solvedex.basedados.acoesinvest;

import solvedex.auxiliar.FormatadorPadrao;
import solvedex.principal.GraficoAcao;
import solvedex.principal.IProvedorCotacoes;
import solvedex.principal.Registro;

import java.text.ParseException;
import java.util.TreeMap;

import org.jfree.data.time.Day;
import org.jfree.data.time.Second;

/**
 * Gerenciar as cotações que vem do Fornecedor<br>
 * 
 */
public class CotacoesAcoesInvest implements IProvedorCotacoes, ClienteFornecedor{

    private GraficoAcao acao;
    private final Fornecedor fornecedor;
    private final Sincronismo sincronismo;
    /**
     * Null until the fornecedor calls setNumeroGrafico or the cache constructor copies the cached
     * number; finalizar branches on it.
     */
    private Integer numeroGrafico;

    public CotacoesAcoesInvest(Fornecedor fornecedor,GraficoAcao acao) {
        this.fornecedor = fornecedor;
        this.acao = acao;
        this.sincronismo = new Sincronismo(this);
        numeroGrafico=null;
    }

    public CotacoesAcoesInvest(Fornecedor fornecedor,CacheCotacoes cache,GraficoAcao acao) {
        this(fornecedor,acao);
        numeroGrafico=cache.getNumeroGrafico();
        acao.carregarAnalises();
        acao.setRegistros(cache.getRegistros());
    }
    
    public boolean montarHistorico() {
        // The building flag is set before iniciarProvedor, because the loop below waits until
        // Sincronismo clears montandoHistorico.
        sincronismo.montarHistorico();
        // Enviar comando para carregar o histórico.
        try {
            fornecedor.iniciarProvedor(this);
        }catch (Exception ex) {
            ex.printStackTrace();
            sincronismo.acabouDeMontarHistorico(); // o pedido não saiu: nenhum END virá
        }

        // Polls every 10 ms with no timeout, so the caller stays blocked until
        // acabouDeMontarHistorico runs; an interrupt is only printed and does not end the wait.
        while (this.sincronismo.montandoHistorico) {
            try {Thread.sleep(10);} catch (InterruptedException ex) {ex.printStackTrace();}
        }
        return true;
    }

    public void finalizar() {
        // Null means the fornecedor has not assigned a chart yet, so the client is only taken off
        // the queue.
        if (numeroGrafico == null) {
            fornecedor.retirarDaFila(this);
        } else {
            fornecedor.finalizarGrafico(numeroGrafico);
        }
    }

    protected GraficoAcao getAcao() {
        return acao;
    }

    public String getCodAcao() {
        return acao.getCodAcao();
    }

    public void setAcao(GraficoAcao acao) {
        this.acao = acao;
    }

    public void adicionarRegistro(Registro registro) {
        sincronismo.adicionarRegistro(registro);
    }

    public void atualizarExibicao() {
        sincronismo.atualizarExibicao();
    }

    public void acabouDeMontarHistorico() {
        sincronismo.acabouDeMontarHistorico();
    }

    public void janelaIniciou() {
        sincronismo.acabouDeAtualizarJanela();
    }

    public void suspenderAtualizacao(boolean suspender) {
        sincronismo.suspenderAtualizacao(suspender);
    }

    public String getDataInicial() {
        if (acao.getControle().getConfiguracoesVolateis().getDataInicialInvest()!=null) {
            return acao.getControle().getConfiguracoesVolateis().getDataInicialInvest();
        }

        Day hoje = new Day();
        // Without a configured date, the start is five calendar days before today, formatted as
        // yyyyMMdd, so month 3 and day 7 end in 0307.
        Day hojeMenosCinco=(Day) hoje.previous().previous().previous().previous().previous();
        return converterDataFormatoInvest(hojeMenosCinco);
    }

    private String converterDataFormatoInvest(Day hoje) {
        try {
            return ""+hoje.getYear()
                    +FormatadorPadrao.getDoisDigitosFormatter().valueToString(hoje.getMonth())
                    +FormatadorPadrao.getDoisDigitosFormatter().valueToString(hoje.getDayOfMonth());
        } catch (ParseException ex) {
           // A formatting failure makes the start date null.
           return null;
        }
    }

    public String getPeriodicidade() {
        return acao.getPeriodicidade();
    }

    public Registro getRegistro(Second datahora) {      
        Registro resultado = acao.getRegistro(datahora);
        if (resultado==null) {
            // Falls back to the records Sincronismo holds that have not reached the chart yet.
            resultado = sincronismo.getRegistroAguardando(datahora);
        }
        return resultado;
    }

    public Integer getNumeroGrafico() {
        return numeroGrafico;
    }

    public void setNumeroGrafico(int numeroGrafico) {
        this.numeroGrafico = numeroGrafico;
    }

    public void gerarTooltip(Registro registro) {
        registro.gerarTooltip(acao);
    }

    public TreeMap<Second, Registro> getRegistros() {
        return acao.getRegistros();
    }
}
