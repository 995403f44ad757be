/*
 * A bean, saved per stock through java.beans XML persistence, holding the code and the
 * moving-average periods.
 */
package solvedex.graficos.elementos;

/**
 * Análises guardadas para um papel: os períodos das médias móveis exibidas no gráfico.
 */
public class AnaliseAcao {

    private String codAcao;
    /**
     * Empty by default, meaning no moving averages; never null unless set to null.
     */
    private int[] periodosMediasMoveis = new int[0];

    /**
     * The no-argument constructor lets XMLDecoder rebuild the object.
     */
    public AnaliseAcao() {
    }

    public AnaliseAcao(String codAcao) {
        this.codAcao = codAcao;
    }

    public String getCodAcao() {
        return codAcao;
    }

    public void setCodAcao(String codAcao) {
        this.codAcao = codAcao;
    }

    public int[] getPeriodosMediasMoveis() {
        return periodosMediasMoveis;
    }

    public void setPeriodosMediasMoveis(int[] periodosMediasMoveis) {
        // Keeps the array passed in, not a copy.
        this.periodosMediasMoveis = periodosMediasMoveis;
    }
}
