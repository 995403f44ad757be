/*
 * Holds a stock's code, its display name and a validity flag for one chart.
 */
package solvedex.principal;

/**
 * Um papel negociado: código, nome e se a base tem cotações dele.
 */
public class Papel {

    private String codAcao;
    /**
     * Empty until a name is set.
     */
    private String nomeAcao = "";
    /**
     * Assumed valid until marked otherwise.
     */
    private boolean papelValido = true;

    public Papel(String codAcao) {
        this.codAcao = codAcao;
    }

    public String getCodAcao() {
        return codAcao;
    }

    public void setCodAcao(String codAcao) {
        this.codAcao = codAcao;
    }

    public String getNomeAcao() {
        return nomeAcao;
    }

    public void setNomeAcao(String nomeAcao) {
        this.nomeAcao = nomeAcao;
    }

    public boolean isPapelValido() {
        return papelValido;
    }

    /**
     * Writes papelValido despite its name; isPapelValido reads the same field.
     */
    public void setAcaoValida(boolean acaoValida) {
        this.papelValido = acaoValida;
    }
}
