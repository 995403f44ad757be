package solvedex.basedados.meta;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Classe que decodifica e codifica um registro do arquivo Fx com data + 6 campos
 * 
 */
public class Fx7 {
   /**
    * One record is seven 4-byte MBF values: date, open, high, low, close, volume and open
    * interest.
    */
   static int comprimento = 28;
   int last_rec;
   private float date;
   private float open;
   private float high;
   private float low;
   private float close;
   private float volume;
   private float openInterest;
   /**
    * Shared buffer: codificaRegistro writes into it and decodificaRegistro() reads from it, so a
    * record read straight into b can be decoded without copying.
    */
   byte[] b = new byte[comprimento];

   /**
    *
    * @param b buffer com os bytes a serem decodificados
    */
   public void decodificaRegistro(byte[] b) {
      setDate(Conversao.converteMBF2Ieee(b, 0));
      setOpen(Conversao.converteMBF2Ieee(b, 4));
      setHigh(Conversao.converteMBF2Ieee(b, 8));
      setLow(Conversao.converteMBF2Ieee(b, 12));
      setClose(Conversao.converteMBF2Ieee(b, 16));
      setVolume(Conversao.converteMBF2Ieee(b, 20));
      setOpenInterest(Conversao.converteMBF2Ieee(b, 24));
   }

   /**
    * Coloca o registro decodifcado no buffer b
    * @return buffer com o registro codificado
    */
   public byte[] codificaRegistro() {
      // The fields are encoded at offsets 0, 4, 8 up to 24, in the same order in which
      // decodificaRegistro reads them.
      byte[] b4 = Conversao.converteIeee2MBF(getDate());
      copiaBytes(b4, 0);
      b4 = Conversao.converteIeee2MBF(getOpen());
      copiaBytes(b4, 4);
      b4 = Conversao.converteIeee2MBF(getHigh());
      copiaBytes(b4, 8);
      b4 = Conversao.converteIeee2MBF(getLow());
      copiaBytes(b4, 12);
      b4 = Conversao.converteIeee2MBF(getClose());
      copiaBytes(b4, 16);
      b4 = Conversao.converteIeee2MBF(getVolume());
      copiaBytes(b4, 20);
      b4 = Conversao.converteIeee2MBF(getOpenInterest());
      copiaBytes(b4, 24);
      // Returns the instance buffer itself, so a later call overwrites the bytes already returned.
      return b;
   }

   /**
    * Copia os bytes para o buffer b
    * @param bb Bytes a serem copiados
    * @param inicioDestino indicie em b onde os bytes serão copiados
    */
   private void copiaBytes(byte[] bb, int inicioDestino) {
      int j = inicioDestino;
      // Copies exactly four bytes; the caller keeps inicioDestino at 24 or less so the write stays
      // inside the 28-byte buffer.
      for (int i = 0; i < 4; i++) {
         b[j++] = bb[i];
      }
   }

   /**
    * Decodifica o buffer b da classe
    */
   public void decodificaRegistro() {
      decodificaRegistro(b);
   }

   /**
    * @param args
    * teste da classe
    */
   public static void main(String[] args) {
      RandomAccessFile arquivo = null;
      Fx7 fx7 = new Fx7();
      try {
         arquivo = new RandomAccessFile("/home/usuario/MetaStock/F1993.mwd", "r");
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
         return;
      }
      try {
         byte[] b = new byte[comprimento];
         arquivo.read(b);

         Conversao.converte2BytesParaShort(b, 0);
         Conversao.converte2BytesParaShort(b, 2);
         arquivo.read(b);
         fx7.decodificaRegistro(b);
         arquivo.readFloat();
         arquivo.close();

      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * @return the data
    */
   public float getDate() {
      return date;
   }

   /**
    * @param date the data to set
    */
   public void setDate(float date) {
      this.date = date;
   }

   /**
    * Define a data do regitro
    * @param dia dia
    * @param mes mês
    * @param ano ano
    */
   public void setDate(int dia, int mes, int ano) {
      // The date is stored in the CYYMMDD float form used by the files.
      date = Conversao.converteEmDiaf(dia, mes, ano);
   }

   /**
    * @return the open
    */
   public float getOpen() {
      return open;
   }

   /**
    * @param open the open to set
    */
   public void setOpen(float open) {
      this.open = open;
   }

   /**
    * @return the high
    */
   public float getHigh() {
      return high;
   }

   /**
    * @param high the high to set
    */
   public void setHigh(float high) {
      this.high = high;
   }

   /**
    * @return the low
    */
   public float getLow() {
      return low;
   }

   /**
    * @param low the low to set
    */
   public void setLow(float low) {
      this.low = low;
   }

   /**
    * @return the close
    */
   public float getClose() {
      return close;
   }

   /**
    * @param close the close to set
    */
   public void setClose(float close) {
      this.close = close;
   }

   /**
    * @return the volume
    */
   public float getVolume() {
      return volume;
   }

   /**
    * @param volume the volume to set
    */
   public void setVolume(float volume) {
      this.volume = volume;
   }

   /**
    * @return the openInterest
    */
   public float getOpenInterest() {
      return openInterest;
   }

   /**
    * @param openInterest the openInterest to set
    */
   public void setOpenInterest(float openInterest) {
      this.openInterest = openInterest;
   }
}
