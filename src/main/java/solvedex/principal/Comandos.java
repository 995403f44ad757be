/*
 * Implements the toolbar actions on the active chart window. These cover zooming and panning its
 * axes, resetting or changing window settings, showing its bars in a table, editing moving-average
 * periods, exporting a JPEG, launching another process and reopening the stock in another
 * periodicity. Each Controle-based command first asks janelaAtiva for the window and stops when it
 * returns null, the user having been told already. Axis changes go straight to the window's
 * JFreeChart XYPlot, and settings changes end with atualizarJanelaTESTE to redraw.
 */
package solvedex.principal;

import solvedex.auxiliar.LeitorArquivoAnalise;
import solvedex.auxiliar.Utils;
import solvedex.telas.ConfiguracoesJanela;
import solvedex.telas.JanelaGraficos;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

/**
 * Comandos da barra de ferramentas; agem sobre o gráfico exibido.
 */
public class Comandos {

    /** Barras exibidas pelo Zoom Normal. */
    public static final int BARRAS_ZOOM_NORMAL = 60;
    /**
     * Shown whenever a command runs with no chart window open.
     */
    private static final String SEM_GRAFICO = "Nenhum gráfico aberto: digite o código de um papel";

    private Comandos() {
    }

    /**
     * O gráfico exibido, ou null depois de avisar que não há nenhum.
     */
    private static JanelaGraficos janelaAtiva(Controle controle) {
        JanelaGraficos janela = controle.getTela().getJanelaAtiva();
        if (janela == null) {
            controle.exibirInfo(SEM_GRAFICO);
        }
        return janela;
    }

    private static XYPlot plot(JanelaGraficos janela) {
        return janela.getGrafico().getXYPlot();
    }

    public static void cmdZoomHistorico(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela != null) {
            // Auto range on both axes shows the whole history; configure() makes the price axis
            // recompute its bounds at once.
            plot(janela).getDomainAxis().setAutoRange(true);
            plot(janela).getRangeAxis().setAutoRange(true);
            plot(janela).getRangeAxis().configure();
        }
    }

    public static void cmdZoomNormal(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela != null) {
            zoomUltimasBarras(janela, 0);
        }
    }

    public static void cmdZoomPrevisao(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela != null) {
            // Shows the same bars as Zoom Normal plus empty space of a third of that width on the
            // right.
            zoomUltimasBarras(janela, 1.0 / 3);
        }
    }

    /**
     * As últimas BARRAS_ZOOM_NORMAL barras, com meia barra de margem, mais uma sobra à direita
     * (fração da largura).
     */
    private static void zoomUltimasBarras(JanelaGraficos janela, double sobra) {
        // Uses the first series of the first dataset; an empty series leaves the axes as they are.
        XYDataset dados = plot(janela).getDataset(0);
        int n = dados.getItemCount(0);
        if (n == 0) {
            return;
        }
        // Starts at the first bar when there are fewer than BARRAS_ZOOM_NORMAL: 30 bars give
        // primeira 0, and 100 bars give primeira 40.
        int primeira = Math.max(0, n - BARRAS_ZOOM_NORMAL);
        double inicio = dados.getXValue(0, primeira);
        double fim = dados.getXValue(0, n - 1);
        // Half the average spacing between the bars shown, so the edge bars are not cut. With 100
        // bars, x[40]=0 and x[99]=590, the margin is 590/118 = 5 units on each side. With a single
        // bar the spacing is undefined and a fixed 43200000 is used.
        double margem = n - 1 > primeira ? (fim - inicio) / (2 * (n - 1 - primeira)) : 43200000;
        inicio -= margem;
        fim += margem;
        // Continuing the example, the padded span is -5 to 595; with sobra 1/3 the upper bound
        // becomes 595 + 600/3 = 795.
        plot(janela).getDomainAxis().setRange(inicio, fim + (fim - inicio) * sobra);
        // The price axis is refit to the bars now in view.
        plot(janela).getRangeAxis().setAutoRange(true);
        plot(janela).getRangeAxis().configure();
    }

    public static void cmdZoomMais(Controle controle) {
        // 0.5 halves the visible time span, zooming in.
        zoom(controle, 0.5);
    }

    public static void cmdZoomMenos(Controle controle) {
        // 2 doubles the visible time span, zooming out.
        zoom(controle, 2);
    }

    /**
     * Muda a largura do intervalo de tempo mantendo a borda direita.
     */
    private static void zoom(Controle controle, double fator) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela != null) {
            ValueAxis eixo = plot(janela).getDomainAxis();
            Range r = eixo.getRange();
            // With range [100,200] and fator 0.5 the result is [150,200]; fator 2 gives [0,200].
            eixo.setRange(r.getUpperBound() - r.getLength() * fator, r.getUpperBound());
        }
    }

    public static void cmdMoveEsquerda(Controle controle) {
        // Negative fractions move the view toward lower values, meaning earlier time or lower
        // price.
        mover(controle, false, -0.25);
    }

    public static void cmdMoveDireita(Controle controle) {
        mover(controle, false, 0.25);
    }

    public static void cmdMoveAcima(Controle controle) {
        mover(controle, true, 0.25);
    }

    public static void cmdMoveAbaixo(Controle controle) {
        mover(controle, true, -0.25);
    }

    /**
     * Desloca o intervalo de preço (preco) ou de tempo por uma fração da sua largura.
     */
    private static void mover(Controle controle, boolean preco, double fracao) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela != null) {
            ValueAxis eixo = preco ? plot(janela).getRangeAxis() : plot(janela).getDomainAxis();
            Range r = eixo.getRange();
            // The whole range moves by the fraction of its length: [100,200] shifted by 0.25
            // becomes [125,225].
            eixo.setRange(Range.shift(r, r.getLength() * fracao));
        }
    }

    public static void cmdAplicarDefault(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela != null) {
            // Fresh default settings replace the window's, with only its periodicity carried over;
            // the zoom is then reset before redrawing.
            janela.setConfiguracoesJanela(new ConfiguracoesJanela(janela.getConfiguracoesJanela().getPeriodicidade()));
            cmdZoomHistorico(controle);
            janela.atualizarJanelaTESTE();
        }
    }

    public static void cmdOpcoes(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela == null) {
            return;
        }
        JCheckBox diasUteis = new JCheckBox("Exibir somente dias úteis",
                janela.getConfiguracoesJanela().isExibeSomenteDiasUteis());
        // The checkbox is the dialog's content. Its state is applied only on OK; cancelling or
        // closing leaves the setting unchanged.
        if (JOptionPane.showConfirmDialog(controle.getTela(), diasUteis, "Opções", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            janela.getConfiguracoesJanela().setExibeSomenteDiasUteis(diasUteis.isSelected());
            cmdZoomHistorico(controle);
            janela.atualizarJanelaTESTE();
        }
    }

    /**
     * Tabela com os registros do gráfico.
     */
    public static void cmdHistorico(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela == null) {
            return;
        }
        GraficoAcao acao = janela.getAcao();
        // Times include hours and minutes only for intraday windows.
        SimpleDateFormat formato = new SimpleDateFormat(
                janela.getConfiguracoesJanela().isIntraday() ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy");
        DefaultTableModel modelo = new DefaultTableModel(
                new Object[] { "Data", "Abertura", "Máxima", "Mínima", "Fechamento", "Volume" }, 0);
        // One row per bar, in the iteration order of the chart's registros map; the money volume
        // and the trade count are not shown.
        for (Registro r : acao.getRegistros().values()) {
            modelo.addRow(new Object[] { formato.format(r.getTempo().getStart()), r.getOpen(), r.getHigh(), r.getLow(),
                    r.getClose(), r.getVolumeQuant() });
        }
        JDialog dialogo = new JDialog(controle.getTela(), "Tabela do Gráfico - " + acao.getTitulo());
        dialogo.add(new JScrollPane(new JTable(modelo)));
        dialogo.pack();
        dialogo.setLocationRelativeTo(controle.getTela());
        dialogo.setVisible(true);
    }

    /**
     * Pede os períodos das médias móveis; guarda-os na análise do papel.
     */
    public static void cmdIndices(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela == null) {
            return;
        }
        GraficoAcao acao = janela.getAcao();
        // Shows the current periods as editable text: [9, 21] becomes "9,21", and an empty array
        // becomes "".
        String atual = Arrays.toString(acao.getAnalise().getPeriodosMediasMoveis()).replaceAll("[\\[\\] ]", "");
        String texto = JOptionPane.showInputDialog(controle.getTela(),
                "Períodos das médias móveis, separados por vírgula (ex.: 9,21):", atual);
        // Null means the dialog was cancelled; nothing is changed.
        if (texto == null) {
            return;
        }
        // Blank input clears all periods. split drops trailing empty pieces, so "9,21," is read as
        // 9 and 21, while "9,,21" fails on the empty middle piece.
        String[] partes = texto.trim().isEmpty() ? new String[0] : texto.split(",");
        int[] periodos = new int[partes.length];
        try {
            for (int i = 0; i < partes.length; i++) {
                periodos[i] = Integer.parseInt(partes[i].trim());
                // Zero or negative periods go through the same error path as text that is not a
                // number.
                if (periodos[i] <= 0) {
                    throw new NumberFormatException(partes[i]);
                }
            }
        } catch (NumberFormatException ex) {
            Utils.exibeMsgErro("Períodos inválidos: " + texto + "\nInforme números inteiros positivos, ex.: 9,21");
            return;
        }
        // The new periods are set and saved to the stock's analysis file before the chart is
        // redrawn.
        acao.getAnalise().setPeriodosMediasMoveis(periodos);
        LeitorArquivoAnalise.getInstance().salvar(acao.getAnalise());
        janela.atualizarJanelaTESTE();
    }

    public static void cmdSalvarJPEG(Controle controle) {
        JanelaGraficos janela = janelaAtiva(controle);
        if (janela == null) {
            return;
        }
        JFileChooser escolha = new JFileChooser();
        // Suggests the stock code as the file name in the chooser's current folder.
        escolha.setSelectedFile(new File(janela.getAcao().getCodAcao() + ".jpg"));
        if (escolha.showSaveDialog(controle.getTela()) == JFileChooser.APPROVE_OPTION) {
            try {
                // The image has the chart panel's current on-screen size.
                ChartUtilities.saveChartAsJPEG(escolha.getSelectedFile(), janela.getGrafico(),
                        janela.getPainelGrafico().getWidth(), janela.getPainelGrafico().getHeight());
            } catch (IOException ex) {
                Utils.exibeMsgErro("Não conseguiu gravar " + escolha.getSelectedFile() + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Inicia outro processo do programa com os mesmos argumentos; herda o ambiente.
     */
    public static void cmdAbrirNovaInstancia(Controle controle) {
        try {
            // inheritIO sends the new process's output and errors to this process's console; the
            // child is not waited for.
            new ProcessBuilder(linhaNovaInstancia(controle.getConfiguracoesVolateis())).inheritIO().start();
        } catch (IOException ex) {
            Utils.exibeMsgErro("Não conseguiu abrir nova janela: " + ex.getMessage());
        }
    }

    static List<String> linhaNovaInstancia(ConfiguracoesVolateis configuracoes) {
        // The command is the java binary of the running JVM, the classpath from the volatile
        // settings and the Main class, followed by the original arguments unchanged.
        List<String> linha = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                configuracoes.getExecutavelSolvedex(), Main.class.getName()));
        linha.addAll(Arrays.asList(configuracoes.getArgs()));
        return linha;
    }

    /**
     * Abre o mesmo papel em outra periodicidade.
     */
    public static void cmdAplicarPeriodicidade(JanelaGraficos janela, String periodicidade) {
        // Takes the window itself instead of a Controle, so the missing-window message is shown
        // here with no parent.
        if (janela == null) {
            JOptionPane.showMessageDialog(null, SEM_GRAFICO);
            return;
        }
        // Goes through abrirGrafico, which calls encerrarAcao on the current chart and opens a new
        // one for the same code.
        janela.getAcao().getControle().abrirGrafico(janela.getAcao().getCodAcao(), periodicidade);
    }
}
