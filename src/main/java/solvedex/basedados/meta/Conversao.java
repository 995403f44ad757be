/*
 * Static helpers that read little-endian bytes as short, int or float, convert between 4-byte MBF
 * floats and IEEE floats, and pack a calendar day into the CYYMMDD float used as a record date.
 */
package solvedex.basedados.meta;

import org.jfree.data.time.Day;

public class Conversao {

   private Conversao() {
   }
   /**
    *
    * Converte 4 bytes (little endian) em um float IEEE
    *
    * @param b
    * Bytes a serem convertidos
    * @param n
    * primeiro indice do vetor
    */
   public static float converte4BytesParaIeee(byte[] b, int n) {
      int cb = 0;
      // b[n] is the lowest byte and b[n+3] the highest; the bits are reinterpreted as a float
      // without conversion.
      cb = (b[n + 3] & 0xff) << 24 | (b[n + 2] & 0xff) << 16 | (b[n + 1] & 0xff) << 8 | b[n] & 0xff;
      return Float.intBitsToFloat(cb);
   }

   public static int converte4BytesParaInt(byte[] b, int n) {
      return (b[n + 3] & 0xff) << 24 | (b[n + 2] & 0xff) << 16 | (b[n + 1] & 0xff) << 8 | b[n] & 0xff;
   }

   /**
    * Converte 4 bytes no formato MBF em um float IEEE
    * @param b
    * @param n
    */
   public static float converteMBF2Ieee(byte[] b, int n) {
      // recebe os bytes e coloca em um inteiro
      int cb = 0;
      float convertido = 0;
      if (b.length < n) {
         return 0;
      }
      cb = (b[n + 3] & 0xff) << 24 | (b[n + 2] & 0xff) << 16 | (b[n + 1] & 0xff) << 8 | b[n] & 0xff;
      // All-zero bits stay 0.0f.
      if (cb != 0) {
         // Top 16 bits: MBF exponent in the high byte, sign in bit 7 of the byte below.
         char mantissa = (char) (cb >> 16);
         // Subtracting 2 rebiases the exponent from MBF's 129 to IEEE's 127.
         char exponent = (char) ((mantissa & 0xff00) - 0x200);

         // A borrow into bit 15 means the MBF exponent was 0 or 1, and 1 is returned.
         if ((exponent & 0x8000) != (mantissa & 0x8000)) {
            return 1;
         }
         // The sign moves to bit 15 and the low 7 mantissa bits stay; the exponent then fills bits
         // 14 to 7.
         mantissa = (char) ((mantissa & 0x7f) | ((mantissa << 8) & 0x8000));
         mantissa |= (exponent >> 1);
         cb = (cb & 0xffff) | (mantissa << 16);
      }
      return Float.intBitsToFloat(cb);
   }

   /**
    * Converte um float IEEE em 4 bytes no formato MBF
    * @param src
    */
   public static byte[] converteIeee2MBF(float src) {
      int cb = Float.floatToIntBits(src);
      byte[] b = new byte[4];
      if (cb != 0) {
         char mantissa = (char) (cb >> 16);
         // The inverse step: the exponent is rebiased by adding 2 and moved to the top byte; an
         // overflow into bit 15 returns four zero bytes.
         char exponent = (char) (((mantissa << 1) & 0xff00) + 0x200);
         if ((exponent & 0x8000) != ((mantissa << 1) & 0x8000)) {
            return b;
         }
         mantissa = (char) ((mantissa & 0x7f) | ((mantissa >> 8) & 0x80));
         mantissa |= exponent;

         cb = (cb & 0xffff) | (mantissa << 16);
      }
      b[3] = (byte) (cb >>> 24);
      b[2] = (byte) (cb >>> 16);
      b[1] = (byte) (cb >>> 8);
      b[0] = (byte) ((cb << 24) >>> 24);
      return b;
   }

   public static short converte2BytesParaShort(byte[] b, int n) {
      // The high byte is sign-extended, giving -32768 to 32767.
      return (short) (b[n + 1] << 8 | (b[n + 0] & 0xff));
   }

   public static short converteByteParaShort(byte[] b, int n) {
      if (n > b.length) return 0;
      // One byte read unsigned, 0 to 255.
      return (short) (b[n] & 0Xff);
   }
   public static float converteEmDiaf(Day dataD) {
      return converteEmDiaf(dataD.getDayOfMonth(), dataD.getMonth()
              , dataD.getYear());
   }

   public static float converteEmDiaf(int dia, int mes
           , int ano) {
      String datas = null;
      // Years after 1999 and years up to 70 get a leading century digit 1, while years 71 to 1999
      // get none. So 2005 gives 105MMDD and 1999 gives 99MMDD. Seven digits stay below 2^24, so
      // the float holds them exactly.
      if (ano > 1999) {
         datas = String.format("1%02d%02d%02d ", ano % 100, mes, dia);
      } else if (ano > 70) {
         datas = String.format("%02d%02d%02d ", ano % 100, mes, dia);
      } else {
         datas = String.format("1%02d%02d%02d ", ano % 100, mes, dia);
      }
      // Parsing drops the trailing space.
      return new Float(datas);
   }

   /**
    * Round-trips a sample through MBF and packs two days; results are left in locals.
    */
   public static void main(String[] args) {
      float ff = -31.60f;
      byte[] b = converteIeee2MBF(ff);
      float sd = converteMBF2Ieee(b,0);
      Day sda = new Day(1,1,1999);
      sd = converteEmDiaf(sda);
      sda = new Day(1,1,2000);
      sd = converteEmDiaf(sda);
   }
}
