package solvedex.basedados.meta;

import solvedex.basedados.UteisBaseDados;

/**
 * Classe que decodifica registros do arquivo MASTER
 */
public class Master extends MainMaster {

	short computracFileType;
	short hora;
	/**
	 * This field hides the autoRun field inherited from MainMaster, so code holding a MainMaster
	 * reference sees a different field.
	 */
	char autoRun;

	public Master() {
		this.extensao = "dat";
	}

	/**
	 * @param b entrada a ser decodificada do MASTER
	 * @return zero = sem erro, outros = erros
	 */

	protected int decodificaRegistro2n(byte[] b) {
		// Fn takes a single byte here, so it ranges from 0 to 255.
		this.Fn = Conversao.converteByteParaShort(b, 0);
		this.computracFileType = Conversao.converte2BytesParaShort(b, 1);
		/** Contains the size of a register in bytes*/
		this.tamRegistro = Conversao.converteByteParaShort(b, 3);
		/** Contains the number of fields in the table*/
		this.camposPorRegistro = Conversao.converteByteParaShort(b, 4);
		/** Nome do ativo*/
		this.nome = UteisBaseDados.converteCString2Java(b, 7, 16);
		/** Symbol in the format of the Symbol field in the Emaster and Xmaster files<br> Zero terminated*/
		this.codigo = UteisBaseDados.converteCString2Java(b, 36, 14);
		/** data do primeiro registro no formato IEEE*/
		this.dataI = Conversao.converteMBF2Ieee(b, 25);
		/** data do último registro no formato IEEE*/
		this.dataF = Conversao.converteMBF2Ieee(b, 29);
		/** Periodicidade*/
		this.periodicidade = (char) b[33];
		this.hora = Conversao.converte2BytesParaShort(b, 34);
		this.autoRun = (char) b[51];

		return 0;
	}

	/**
	 * @param b
	 * array a ser decodificado
	 */
	protected void decodificaRegistro1(byte[] b) {
		this.numeroArquivosMaster = Conversao.converte2BytesParaShort(b, 0);
		this.numeroProximoFn = Conversao.converte2BytesParaShort(b, 2);
	}

	/**
	 * @param args
	 * teste da classe
	 */
	public static void main(String[] args) {
		Master master = new Master();
	}
}
