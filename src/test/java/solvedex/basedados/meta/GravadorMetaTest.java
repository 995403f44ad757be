/*
 * Writes bars with GravadorMeta into a temporary folder seeded with zero-filled EMASTER (192
 * bytes) and XMASTER (150 bytes) files, and reads them back with LeitorMeta. Each write opens the
 * directory, opens the code's file, writes and closes. A second write for the same code must
 * append after the existing bars. Adding a second code must leave the first readable. Sizes of the
 * data and master files are then checked.
 */
package solvedex.basedados.meta;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.time.Day;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvedex.principal.Registro;

public class GravadorMetaTest {

   @Rule
   public TemporaryFolder pasta = new TemporaryFolder();

   /**
    * Every price is derived from the close, so confere can check all four from one number.
    */
   private static Registro barra(Day dia, double close) {
      Registro r = new Registro(dia);
      r.setOpen(close - 1);
      r.setHigh(close + 1);
      r.setLow(close - 2);
      r.setClose(close);
      r.setVolumeDinheiro(1000);
      return r;
   }

   private static void grava(String dir, String codigo, Registro... barras) {
      GravadorMeta g = new GravadorMeta(dir);
      try {
         g.abreDiretorio();
      } catch (Exception ex) {
         throw new AssertionError(ex);
      }
      // abreArquivo and gravaCotacao are expected to return 0 on success.
      assertEquals(0, g.abreArquivo(codigo));
      for (Registro r : barras)
         assertEquals(0, g.gravaCotacao(r));
      g.fechaArquivo();
   }

   private static List<Registro> le(String dir, String codigo) throws Exception {
      LeitorMeta l = new LeitorMeta(dir);
      l.abreDiretorio();
      assertEquals(0, l.abreArquivo(codigo));
      List<Registro> lista = new ArrayList<Registro>();
      // proximaCotacao returns null after the last bar.
      for (Registro r; (r = l.proximaCotacao()) != null;)
         lista.add(r);
      l.fechaArquivo();
      return lista;
   }

   private static void confere(List<Registro> lidos, Day[] dias, double[] closes) {
      assertEquals(dias.length, lidos.size());
      for (int i = 0; i < dias.length; i++) {
         Registro r = lidos.get(i);
         assertEquals(dias[i], r.getData());
         assertEquals(closes[i], r.getClose(), 1e-4);
         assertEquals(closes[i] - 1, r.getOpen(), 1e-4);
         assertEquals(closes[i] + 1, r.getHigh(), 1e-4);
         assertEquals(closes[i] - 2, r.getLow(), 1e-4);
      }
   }

   @Test
   public void adicionaCodigosEAcrescentaBarrasNoFim() throws Exception {
      File raiz = pasta.getRoot();
      Files.write(new File(raiz, "EMASTER").toPath(), new byte[192]);
      Files.write(new File(raiz, "XMASTER").toPath(), new byte[150]);
      String dir = raiz.getPath() + File.separator;
      Day[] dias = {new Day(2, 1, 2007), new Day(3, 1, 2007), new Day(4, 1, 2007)};
      double[] closes = {10.5, 11.25, 9.75};

      grava(dir, "petr4", barra(dias[0], closes[0]), barra(dias[1], closes[1]));
      // The second call adds the day-3 bar after the two already stored.
      grava(dir, "petr4", barra(dias[2], closes[2]));
      confere(le(dir, "petr4"), dias, closes);

      grava(dir, "vale3", barra(dias[0], 42.5));
      confere(le(dir, "vale3"), new Day[] {dias[0]}, new double[] {42.5});
      // petr4 is re-read after vale3 is added, to check the new code did not disturb it.
      confere(le(dir, "petr4"), dias, closes);

      LeitorMeta l = new LeitorMeta(dir);
      l.abreDiretorio();
      String fPetr = l.getNomeArquivo("petr4"), fVale = l.getNomeArquivo("vale3");
      assertNotEquals(fPetr, fVale);
      // A 28-byte header plus 28 bytes per bar: 3 bars give 112 bytes and 1 bar gives 56.
      assertEquals(28 + 3 * 28, new File(fPetr).length());
      assertEquals(28 + 28, new File(fVale).length());
      // The initial 192 bytes plus 192 for each of the two codes added.
      assertEquals(3 * 192, new File(raiz, "EMASTER").length());
   }
}
