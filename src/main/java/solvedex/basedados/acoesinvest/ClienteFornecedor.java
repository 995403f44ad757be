package solvedex.basedados.acoesinvest;

import solvedex.principal.Registro;

import java.util.TreeMap;

import org.jfree.data.time.Second;

/**
 * Definir os métodos que o Fornecedor pode usar no Cliente<br>
 */
public interface ClienteFornecedor {

    public String getCodAcao();

    public String getDataInicial();
    public String getPeriodicidade();

    /**
     * Informar ao cliente o número do gráfico que representa o cliente.<br>
     * Essa informação serve para o Fornecedor encontrar o cliente correto.<br>
     * @param numeroGrafico
     */
    public void setNumeroGrafico(int numeroGrafico);

    /**
     * Informar ao cliente que o fornecedor acabou de montar o histórico de cotações.<br>
     */
    public void acabouDeMontarHistorico();

    public void adicionarRegistro(Registro registro);
    public void atualizarExibicao();
    public Registro getRegistro(Second datahora);
    public void gerarTooltip(Registro registro);

    public Integer getNumeroGrafico();
    
    public TreeMap<Second, Registro> getRegistros();
    
}
