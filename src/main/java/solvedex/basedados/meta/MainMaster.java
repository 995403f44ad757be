package solvedex.basedados.meta;

/**
 * Classe ancestral dos decodificadores de registros de arquivos metastock.
 * TODAS as subclasses devem definir o campo extensao
 * Todos os campos são default para aceitar métodos protected no pacote
 */
abstract class MainMaster {
   /**
    * Record sizes in bytes of the MASTER, EMASTER and XMASTER files.
    */
   static final int tamanhoMaster = 53;
   static final int tamanhoEMaster = 192;
   static final int tamanhoXMaster = 150;
   String extensao;
   short numeroArquivosMaster;
   short numeroProximoFn;
   short Fn; // número do arquivo FX.xxx
   /** tamanho de um registro em bytes */
   short tamRegistro;
   short camposPorRegistro;
   String nome;
   String codigo;
   /** data do primeiro registro no formato IEEE*/
   float dataI;
   /** data do último registro no formato IEEE*/
   float dataF;
   char periodicidade;
   char autoRun;

   /** Decodifica o registro 1
    * @param b array a ser decodificado
    */
   protected abstract void decodificaRegistro1(byte[] b);

   /**
    * Decodifica o registro 2 a N
    * @param b entrada a ser decodificada
    * @return 0 - sem erro
    */
   protected abstract int decodificaRegistro2n(byte[] b);

   public String getNomeArquivo() {
      // Example: Fn 12 with extension "dat" gives "F12.dat"; the directory prefix is added by
      // BaseMeta.
      return "F" + Fn + "." + this.extensao;
   }
}
