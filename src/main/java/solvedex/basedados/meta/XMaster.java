package solvedex.basedados.meta;

import solvedex.basedados.UteisBaseDados;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Classe que decodifica registros do arquivo XMASTER
 */
public class XMaster extends MainMaster {

	/**
	 * Integer dates copied into dataI and dataF as floats; large values can lose precision in the
	 * conversion.
	 */
	int DataFint;
	int DataIint;

	public XMaster() {
		this.extensao = "mwd";
	}

	/**
	 * @param b entrada a ser decodificada do XMASTER
	 *
	 * @return zero = sem erro, outros = erros
	 */
	public int decodificaRegistro2n(byte[] b) {
		int retorno = 0;
		// The code spans bytes 1 to 15 and the name bytes 16 to 61.
		this.codigo = UteisBaseDados.converteCString2Java(b, 1, 15);
		this.nome = UteisBaseDados.converteCString2Java(b, 16, 46);
		this.periodicidade = (char) b[62];
		// Fn is a 2-byte little-endian value here, unlike the single byte read in MASTER.
		this.Fn = Conversao.converte2BytesParaShort(b, 65);
		/** data do primeiro registro no formato longo*/
		this.DataIint = Conversao.converte4BytesParaInt(b, 108);
		/** data do último registro no formato longo*/
		this.DataFint = Conversao.converte4BytesParaInt(b, 116);
		this.dataI = this.DataIint;
		this.dataF = this.DataFint;
		return retorno;
	}

	/**
	 * @param b
	 * array a ser decodificado
	 */
	protected void decodificaRegistro1(byte[] b) {
		// Only the file count is decoded; it sits at offset 10 of the header.
		this.numeroArquivosMaster = Conversao.converte2BytesParaShort(b, 10);
	}

	/**
	 * @param args
	 * teste da classe
	 */
	public static void main(String[] args) {
		RandomAccessFile arquivo = null;
		XMaster xmaster = new XMaster();
		try {
			arquivo = new RandomAccessFile("/home/usuario/MetaStock/XMASTER", "r");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return;
		}
		try {
			byte[] b = new byte[XMaster.tamanhoXMaster];
			arquivo.read(b);
			Conversao.converte2BytesParaShort(b, 10);
			arquivo.read(b);
			xmaster.decodificaRegistro2n(b);
			arquivo.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
