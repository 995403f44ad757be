/*
 * Snapshot of a chart's quotation state taken from a CotacoesAcoesInvest: symbol, start date,
 * periodicity, chart number and record map. CotacoesAcoesInvest's cache constructor takes it back,
 * copying the chart number and handing the record map to a new chart. The ClienteFornecedor
 * notification methods are empty here, so only the getters and the record map carry behaviour.
 */
package solvedex.basedados.acoesinvest;

import solvedex.principal.Papel;
import solvedex.principal.Registro;

import java.util.TreeMap;

import org.jfree.data.time.Second;

/**
 * Agrupar as informações do gráfico e as cotações em um determinado momento no tempo, para que se possa voltar a este momento.<br>
 */
public class CacheCotacoes implements ClienteFornecedor{
        
    private Papel papel;
    private String dataInicial; 
    private String periodicidade;
    private int numeroGrafico;
    private TreeMap<Second,Registro> mapaRegistros=null;

    public CacheCotacoes(CotacoesAcoesInvest cotacoes) {
        this.papel = cotacoes.getAcao().getPapel();
        this.dataInicial = cotacoes.getDataInicial();
        this.periodicidade = cotacoes.getPeriodicidade();
        this.numeroGrafico= cotacoes.getNumeroGrafico();
        // adicionarRegistro and getRegistro both work on this map, which getRegistros returns as
        // is.
        this.mapaRegistros = cotacoes.getAcao().getRegistros();
    }

    public String getCodAcao() {
        return papel.getCodAcao();
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public String getPeriodicidade() {
        return periodicidade;
    }


    public Integer getNumeroGrafico() {
        return numeroGrafico;
    }

    public void setNumeroGrafico(int numeroGrafico) {
        this.numeroGrafico = numeroGrafico;
    }

    public void acabouDeMontarHistorico() {
        
    }

    public void adicionarRegistro(Registro registro) {
        // Keyed by the record's second, so a record with the same time replaces the earlier one.
        mapaRegistros.put(registro.getTempo(), registro);
    }

    public void atualizarExibicao() {
        
    }

    public Registro getRegistro(Second datahora) {
        return mapaRegistros.get(datahora);
    }

    public void gerarTooltip(Registro registro) {
        
    }

    public TreeMap<Second, Registro> getRegistros() {
        return mapaRegistros;
    }
 
    
}
