package solvedex.basedados.meta;

import solvedex.principal.Registro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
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
         if (ret == 0)
            ret = super.abreArquivo(codigo, "rw");
      }
      return ret;
   }

   private MainMaster proximoFx() {
      MainMaster master = null;
      int proximo = 1;
      TreeMap treeMap;
      try {
         treeMap = super.leEmasterParaTreeMap();
         // Um acima do maior Fn em uso ou o próximo Fn do cabeçalho, se maior; o Fn da entrada tem 1 byte
         if (!treeMap.isEmpty())
            proximo = ((Short) treeMap.lastKey()).intValue() + 1;
         proximo = Math.max(proximo, eMasterHeader.numeroProximoFn);
         if (proximo > 255)
            return null;
         master = new EMaster();
         master.Fn = (short) proximo;
         master.camposPorRegistro = 7;
         master.periodicidade = 'D';
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      return master;
   }

   /**
    * Acrescenta a entrada no EMASTER e cria o arquivo Fn vazio; não abre o arquivo.
    * Returns 1 when the code is already in the directory, 2 on other problems.
    */
   public int adicionaAcao(String codigo) {
      int retorno = 0;
      MainMaster master = (MainMaster) conteudoDiretorio.get(codigo.toLowerCase());
      if (master == null) {
         master = proximoFx();
         if (master == null)
            return 2;
         master.codigo = master.nome = codigo;
         // Entrada no leiaute lido por EMaster.decodificaRegistro2n
         byte[] b = new byte[MainMaster.tamanhoEMaster];
         byte[] bCodigo = codigo.getBytes();
         b[2] = (byte) master.Fn;
         b[6] = (byte) master.camposPorRegistro;
         System.arraycopy(bCodigo, 0, b, 11, Math.min(bCodigo.length, 14));
         System.arraycopy(bCodigo, 0, b, 32, Math.min(bCodigo.length, 16));
         b[60] = (byte) master.periodicidade;
         int n = eMasterHeader.numeroArquivosMaster + 1;
         int proximoFn = master.Fn + 1;
         try {
            RandomAccessFile rafEMaster = new RandomAccessFile(diretorio + "EMASTER", "rw");
            rafEMaster.seek((long) n * MainMaster.tamanhoEMaster);
            rafEMaster.write(b);
            // Cabeçalho: número de arquivos (bytes 0-1) e próximo Fn (bytes 2-3), little endian
            rafEMaster.seek(0);
            rafEMaster.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) proximoFn, (byte) (proximoFn >> 8)});
            rafEMaster.close();
            // Arquivo Fn só com o cabeçalho de 4 bytes por campo, zerado
            RandomAccessFile rafFx = new RandomAccessFile(diretorio + master.getNomeArquivo(), "rw");
            rafFx.setLength(0);
            rafFx.write(new byte[4 * master.camposPorRegistro]);
            rafFx.close();
            conteudoDiretorio.put(codigo.toLowerCase(), master);
         } catch (IOException ex) {
            retorno = 2;
            ex.printStackTrace();
         }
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
      // Writes at the end of raf, so abreArquivo must have been called; master must be set,
      // otherwise dataF cannot be updated.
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
         raf.seek(raf.length());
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
         gravador.fechaArquivo();
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }
}
