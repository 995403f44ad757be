package solvedex.basedados.meta;

import solvedex.basedados.UteisBaseDados;

/**
 * Classe que decodifica uma entrada do arquivo EMASTER
 * 
 */
public class EMaster extends MainMaster {

   /**
    * Only filled by decodificaRegistro2n; these fields are not read elsewhere in this package.
    */
   String IdCode;
   int dataIlonga;
   int dataDividendo;
   float taxaDividendo;

   public EMaster() {
      this.extensao = "dat";
   }

   /**
    * @param b entrada a ser decodificada do EMASTER
    * @return zero = sem erro, outros = erros
    */
   protected int decodificaRegistro2n(byte[] b) {
      this.IdCode = new String(b, 0, 2);
      this.Fn = Conversao.converteByteParaShort(b, 2);
      this.camposPorRegistro = Conversao.converteByteParaShort(b, 6);
      this.autoRun = (char)b[9];
      // The code field is read from bytes 11 to 24 and the name from bytes 32 to 47.
      this.codigo = UteisBaseDados.converteCString2Java(b, 11, 14);
      this.nome = UteisBaseDados.converteCString2Java(b, 32, 16);
      this.periodicidade = (char)b[60];
      /** data do primeiro registro no formato IEEE*/
      dataI = Conversao.converte4BytesParaIeee(b, 64);
      /** data do último registro no formato IEEE*/
      dataF = Conversao.converte4BytesParaIeee(b, 72);
      /** data do primeiro registro no formato longo*/
      this.dataIlonga = Conversao.converte4BytesParaInt(b, 126);
      /** data do dividendo*/
      this.dataDividendo = Conversao.converte4BytesParaInt(b, 131);
      this.taxaDividendo = Conversao.converte4BytesParaIeee(b, 135);
      return 0;
   }

   /**
    * @param b array a ser decodificado
    */
   protected void decodificaRegistro1(byte[] b) {
      // The header holds the file count in bytes 0 and 1 and the next free Fn in bytes 2 and 3.
      this.numeroArquivosMaster = Conversao.converte2BytesParaShort(b, 0);
      this.numeroProximoFn = Conversao.converte2BytesParaShort(b, 2);
   }
   

   public static void main(String[] args) {
      EMaster emaster = new EMaster();
   }
}
