/*
 * JUnit tests for the on-disk quote file. Records written by Cotacoes in two separate write
 * sessions must read back in order with every field equal. The tests then check the last-quote
 * lookups, the existence and removal helpers, and the conversion of date and time text into a
 * Second.
 */
package solvedex.basedados;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import org.jfree.data.time.Day;
import org.jfree.data.time.Second;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import solvedex.principal.Registro;

public class CotacoesTest {
    @Rule public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Builds a daily record for a day in March 2026 with every field derived from v; for v=10.5 it
     * gives high 11.5, low 9.5 and close 10.75.
     */
    static Registro reg(int dia, double v) {
        Registro r = new Registro(new Day(dia, 3, 2026));
        r.setOpen(v); r.setHigh(v + 1); r.setLow(v - 1); r.setClose(v + 0.25);
        r.setVolumeQuant(v * 100); r.setVolumeDinheiro(v * 1000.5); r.setNumNegocios(dia);
        return r;
    }

    /**
     * Flattens the time and all numeric fields so assertArrayEquals with zero tolerance catches
     * any value lost in writing.
     */
    static double[] campos(Registro r) {
        return new double[] {r.getTempo().getFirstMillisecond(), r.getOpen(), r.getHigh(), r.getLow(), r.getClose(),
                r.getVolumeQuant(), r.getVolumeDinheiro(), r.getNumNegocios()};
    }

    static void gravar(String dir, Registro... rs) throws Exception {
        Cotacoes c = new Cotacoes("petr4", dir, "D");
        c.abreArquivoParaEscrita("petr4");
        for (Registro r : rs) { c.setRegistro(r); c.escreveRegistro(); }
        c.fechaArquivoOut();
    }

    @Test
    public void oQueOTradeZoneGravaOGraficoLeNaOrdem() throws Exception {
        String dir = new File(pasta.getRoot(), "base").getPath();
        Registro[] rs = {reg(2, 10.5), reg(3, 11.75), reg(4, 9.5)};
        gravar(dir, rs[0], rs[1]);
        // A second write session must append; if it overwrote the file, only one record would be
        // read back instead of three.
        gravar(dir, rs[2]);
        // The file is written as "petr4" and read as "PETR4", so the code's case must not matter.
        List<Registro> lidos = new Cotacoes("PETR4", dir, "D").leRegistros();
        assertEquals(3, lidos.size());
        for (int i = 0; i < 3; i++) assertArrayEquals(campos(rs[i]), campos(lidos.get(i)), 0);
        Cotacoes c = new Cotacoes(dir, "D");
        c.setCodAcao("petr4");
        assertEquals(new Day(4, 3, 2026), c.dataUltimaCotacao());
        assertArrayEquals(campos(rs[2]), campos(c.ultimaCotacao("petr4")), 0);
        assertTrue(UteisBaseDados.existePapel(dir, "petr4"));
        assertTrue(UteisBaseDados.removeArquivo(dir, "petr4"));
        // After removal the paper is reported missing and the last date becomes null.
        assertFalse(UteisBaseDados.existePapel(dir, "PETR4"));
        assertNull(c.dataUltimaCotacao());
    }

    @Test
    public void converterEmSecond() {
        // "20261218" with "1035" becomes 18 Dec 2026 at 10:35:00.
        assertEquals(new Second(0, 35, 10, 18, 12, 2026), UteisBaseDados.converterEmSecond("20261218", "1035"));
    }
}
