/*
 * Holds the quote history for one stock's chart as a TreeMap of Registro keyed by Second, so
 * entries stay in time order. The map is built lazily: the first getRegistros call loads the saved
 * analysis, then installs an empty map and asks the provider to rebuild the history. The provider
 * is chosen at construction: in INVEST mode it comes from the controller's supplier, and otherwise
 * it reads the local database. setJanela must be called before any method that reads the window's
 * periodicity or refreshes the display. encerrarAcao stops the provider and then saves the
 * analysis.
 */
package solvedex.principal;

import solvedex.auxiliar.LeitorArquivoAnalise;
import solvedex.basedados.ProvedorCotacoesBase;
import solvedex.graficos.elementos.AnaliseAcao;
import solvedex.telas.JanelaGraficos;

import java.util.ArrayList;
import java.util.TreeMap;

import org.jfree.data.time.Day;
import org.jfree.data.time.Second;
import org.jfree.date.DateUtilities;

public class GraficoAcao {

    private Papel papel;
    private JanelaGraficos janela;
    /**
     * Null means the history is not loaded yet; getRegistros uses that null as its trigger to
     * build it.
     */
    private TreeMap<Second, Registro> mapaRegistros = null;
    private AnaliseAcao analise;
    private final Controle controle;
    private IProvedorCotacoes provedor;
    /**
     * The method is synchronized, so another thread waits instead of skipping. This flag only
     * makes a reentrant call from the same thread return at once.
     */
    private boolean atualizando = false;

    public GraficoAcao(Controle controle, Papel papel, String periodicidade) {
        // controle is assigned before the provider is created because iniciarProvedorCotacoes
        // reads it through getControle(); the provider also receives this while construction is
        // still running.
        this.controle = controle;
        this.papel = papel;

        /*
         * Se o solvedex está rodando em modo INVEST, ele vai carregar o histórico a partir do INVEST.
         * Caso contrário, o histórico será carregado do banco de dados local.
         */
        iniciarProvedorCotacoes(controle, periodicidade);
    }

    public synchronized void atualizarExibicao() {
        if (this.atualizando == false) {
            this.atualizando = true;
            this.janela.atualizarJanelaTESTE();
            this.atualizando = false;
        }
    }

    public String getDescricaoPeriodicidade() {
        String periodicidade;
        String result;
        periodicidade = janela.getConfiguracoesJanela().getPeriodicidade();
        // "D" gives "Diário" and "1" gives "1 Minuto". Any other code falls to the last branch, so
        // "15" gives "15 Minutos".
        if (periodicidade.equalsIgnoreCase("D")) {
            result = "Diário";
        } else if (periodicidade.equalsIgnoreCase("S")) {
            result = "Semanal";
        } else if (periodicidade.equalsIgnoreCase("M")) {
            result = "Mensal";
        } else if (periodicidade.equalsIgnoreCase("1")) {
            result = "1 Minuto";
        } else {
            result = periodicidade + " Minutos";
        }
        return result;
    }

    private void iniciarProvedorCotacoes(Controle controle, String periodicidade) {
        // periodicidade is passed only to the INVEST provider; the local database provider ignores
        // it.
        if (controle.isModoInvest()) {
            this.provedor = getControle().getFornecedor().getNovaCotacoesAcoesInvest(this, periodicidade);
        } else {
            this.provedor = new ProvedorCotacoesBase(this, controle.getConfiguracoesSolvedex().getPathBaseDados());
        }
    }

    public void encerrarAcao() {
        // The provider is stopped before the analysis is saved.
        this.provedor.finalizar();
        // salvar configurações da ação
        salvarAnalises();
    }

    public void salvarAnalises() {
        LeitorArquivoAnalise.getInstance().salvar(getAnalise());
    }

    public TreeMap<Second, Registro> getRegistros() {
        if (mapaRegistros == null) {
            // The analysis is set before the history is built, so code that reads getAnalise
            // during the rebuild sees it.
            carregarAnalises();
            carregarAcao();
        }
        return mapaRegistros;
    }

    private void carregarAcao() {
        reconstruir();
    }

    public void carregarAnalises() {
        setAnalise(LeitorArquivoAnalise.getInstance().getAnaliseAcao(getCodAcao()));
    }

    /**
     * Example with keys 10:00 and 10:01: a record at 10:01 is copied into the existing entry,
     * which keeps its identity. One at 10:02 is appended. One at 09:59 is dropped with a debug
     * print. The first call may trigger the lazy load.
     */
    public synchronized void adicionarRegistro(Registro r) {

        Registro regExistente;
        regExistente = getRegistros().get(r.getTempo());
        if (regExistente != null) {
            Registro.copiaDados(r, regExistente);
            regExistente.gerarTooltip(this);
        } else {
            if (getRegistros().isEmpty() || r.getTempo().compareTo(getRegistros().lastKey()) >= 0) {
                getRegistros().put(r.getTempo(), r);
                r.gerarTooltip(this);
            } else {
                // TODO EXCLUIR LOG
                System.out.println("[DEBUG] Registro atrasado!: " + r);
            }
        }
    }

    public Registro getRegistro(Second tempo) {
        return getRegistros().get(tempo);
    }

    public Registro getRegistro(int i) {
        // Each call copies all values into a new list, so cost grows with history size; the index
        // follows time order, and an out-of-range index throws.
        return new ArrayList<>(getRegistros().values()).get(i);
    }

    public Day getDataCorrida(int pos) {
        return criarDataCorrida(pos);
    }

    public Day getDataRegistro(int pos, boolean exibeSomenteDiasUteis) {
        // When the flag is true, a synthetic day chosen only by position replaces the record's
        // real date, which gives an axis without gaps.
        return exibeSomenteDiasUteis ? getDataCorrida(pos) : getRegistro(pos).getData();
    }

    public Second getTempoCorrido(int pos) {
        return criarTempoCorrido(pos);
    }

    public Second getTempoRegistro(int pos, boolean exibeSomenteDiasUteis) {
        return exibeSomenteDiasUteis ? getTempoCorrido(pos) : getRegistro(pos).getTempo();
    }

    private Second criarTempoCorrido(int contador) {
        Day d = criarDataCorrida(contador);
        // The synthetic day is turned into a Second at that day's start.
        return new Second(d.getStart());
    }

    private Day criarDataCorrida(int contador) {
        // Positions map to consecutive day numbers starting at 1 in 1900, so position 0 gives day
        // 1 and position 5 gives day 6.
        return new Day(DateUtilities.createDate(1900, 1, (contador + 1)));
    }

    public String getCodAcao() {
        return papel.getCodAcao();
    }

    public void setCodAcao(String codAcao) {
        papel.setCodAcao(codAcao);
    }

    public int getNumeroRegistros() {
        return getRegistros().size();
    }

    public String getTitulo() {
        String periodicidade = getDescricaoPeriodicidade();
        return papel.getCodAcao() + "   < " + periodicidade + " >";
    }

    public String getNomeAcao() {
        return papel.getNomeAcao();
    }

    public void setNomeAcao(String nomeAcao) {
        papel.setNomeAcao(nomeAcao);
    }

    public AnaliseAcao getAnalise() {
        return analise;
    }

    public void setAnalise(AnaliseAcao analise) {
        this.analise = analise;
    }

    public boolean isAcaoValida() {
        return papel.isPapelValido();
    }

    public void setAcaoValida(boolean acaoValida) {
        papel.setAcaoValida(acaoValida);
    }

    public JanelaGraficos getJanela() {
        return janela;
    }

    public void setJanela(JanelaGraficos janela) {
        this.janela = janela;
    }

    public String getPeriodicidade() {
        return janela.getConfiguracoesJanela().getPeriodicidade();
    }

    public Papel getPapel() {
        return papel;
    }

    public void setPapel(Papel papel) {
        this.papel = papel;
    }

    public Controle getControle() {
        return controle;
    }

    public IProvedorCotacoes getProvedor() {
        return provedor;
    }

    public void reconstruir() {
        // The empty map is installed before montarHistorico runs, so calls to getRegistros during
        // the rebuild find a non-null map and do not start another load.
        mapaRegistros = new TreeMap<>();
        provedor.montarHistorico();
    }

    public void setRegistros(TreeMap<Second, Registro> registros) {
        // This replaces the map directly and skips the time-order check done in adicionarRegistro.
        this.mapaRegistros = registros;
    }

    public Registro getUltimoRegistro() {
        Registro result;
        // On an empty history, getRegistro(-1) throws; the exception is caught and null is
        // returned after printing the stack trace.
        try {
            // último registro
            result = getRegistro(getNumeroRegistros() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
