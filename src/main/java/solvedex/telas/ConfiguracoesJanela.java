package solvedex.telas;

/**
 * Configurações de exibição de uma janela de gráfico.
 */
public class ConfiguracoesJanela {

    private final String periodicidade;
    private boolean exibeSomenteDiasUteis = false;

    public ConfiguracoesJanela(String periodicidade) {
        this.periodicidade = periodicidade;
    }

    public String getPeriodicidade() {
        return periodicidade;
    }

    /**
     * Periodicidade em minutos (nem D, nem S, nem M).
     */
    public boolean isIntraday() {
        return !(periodicidade.equalsIgnoreCase("D") || periodicidade.equalsIgnoreCase("S")
                || periodicidade.equalsIgnoreCase("M"));
    }

    public boolean isExibeSomenteDiasUteis() {
        return exibeSomenteDiasUteis;
    }

    public void setExibeSomenteDiasUteis(boolean exibeSomenteDiasUteis) {
        this.exibeSomenteDiasUteis = exibeSomenteDiasUteis;
    }
}
