/*
 * Reads one code's quotes in order. After abreDiretorio and a read-only abreArquivo, each
 * proximaCotacao decodes the next 28-byte record into a Registro until it returns null, and
 * fechaArquivo then closes the file.
 */
package solvedex.basedados.meta;

import solvedex.principal.Registro;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LeitorMeta extends BaseMeta {

   public LeitorMeta(String diretorio) {
      super(diretorio);
   }

   public Registro proximaCotacao() {
      Registro registro = null;
      Fx7 fx7 = new Fx7();
      try {
         // A short read at end of file, or an I/O error, yields null, which ends the caller's
         // loop.
         if (raf.read(fx7.b) == Fx7.comprimento) {
            fx7.decodificaRegistro();
            registro = super.fx72RegistroDiario(fx7);
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      return registro;
   }

   public int abreArquivo(String codigo) {
      return super.abreArquivo(codigo, "r");
   }

   public static void main(String[] args) {
      LeitorMeta leitor = new LeitorMeta("/home/usuario/Docs/MetaStock/");
      try {
         leitor.abreDiretorio();
         leitor.abreArquivo("petr4");
         // Non-null only so the loop body runs at least once.
         Registro registro = new Registro();
         while (registro != null) {
            registro = leitor.proximaCotacao();
            if (registro != null) {
               System.out.println(" " + registro.getClose());
            }
         }
         leitor.fechaArquivo();
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }
}
