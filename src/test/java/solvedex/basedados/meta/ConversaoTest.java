/*
 * Checks that floats survive a round trip through MBF encoding unchanged, and that dates map to
 * floats as (year-1900)*10000+month*100+day and back.
 */
package solvedex.basedados.meta;

import static org.junit.Assert.*;

import org.jfree.data.time.Day;
import org.junit.Test;

public class ConversaoTest {

   @Test
   public void mbfIdaEVolta() {
      // Covers sign, zero, a fraction and a seven-digit value, with zero tolerance.
      for (float v : new float[] {31.6f, -31.6f, 0.125f, 0f, 1050315f})
         assertEquals(v, Conversao.converteMBF2Ieee(Conversao.converteIeee2MBF(v), 0), 0f);
   }

   @Test
   public void datasAntesEDepoisDe2000() {
      // 1999-01-01 gives 99*10000+101 = 990101; 2005-03-15 gives 105*10000+315 = 1050315.
      assertEquals(990101f, Conversao.converteEmDiaf(new Day(1, 1, 1999)), 0f);
      assertEquals(1050315f, Conversao.converteEmDiaf(new Day(15, 3, 2005)), 0f);
      LeitorMeta leitor = new LeitorMeta("/");
      assertEquals(new Day(1, 1, 1999), leitor.transformaEmDia(990101f));
      assertEquals(new Day(15, 3, 2005), leitor.transformaEmDia(1050315f));
   }
}
