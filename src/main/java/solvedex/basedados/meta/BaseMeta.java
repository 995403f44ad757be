/*
 * Loads the EMASTER and XMASTER index files of a directory into conteudoDiretorio, keyed by
 * lowercased code, and opens one code's data file for subclasses. abreDiretorio must run before
 * abreArquivo, because file names come from the loaded entries. After abreArquivo, raf sits past
 * the file header and master holds that code's entry until fechaArquivo closes raf.
 */
package solvedex.basedados.meta;

import solvedex.principal.Registro;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.TreeMap;

import org.jfree.data.time.Day;
import org.jfree.data.time.Second;

abstract class BaseMeta {

	/**
	 * Prefix that file names are appended to directly, so it must end with a separator.
	 */
	String diretorio;
	HashMap conteudoDiretorio;
	Master masterHeader;
	EMaster eMasterHeader;
	XMaster xMasterHeader;
	RandomAccessFile raf;
	MainMaster master;

	public BaseMeta(String diretorio) {
		this.diretorio = diretorio;
		this.conteudoDiretorio = new HashMap();
	}

	private void leEMaster() throws FileNotFoundException, IOException {
		byte[] bEMaster = new byte[MainMaster.tamanhoEMaster];
		RandomAccessFile rafEMaster = new RandomAccessFile(diretorio + "EMASTER", "r");
		eMasterHeader = new EMaster();
		rafEMaster.read(bEMaster);
		eMasterHeader.decodificaRegistro1(bEMaster);
		// The first 192-byte record is the header with the entry count, and each later record of
		// the same size is one entry.
		for (int i = 0; i < eMasterHeader.numeroArquivosMaster; i++) {
			rafEMaster.read(bEMaster);
			MainMaster dm = new EMaster();
			dm.decodificaRegistro2n(bEMaster);
			// Keys are lowercased so lookups by code ignore case.
			conteudoDiretorio.put(dm.codigo.toLowerCase(), dm);
		}
		rafEMaster.close();

	}

	/**
	 * Le o EMaster e retorna um TreeMap ordenado pelo campo Fn
	 */
	protected TreeMap leEmasterParaTreeMap() throws FileNotFoundException, IOException {
		byte[] bEMaster = new byte[MainMaster.tamanhoEMaster];
		RandomAccessFile rafEMaster = new RandomAccessFile(diretorio + "EMASTER", "r");
		eMasterHeader = new EMaster();
		rafEMaster.read(bEMaster);
		eMasterHeader.decodificaRegistro1(bEMaster);
		TreeMap treeMap = new TreeMap();
		for (int i = 0; i < eMasterHeader.numeroArquivosMaster; i++) {
			rafEMaster.read(bEMaster);
			MainMaster dm = new EMaster();
			dm.decodificaRegistro2n(bEMaster);
			// Keyed by Fn, so lastKey is the highest file number in use; entries sharing an Fn
			// keep only the later one.
			treeMap.put(new Short(dm.Fn), dm);
		}
		rafEMaster.close();
		return treeMap;

	}

	private void leXMaster() throws FileNotFoundException, IOException {
		byte[] bXMaster = new byte[MainMaster.tamanhoXMaster];
		RandomAccessFile raf = new RandomAccessFile(diretorio + "XMASTER", "r");
		xMasterHeader = new XMaster();
		raf.read(bXMaster);
		xMasterHeader.decodificaRegistro1(bXMaster);
		for (int i = 0; i < xMasterHeader.numeroArquivosMaster; i++) {
			raf.read(bXMaster);
			MainMaster dm = new XMaster();
			dm.decodificaRegistro2n(bXMaster);
			conteudoDiretorio.put(dm.codigo.toLowerCase(), dm);
		}
		raf.close();

	}

	public void abreDiretorio() throws FileNotFoundException, IOException {
		conteudoDiretorio = new HashMap();
		leEMaster();
		// XMASTER is read second, so a code found in both files ends up mapped to its XMASTER
		// entry.
		leXMaster();
	}

	protected String getNomeArquivo(String codigo) {
		String nomeArquivo = null;
		// Null when the code is not in the loaded directory.
		MainMaster mm = (MainMaster) conteudoDiretorio.get(codigo.toLowerCase());
		if (mm != null) {
			nomeArquivo = diretorio + mm.getNomeArquivo();
		}
		return nomeArquivo;
	}

	protected Registro fx72RegistroDiario(Fx7 fx7) {
		Registro registro = new Registro();
		registro.setOpen(fx7.getOpen());
		registro.setHigh(fx7.getHigh());
		registro.setLow(fx7.getLow());
		registro.setClose(fx7.getClose());
		// Only date, open, high, low and close are copied; the time is midnight of that day.
		registro.setTempo(transformaEmSecond(fx7.getDate()));
		return registro;
		
	}

	/**
	 * Transforma o valor de data conforme apresentado no arquivo MetaStock para
	 * um objeto Day
	 * @param data campo data da classe Fx7
	 * @return objeto Day
	 */
	protected Day transformaEmDia(float data) {
		// The float holds digits CYYMMDD, with C counting centuries after 1900; C=1 and YY=05 give
		// 1900 + 100 + 5 = 2005.
		int data2 = (int) data;
		int dia = 0;
		int mes = 0;
		int ano = 0;
		int c = 0;
		dia = data2 % 100;
		mes = (data2 / 100) % 100;
		ano = (data2 / 10000) % 100;
		c = data2 / 1000000;
		ano = 1900 + 100 * c + ano;
		return new Day(dia, mes, ano);
	}
	protected Second transformaEmSecond(float data) {
		int data2 = (int) data;
		int dia = 0;
		int mes = 0;
		int ano = 0;
		int c = 0;
		dia = data2 % 100;
		mes = (data2 / 100) % 100;
		ano = (data2 / 10000) % 100;
		c = data2 / 1000000;
		ano = 1900 + 100 * c + ano;
		return new Second(0, 0, 0, dia, mes,ano);
	}

	/**
	 * 
	 * @param codigo código da ação
	 * @param modo modo de abertura do arquivo
	 * @return 1 arquivo nao encontrado 2 - outro problema
	 */
	public int abreArquivo(String codigo, String modo) {
		// 0 on success, 1 for an unknown code or missing file, 2 for other read failures.
		int ret = 0;
		try {
			String nomeArquivo = getNomeArquivo(codigo);
			if (nomeArquivo != null) {
				raf = new RandomAccessFile(nomeArquivo, modo);
				master = (MainMaster) conteudoDiretorio.get(codigo.toLowerCase());
				if (master != null) {
					//pular o cabeçalho do arquivo
					byte[] b = new byte[4 * master.camposPorRegistro];
					raf.read(b);
				}

			} else {
				ret = 1;
			}
		} catch (FileNotFoundException ex) {
			ret = 1;
			ex.printStackTrace();
		} catch (IOException ex) {
			ret = 2;
			ex.printStackTrace();
		}
		return ret;
	}

	public void fechaArquivo() {
		try {
			// raf is only assigned by a successful abreArquivo.
			raf.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
