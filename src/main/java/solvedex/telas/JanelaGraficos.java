/*
 * Builds a Swing panel holding a JFreeChart candlestick chart of a GraficoAcao's records, with a
 * second dataset of simple moving averages drawn as lines. The constructor registers this window
 * with the GraficoAcao before any records are read, sets up the plot once, draws it with
 * atualizarJanelaTESTE and then calls janelaIniciou on the provider. Each redraw replaces the
 * registros field, and both the candle tooltips and the business-day axis labels look items up in
 * it by position, so its order must match the OHLC items. When only business days are shown, bar
 * times come from acao.getTempoRegistro(i, true), and FormatoDataRegistro turns axis dates back
 * into the real bar dates.
 */
package solvedex.telas;

import solvedex.principal.GraficoAcao;
import solvedex.principal.Registro;

import java.awt.BorderLayout;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.xy.DefaultOHLCDataset;
import org.jfree.data.xy.OHLCDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Painel com o gráfico de candles de um GraficoAcao e as médias móveis da sua análise.
 */
public class JanelaGraficos extends JPanel {

    private final GraficoAcao acao;
    private ConfiguracoesJanela configuracoesJanela;
    private final JFreeChart grafico;
    private final ChartPanel painelGrafico;
    /**
     * Snapshot replaced on every redraw: index i is item i of dataset 0, which the tooltip
     * generator and FormatoDataRegistro both depend on.
     */
    private ArrayList<Registro> registros = new ArrayList<>();

    public JanelaGraficos(GraficoAcao acao, String periodicidade) {
        super(new BorderLayout());
        this.acao = acao;
        this.configuracoesJanela = new ConfiguracoesJanela(periodicidade);
        // antes de qualquer leitura dos registros: o provedor pergunta a periodicidade à janela
        acao.setJanela(this);

        NumberAxis eixoPreco = new NumberAxis();
        // The price axis auto-ranges around the data instead of stretching down to zero.
        eixoPreco.setAutoRangeIncludesZero(false);
        CandlestickRenderer candles = new CandlestickRenderer();
        candles.setDrawVolume(false);
        candles.setMaxCandleWidthInMilliseconds(Double.MAX_VALUE); // o padrão (20 h) afina as barras mensais
        candles.setBaseToolTipGenerator(new XYToolTipGenerator() {
            public String generateToolTip(XYDataset dataset, int serie, int item) {
                // The series index is ignored because dataset 0 holds one series built in the same
                // order as registros.
                return registros.get(item).getTooltip();
            }
        });
        // Dataset 0 stays null here and is filled on the first call to atualizarJanelaTESTE.
        XYPlot plot = new XYPlot(null, new DateAxis(), eixoPreco, candles);
        // Renderer 1 draws dataset 1 (the moving averages) as lines with no shape markers.
        plot.setRenderer(1, new XYLineAndShapeRenderer(true, false));
        grafico = new JFreeChart(acao.getTitulo(), JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        painelGrafico = new ChartPanel(grafico);
        add(painelGrafico, BorderLayout.CENTER);
        // The chart already has data by the time the provider is told the window has started.
        atualizarJanelaTESTE();
        acao.getProvedor().janelaIniciou();
    }

    /**
     * Redesenha a partir dos registros do GraficoAcao, com um novo dataset montado nesta thread.
     */
    public void atualizarJanelaTESTE() {
        // The record values are copied into a new list, so later changes to the GraficoAcao map
        // cannot shift the positions the chart uses. The field is reassigned rather than cleared,
        // so a label formatter still holding the old list keeps a consistent one.
        registros = new ArrayList<>(acao.getRegistros().values());
        boolean diasUteis = configuracoesJanela.isExibeSomenteDiasUteis();
        OHLCDataItem[] itens = new OHLCDataItem[registros.size()];
        for (int i = 0; i < itens.length; i++) {
            Registro r = registros.get(i);
            // getTempoRegistro(i, false) copiaria todos os registros a cada barra
            Date x = (diasUteis ? acao.getTempoRegistro(i, true) : r.getTempo()).getStart();
            itens[i] = new OHLCDataItem(x, r.getOpen(), r.getHigh(), r.getLow(), r.getClose(), r.getVolumeQuant());
        }
        XYPlot plot = grafico.getXYPlot();
        plot.setDataset(0, new DefaultOHLCDataset(acao.getCodAcao(), itens));

        // Each moving average uses a sliding window sum over closes. For period 3 and closes 10,
        // 11, 12, 13, the sum at i=2 is 33, giving 11; at i=3 it adds 13 and drops 10, giving 36
        // and 12. Points begin at i = periodo - 1, so a period longer than the number of bars
        // yields an empty series.
        XYSeriesCollection medias = new XYSeriesCollection();
        for (int periodo : acao.getAnalise().getPeriodosMediasMoveis()) {
            XYSeries serie = new XYSeries("Média " + periodo);
            double soma = 0;
            for (int i = 0; i < itens.length; i++) {
                soma += itens[i].getClose().doubleValue();
                if (i >= periodo) {
                    soma -= itens[i - periodo].getClose().doubleValue();
                }
                if (i >= periodo - 1) {
                    serie.add(itens[i].getDate().getTime(), soma / periodo);
                }
            }
            medias.addSeries(serie);
        }
        plot.setDataset(1, medias);
        ((DateAxis) plot.getDomainAxis()).setDateFormatOverride(diasUteis ? new FormatoDataRegistro() : null);
        grafico.setTitle(acao.getTitulo());
    }

    /**
     * Com somente dias úteis, o eixo tem dias corridos a partir de 1900: o rótulo mostra a data
     * real da barra daquela posição.
     */
    private class FormatoDataRegistro extends SimpleDateFormat {

        /**
         * This is the origin of the business-day axis: the label position is the difference in day
         * serials, so an axis date of 3 Jan 1900 maps to registros index 2.
         */
        private final Day inicio = new Day(1, 1, 1900);

        FormatoDataRegistro() {
            // Intraday periodicities add hours and minutes to the label pattern.
            super(configuracoesJanela.isIntraday() ? "dd/MM/yy HH:mm" : "dd/MM/yy");
        }

        @Override
        public StringBuffer format(Date data, StringBuffer destino, FieldPosition posicao) {
            // antes de 1900 (margem do eixo) Day lançaria exceção e o gráfico não seria desenhado
            int pos = data.getTime() < inicio.getFirstMillisecond() ? -1
                    : (int) (new Day(data).getSerialIndex() - inicio.getSerialIndex());
            // The field is read once, so a redraw that replaces registros cannot change the list
            // between the bounds check and get.
            ArrayList<Registro> lista = registros;
            // Positions outside the records, such as axis margins past the last bar, keep the raw
            // axis date.
            if (pos >= 0 && pos < lista.size()) {
                data = lista.get(pos).getTempo().getStart();
            }
            return super.format(data, destino, posicao);
        }
    }

    public GraficoAcao getAcao() {
        return acao;
    }

    public ConfiguracoesJanela getConfiguracoesJanela() {
        return configuracoesJanela;
    }

    /**
     * The new settings take effect on the next atualizarJanelaTESTE, which rereads them and builds
     * a fresh label formatter.
     */
    public void setConfiguracoesJanela(ConfiguracoesJanela configuracoesJanela) {
        this.configuracoesJanela = configuracoesJanela;
    }

    public JFreeChart getGrafico() {
        return grafico;
    }

    public ChartPanel getPainelGrafico() {
        return painelGrafico;
    }
}
