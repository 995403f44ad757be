package solvedex.basedados.meta;

import solvedex.principal.Registro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Métodos para adicionar cotações ao Metastock
 */


public class GravadorMeta extends BaseMeta {


   public GravadorMeta(String diretorio) {
      super(diretorio);
   }

   /**
    * 
    * @param codigo código da ação
    * @return 1 arquivo nao encontrado 2 - outro problema
    */
   public int abreArquivo(String codigo) {
      int ret = super.abreArquivo(codigo,"rw");
      if (ret == 1) {
         ret = adicionaAcao(codigo);
      }
      return ret;
   }

   private MainMaster proximoFx() {
      MainMaster master = null;
      int proximo = 0;
      TreeMap treeMap;
      try {
         treeMap = super.leEmasterParaTreeMap();
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      return master;
   }

   /**
    * Returns 1 when the code is already in the directory.
    */
   public int adicionaAcao(String codigo) {
      int retorno = 0;
      int numeroFx = 0;
      MainMaster master = (MainMaster) conteudoDiretorio.get(codigo.toLowerCase());
      if (master == null) {
         master = proximoFx();

      } else {
         retorno = 1;
      }
      return retorno;
   }

   /**
    * Adiciona um registro no final do arquivo Fx para a ação
    * @param registro
    */
   public int gravaCotacao(Registro registro) {
      // Writes at the current position of raf, so abreArquivo must have been called; master must
      // be set, otherwise dataF cannot be updated.
      int ret = 0;
      Fx7 fx7 = new Fx7();
      fx7.setDate(Conversao.converteEmDiaf(registro.getData()));
      fx7.setOpen((float)registro.getOpen());
      fx7.setHigh((float) registro.getHigh());
      fx7.setLow((float) registro.getLow());
      fx7.setClose((float) registro.getClose());
      fx7.setVolume((float)registro.getVolumeDinheiro());
      fx7.setOpenInterest(0);
      fx7.codificaRegistro();
      // Keeps the last-record date in master in step with the newest written record; only the
      // in-memory value changes.
      if (fx7.getDate() > master.dataF)
         master.dataF = fx7.getDate();
      try {
         raf.write(fx7.b);
      } catch (IOException ex) {
         ret = 1;
         ex.printStackTrace();
      }
      return ret;
   }

   public static void main(String[] args) {
      GravadorMeta gravador = new GravadorMeta("/home/usuario/MetaStock/");
      try {
         gravador.abreDiretorio();
         gravador.abreArquivo("petr4");
         Registro registro = new Registro();
         gravador.fechaArquivo();
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }
}
