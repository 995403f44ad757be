/*
 * Checks that a daily chart opens from a semicolon-separated bar file written into a temporary
 * base directory, and checks the chart's title, its OHLC values and its tooltip. It also checks
 * how the loaded series handles a bar dated before its first bar, and one that shares the last
 * bar's day. Setup records which analysis files and which folder already existed, so teardown
 * deletes only what the tests created. Every Swing call runs through Telas.naEDT.
 */
package solvedex.principal;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.xy.OHLCDataset;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import solvedex.Telas;
import solvedex.telas.JanelaGraficos;

public class GraficoLocalTest {
    @Rule public TemporaryFolder pasta = new TemporaryFolder();
    /**
     * Each row holds open, high, low and close for the date at the same index in D.
     */
    static final double[][] B = {{10.5, 11.25, 10, 11}, {11, 12.5, 10.75, 12}, {12, 12.25, 11.5, 11.75}};
    static final String[] D = {"2026-01-05", "2026-01-06", "2026-01-07"};
    static final File[] ANALISES = {new File("conf/analises/PETR4.xml"), new File("conf/analises/VALE9.xml")};
    boolean dirExistia;
    boolean[] existia = new boolean[2];
    Controle controle;

    @Before
    public void iniciar() throws Exception {
        dirExistia = ANALISES[0].getParentFile().exists();
        for (int i = 0; i < 2; i++) existia[i] = ANALISES[i].exists();
        String s = "";
        // Doubles print with a decimal, so the first line reads "2026-01-05
        // 00:00:00;10.5;11.25;10.0;11.0;1000;11000;12".
        for (int i = 0; i < 3; i++) s += D[i] + " 00:00:00;" + B[i][0] + ";" + B[i][1] + ";" + B[i][2] + ";" + B[i][3] + ";1000;11000;12\n";
        Files.write(new File(pasta.getRoot(), "PETR4.D").toPath(), s.getBytes());
        controle = Telas.naEDT(() -> new Controle(new String[0]));
        // Opening a chart with period "D" then reads PETR4.D from this temporary folder.
        controle.getConfiguracoesSolvedex().setPathBaseDados(pasta.getRoot().getPath());
    }

    @After
    public void encerrar() throws Exception {
        if (controle != null) Telas.naEDT(() -> { controle.getTela().dispose(); return null; });
        // Only analysis files that did not exist before setup are removed, so the user's own files
        // survive.
        for (int i = 0; i < 2; i++) if (!existia[i]) ANALISES[i].delete();
        if (!dirExistia) ANALISES[0].getParentFile().delete();
    }

    private void abrir(String cod) throws Exception {
        Telas.naEDT(() -> { controle.abrirGrafico(cod, "D"); return null; });
    }

    private JanelaGraficos conferirPETR4() throws Exception {
        JanelaGraficos j = Telas.naEDT(() -> controle.getTela().getJanelaAtiva());
        assertEquals("PETR4   < Diário >", j.getGrafico().getTitle().getText());
        XYPlot plot = j.getGrafico().getXYPlot();
        OHLCDataset ds = (OHLCDataset) plot.getDataset(0);
        assertEquals(3, ds.getItemCount(0));
        for (int i = 0; i < 3; i++) {
            // The X value is epoch milliseconds, and formatting it in the default time zone must
            // give back the written date.
            assertEquals(D[i], new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) ds.getXValue(0, i))));
            assertArrayEquals(B[i], new double[] {ds.getOpenValue(0, i), ds.getHighValue(0, i),
                    ds.getLowValue(0, i), ds.getCloseValue(0, i)}, 0);
        }
        // Builds the tooltip for item 1, the bar of 2026-01-06.
        String dica = plot.getRenderer(0).getBaseToolTipGenerator().generateToolTip(ds, 0, 1);
        int p = 0;
        for (Object s : new Object[] {"PETR4", "06/01/2026", B[1][0], B[1][1], B[1][2], B[1][3]}) {
            // Each search starts at the previous match, so the code, the dd/MM/yyyy date and open,
            // high, low and close must appear in that order; prices use "%.2f" in the default
            // locale.
            p = dica.indexOf(s instanceof String ? (String) s : String.format("%.2f", s), p);
            assertTrue(dica, p >= 0);
        }
        return j;
    }

    @Test
    public void graficoDoCodigoAbreComAsBarrasDaBase() throws Exception {
        Telas.naEDT(() -> {
            JTextField campo = controle.getTela().getComponenteTrocaPapel();
            campo.setText("petr4");
            campo.postActionEvent();
            return null;
        });
        // Lowercase "petr4" typed in the field still produces the uppercase title.
        JanelaGraficos j1 = conferirPETR4();
        abrir("PETR4");
        // Opening the same code again yields a new window, not the existing one.
        assertNotSame(j1, conferirPETR4());

        // The error dialog is modal, so the call is queued with Telas.depois while the test waits
        // for the dialog.
        Telas.depois(() -> controle.abrirGrafico("VALE9", "D"));
        JDialog d = Telas.esperarDialogo("");
        assertTrue(Telas.achar(d, JOptionPane.class).getMessage().toString().contains("VALE9"));
        Telas.naEDT(() -> { d.dispose(); return null; });
        JanelaGraficos j = Telas.naEDT(() -> controle.getTela().getJanelaAtiva());
        assertEquals("VALE9", j.getAcao().getCodAcao());
        // No VALE9 file exists, yet a window for VALE9 still opens with an empty series.
        assertEquals(0, j.getGrafico().getXYPlot().getDataset(0).getItemCount(0));
    }

    @Test
    public void barraAtrasadaSaiEBarraDoMesmoTempoAtualizaNoLugar() throws Exception {
        abrir("PETR4");
        GraficoAcao acao = controle.getTela().getJanelaAtiva().getAcao();
        Registro atrasado = new Registro(new Day(2, 1, 2026));
        acao.adicionarRegistro(atrasado);
        // The 2026-01-02 bar falls before the first loaded bar of 2026-01-05 and is dropped.
        assertNull(acao.getRegistro(atrasado.getTempo()));
        Registro ultimo = acao.getUltimoRegistro();
        Registro r = new Registro(new Day(7, 1, 2026));
        r.setOpen(20); r.setHigh(23); r.setLow(19); r.setClose(21.5);
        r.setVolumeQuant(5); r.setVolumeDinheiro(6); r.setNumNegocios(7);
        acao.adicionarRegistro(r);
        assertEquals(3, acao.getNumeroRegistros());
        // A bar for the same day as the last bar overwrites that existing object's fields, and the
        // count stays 3.
        assertSame(ultimo, acao.getRegistro(r.getTempo()));
        assertArrayEquals(new double[] {20, 23, 19, 21.5, 5, 6, 7}, new double[] {ultimo.getOpen(), ultimo.getHigh(),
                ultimo.getLow(), ultimo.getClose(), ultimo.getVolumeQuant(), ultimo.getVolumeDinheiro(),
                ultimo.getNumNegocios()}, 0);
        assertTrue(ultimo.getTooltip(), ultimo.getTooltip().contains(String.format("%.2f", 21.5)));
    }
}
