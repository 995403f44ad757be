/*
 * Drives the Comandos actions on a Controle whose database path points to a temporary folder
 * holding a daily file (130 weekday bars from 2020-01-06) and a monthly file (12 bars from
 * 2019-01-01). Commands without dialogs run synchronously on the EDT via cmd or Telas.naEDT.
 * Commands that open a dialog are queued with Telas.depois, and the test thread then finds and
 * answers the dialog. Results are checked on the axes and datasets of the active window's plot.
 * Teardown disposes every window and deletes the analysis file written for the code.
 */
package solvedex.principal;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.time.Day;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvedex.Telas;
import solvedex.auxiliar.LeitorArquivoAnalise;
import solvedex.telas.JanelaGraficos;

public class ComandosTest {

    private static final String COD = "TCMD4";
    private static final long DIA = 86400000L;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Controle controle;

    /**
     * i*7%13 groups as (i*7)%13: i=0 gives 18, i=1 gives 20+7+1-2 = 26, i=2 gives 20+1+2-2 = 21.
     */
    private static double fech(int i) {
        return 20 + i * 7 % 13 + i % 5 - 2;
    }

    private static void gravar(File f, LocalDate d, int n, boolean mensal) throws Exception {
        StringBuilder s = new StringBuilder();
        // The date advances every pass but i counts only written rows, so skipping weekends still
        // yields n bars.
        for (int i = 0; i < n; d = mensal ? d.plusMonths(1) : d.plusDays(1)) {
            // getValue 6 and 7 are Saturday and Sunday.
            if (!mensal && d.getDayOfWeek().getValue() > 5) {
                continue;
            }
            double o = 20 + i * 7 % 13, c = fech(i);
            // High and low are one beyond the larger and smaller of open and close, so every bar
            // is consistent; volume is 1000+i.
            s.append(String.format(Locale.ROOT, "%s 00:00:00;%s;%s;%s;%s;%d;0;0%n", d, o, Math.max(o, c) + 1,
                    Math.min(o, c) - 1, c, 1000 + i++));
        }
        Files.write(f.toPath(), s.toString().getBytes());
    }

    @Before
    public void abrir() throws Exception {
        gravar(tmp.newFile(COD + ".D"), LocalDate.of(2020, 1, 6), 130, false);
        gravar(tmp.newFile(COD + ".M"), LocalDate.of(2019, 1, 1), 12, true);
        controle = Telas.naEDT(() -> {
            Controle c = new Controle(new String[0]);
            // The path must be set before abrirGrafico so the chart reads the temporary files.
            c.getConfiguracoesSolvedex().setPathBaseDados(tmp.getRoot().getPath());
            c.abrirGrafico(COD, "D");
            return c;
        });
    }

    @After
    public void fechar() throws Exception {
        Telas.naEDT(() -> {
            for (Window w : controle.getTela().getOwnedWindows()) {
                w.dispose();
            }
            controle.getTela().dispose();
            return null;
        });
        new File("conf/analises/" + COD + ".xml").delete();
    }

    private JanelaGraficos janela() {
        return controle.getTela().getJanelaAtiva();
    }

    private XYPlot plot() {
        return janela().getGrafico().getXYPlot();
    }

    private List<Registro> regs() {
        return new ArrayList<>(janela().getAcao().getRegistros().values());
    }

    private void cmd(Consumer<Controle> c) throws Exception {
        Telas.naEDT(() -> {
            c.accept(controle);
            return null;
        });
    }

    /** bordas novas = antigas + a, b larguras */
    private void passo(Consumer<Controle> c, ValueAxis e, double a, double b) throws Exception {
        Range r = e.getRange();
        cmd(c);
        // Tolerance is a billionth of the width, since bounds are millisecond values.
        double t = r.getLength() * 1e-9;
        assertEquals(r.getLowerBound() + a * r.getLength(), e.getLowerBound(), t);
        assertEquals(r.getUpperBound() + b * r.getLength(), e.getUpperBound(), t);
    }

    /** Ctrl + tecla no campo do código, onde fica o foco */
    private Consumer<Controle> atalho(int tecla) {
        JTextField campo = controle.getTela().getComponenteTrocaPapel();
        // KEY_PRESSED with Ctrl is sent straight to the field, which is where the window's
        // shortcuts take focus.
        return c -> campo.dispatchEvent(
                new KeyEvent(campo, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, tecla, KeyEvent.CHAR_UNDEFINED));
    }

    /** Histórico: todas as barras no eixo de tempo e os seus preços no eixo de preço */
    private void todasAsBarrasVisiveis() {
        OHLCDataset d = (OHLCDataset) plot().getDataset(0);
        Range x = plot().getDomainAxis().getRange(), y = plot().getRangeAxis().getRange();
        for (int i = 0; i < d.getItemCount(0); i++) {
            assertTrue(x.contains(d.getXValue(0, i)));
            assertTrue(y.contains(d.getLowValue(0, i)) && y.contains(d.getHighValue(0, i)));
        }
    }

    private static void ok(JDialog d) throws Exception {
        // Button text comes from UIManager, so it matches the current locale.
        Telas.clicar(d, UIManager.getString("OptionPane.okButtonText"));
    }

    private static String fecharAviso(String titulo) throws Exception {
        JDialog d = Telas.esperarDialogo(titulo);
        // The message is read before OK closes the dialog.
        String m = Telas.achar(d, JOptionPane.class).getMessage().toString();
        ok(d);
        return m;
    }

    @Test
    public void zoomEMovimentosAgemNosEixos() throws Exception {
        XYDataset d = plot().getDataset(0);
        int n = d.getItemCount(0);
        ValueAxis x = plot().getDomainAxis(), y = plot().getRangeAxis();
        cmd(Comandos::cmdZoomNormal);
        // Normal zoom spans the last 60 bars, within one day, and leaves the price axis on auto
        // range.
        assertEquals(d.getXValue(0, n - 60), x.getLowerBound(), DIA);
        assertEquals(d.getXValue(0, n - 1), x.getUpperBound(), DIA);
        assertTrue(y.isAutoRange());
        Range normal = x.getRange();
        // Forecast adds a third of the width on the right. Zoom in raises the left edge by half,
        // and zoom out lowers it by one new width, restoring the range. Each move shifts by a
        // quarter.
        passo(Comandos::cmdZoomPrevisao, x, 0, 1 / 3.0);
        passo(Comandos::cmdZoomMais, x, 0.5, 0);
        passo(Comandos::cmdZoomMenos, x, -1, 0);
        passo(Comandos::cmdMoveEsquerda, x, -0.25, -0.25);
        passo(Comandos::cmdMoveDireita, x, 0.25, 0.25);
        passo(Comandos::cmdMoveAcima, y, 0.25, 0.25);
        passo(Comandos::cmdMoveAbaixo, y, -0.25, -0.25);
        cmd(Comandos::cmdZoomHistorico);
        assertTrue(x.isAutoRange() && y.isAutoRange());
        assertTrue(x.getLowerBound() <= d.getXValue(0, 0));

        JTextField campo = controle.getTela().getComponenteTrocaPapel();
        // The text is checked at the end to show that the shortcuts do not change the field.
        cmd(c -> campo.setText("petr4"));
        cmd(atalho(KeyEvent.VK_N));
        // Ctrl+N must give the same range as cmdZoomNormal.
        assertEquals(normal, x.getRange());
        passo(atalho(KeyEvent.VK_LEFT), x, -0.25, -0.25);
        passo(atalho(KeyEvent.VK_RIGHT), x, 0.25, 0.25);
        passo(atalho(KeyEvent.VK_UP), y, 0.25, 0.25);
        passo(atalho(KeyEvent.VK_DOWN), y, -0.25, -0.25);
        cmd(atalho(KeyEvent.VK_H));
        assertTrue(x.isAutoRange() && y.isAutoRange());
        assertEquals("petr4", campo.getText());

        // Moving the price axis by hand first checks that the history zoom still fits every bar.
        cmd(Comandos::cmdMoveAbaixo);
        cmd(Comandos::cmdZoomNormal);
        cmd(Comandos::cmdZoomHistorico);
        todasAsBarrasVisiveis();
    }

    @Test
    public void defaultDesligaDiasUteisEMantemAPeriodicidade() throws Exception {
        Telas.naEDT(() -> {
            controle.abrirGrafico(COD, "M");
            janela().getConfiguracoesJanela().setExibeSomenteDiasUteis(true);
            // Applies the changed setting to the window before the default command runs.
            janela().atualizarJanelaTESTE();
            return null;
        });
        cmd(Comandos::cmdZoomNormal);
        cmd(Comandos::cmdAplicarDefault);
        assertFalse(janela().getConfiguracoesJanela().isExibeSomenteDiasUteis());
        assertEquals("M", janela().getConfiguracoesJanela().getPeriodicidade());
        List<Registro> r = regs();
        for (int i = 0; i < r.size(); i++) {
            // With weekdays-only off, each bar is plotted at the first millisecond of its own date
            // again.
            assertEquals(r.get(i).getTempo().getFirstMillisecond(), (long) plot().getDataset(0).getXValue(0, i));
        }
        assertTrue(plot().getDomainAxis().isAutoRange());
        todasAsBarrasVisiveis();
    }

    @Test
    public void opcoesDiasUteisPoemAsBarrasEmDiasSeguidosComADataReal() throws Exception {
        cmd(Comandos::cmdZoomNormal);
        // The options dialog is queued so this thread can find and click it.
        Telas.depois(() -> Comandos.cmdOpcoes(controle));
        JDialog dlg = Telas.esperarDialogo("Opções");
        Telas.clicar(dlg, "Exibir somente dias úteis");
        ok(dlg);
        // An empty EDT task waits until the events queued by OK have run.
        Telas.naEDT(() -> null);
        assertTrue(janela().getConfiguracoesJanela().isExibeSomenteDiasUteis());
        List<Registro> r = regs();
        XYDataset d = plot().getDataset(0);
        DateFormat f = ((DateAxis) plot().getDomainAxis()).getDateFormatOverride();
        SimpleDateFormat real = new SimpleDateFormat("dd/MM/yy");
        long inicio = new Day(1, 1, 1900).getFirstMillisecond();
        for (int i = 0; i < r.size(); i++) {
            // With weekdays only, bar i sits at 1900-01-01 plus i days, and the axis format prints
            // that position as the bar's real date; the first bar prints 06/01/20.
            assertEquals(inicio + i * DIA, (long) d.getXValue(0, i));
            assertEquals(real.format(r.get(i).getTempo().getStart()), f.format(new Date(inicio + i * DIA)));
        }
        janela().getGrafico().createBufferedImage(800, 400);
        todasAsBarrasVisiveis();
    }

    @Test
    public void historicoMostraUmaLinhaPorRegistro() throws Exception {
        Telas.depois(() -> Comandos.cmdHistorico(controle));
        JDialog dlg = Telas.esperarDialogo("Tabela do Gráfico");
        assertFalse(dlg.isModal());
        JTable t = Telas.achar(dlg, JTable.class);
        List<Registro> r = regs();
        // One row per daily bar: date as dd/MM/yyyy, open, high, low, close and volume.
        assertEquals(130, t.getRowCount());
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        for (int i = 0; i < r.size(); i++) {
            Registro g = r.get(i);
            List<Object> linha = new ArrayList<>();
            for (int j = 0; j < 6; j++) {
                linha.add(t.getValueAt(i, j));
            }
            assertEquals(Arrays.asList(f.format(g.getTempo().getStart()), g.getOpen(), g.getHigh(), g.getLow(),
                    g.getClose(), g.getVolumeQuant()), linha);
        }
    }

    private void indices(String texto) throws Exception {
        Telas.depois(() -> Comandos.cmdIndices(controle));
        // The index dialog has an empty title.
        JDialog d = Telas.esperarDialogo("");
        JTextField tf = Telas.achar(d, JTextField.class);
        Telas.naEDT(() -> {
            tf.setText(texto);
            return null;
        });
        ok(d);
    }

    private void medias() throws Exception {
        Telas.naEDT(() -> null);
        // Dataset 1 holds the moving averages; the last point of each series must equal the mean
        // of the last p closes.
        XYDataset m = plot().getDataset(1);
        List<Registro> r = regs();
        assertEquals(2, m.getSeriesCount());
        int[] p = { 9, 21 };
        for (int s = 0; s < 2; s++) {
            double soma = 0;
            for (int i = r.size() - p[s]; i < r.size(); i++) {
                soma += r.get(i).getClose();
            }
            assertEquals(soma / p[s], m.getYValue(s, m.getItemCount(s) - 1), 1e-9);
        }
    }

    @Test
    public void estudosGuardamAsMediasDoPapelERecusamTextoRuim() throws Exception {
        indices("9,21");
        medias();
        int[] p = { 9, 21 };
        // The periods are stored in the code's analysis and come back when the chart is reopened.
        assertArrayEquals(p, LeitorArquivoAnalise.getInstance().getAnaliseAcao(COD).getPeriodosMediasMoveis());
        Telas.naEDT(() -> {
            controle.abrirGrafico(COD, "D");
            return null;
        });
        medias();
        // A non-numeric period and a zero period must each raise an error naming the text and keep
        // 9 and 21.
        for (String ruim : new String[] { "9,x", "0" }) {
            indices(ruim);
            assertTrue(fecharAviso("Erro").contains(ruim));
            assertArrayEquals(p, janela().getAcao().getAnalise().getPeriodosMediasMoveis());
            medias();
        }
    }

    @Test
    public void jpegGravaOGraficoNoTamanhoDoPainel() throws Exception {
        File f = new File(tmp.getRoot(), "g.jpg");
        Telas.depois(() -> Comandos.cmdSalvarJPEG(controle));
        JFileChooser fc = Telas.achar(Telas.esperarDialogo(""), JFileChooser.class);
        Telas.naEDT(() -> {
            fc.setSelectedFile(f);
            // The chooser is driven on the EDT; the next empty task waits for the save to finish.
            fc.approveSelection();
            return null;
        });
        Telas.naEDT(() -> null);
        BufferedImage img = ImageIO.read(f);
        assertEquals(janela().getPainelGrafico().getWidth(), img.getWidth());
        assertEquals(janela().getPainelGrafico().getHeight(), img.getHeight());
    }

    @Test
    public void novaInstanciaRodaOMainComOsMesmosArgumentos() {
        // Builds the expected java binary path from java.home, as the command line must use it.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ConfiguracoesVolateis c = controle.getConfiguracoesVolateis(),
                i = new ConfiguracoesVolateis(new String[] { "INVEST", COD, "D" });
        assertTrue(new File(c.getExecutavelSolvedex()).exists());
        // With no start arguments the line ends at the main class; with arguments they are
        // appended in order.
        assertEquals(Arrays.asList(java, "-cp", c.getExecutavelSolvedex(), "solvedex.principal.Main"),
                Comandos.linhaNovaInstancia(c));
        assertEquals(Arrays.asList(java, "-cp", i.getExecutavelSolvedex(), "solvedex.principal.Main", "INVEST", COD,
                "D"), Comandos.linhaNovaInstancia(i));
    }

    @Test
    public void periodicidadeAbreOPapelNaOutraBaseOuAvisaSemGrafico() throws Exception {
        JanelaGraficos antes = janela();
        Telas.naEDT(() -> {
            // Changing periodicity replaces the window with one read from the monthly file.
            Comandos.cmdAplicarPeriodicidade(controle.getTela().getJanelaAtiva(), "M");
            return null;
        });
        assertNotSame(antes, janela());
        assertEquals("M", janela().getConfiguracoesJanela().getPeriodicidade());
        assertEquals(COD + "   < Mensal >", janela().getGrafico().getTitle().getText());
        OHLCDataset d = (OHLCDataset) plot().getDataset(0);
        assertEquals(12, d.getItemCount(0));
        for (int k = 0; k < 12; k++) {
            // Monthly bars sit at local midnight on the first of each month, with closes fech(0)
            // to fech(11).
            assertEquals(LocalDate.of(2019, 1 + k, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                    (long) d.getXValue(0, k));
            assertEquals(fech(k), d.getCloseValue(0, k), 1e-9);
        }

        // A Controle with no chart must answer both commands with a "Nenhum gráfico" notice and
        // still open no window.
        Controle vazio = Telas.naEDT(() -> new Controle(new String[0]));
        try {
            Telas.depois(() -> Comandos.cmdZoomNormal(vazio));
            assertTrue(fecharAviso("Informação").startsWith("Nenhum gráfico"));
            Telas.depois(() -> Comandos.cmdAplicarPeriodicidade(vazio.getTela().getJanelaAtiva(), "M"));
            assertTrue(fecharAviso("").startsWith("Nenhum gráfico"));
            assertNull(vazio.getTela().getJanelaAtiva());
        } finally {
            Telas.naEDT(() -> {
                vazio.getTela().dispose();
                return null;
            });
        }
    }
}
