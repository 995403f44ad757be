/*
 * Reads and appends price bars for one stock and periodicity in a semicolon-separated text file.
 * Reading parses every line into a Registro. Writing is a three-step sequence:
 * abreArquivoParaEscrita opens the file in append mode, setRegistro plus escreveRegistro write one
 * bar each, and fechaArquivoOut flushes and closes. The stock code is shared state: ultimaCotacao
 * and abreArquivoParaEscrita overwrite it, while leRegistros and dataUltimaCotacao read it.
 */
package solvedex.basedados;

import solvedex.principal.Registro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.jfree.data.time.Day;
import org.jfree.data.time.Second;

/**
 * Base de cotações local: um arquivo &lt;diretorio&gt;/&lt;CODIGO&gt;.&lt;periodicidade&gt; por papel, uma
 * barra por linha, da mais antiga para a mais nova:
 * yyyy-MM-dd HH:mm:ss;abertura;maxima;minima;fechamento;volumeQuant;volumeDinheiro;numNegocios
 */
public class Cotacoes {

    private static final String FORMATO_TEMPO = "yyyy-MM-dd HH:mm:ss";
    private String codAcao;
    private final String diretorio;
    private final String periodicidade;
    private Registro registro;
    /**
     * Open only between abreArquivoParaEscrita and fechaArquivoOut; null otherwise.
     */
    private BufferedWriter out;

    public Cotacoes(String diretorio, String periodicidade) {
        this.diretorio = diretorio;
        this.periodicidade = periodicidade;
    }

    public Cotacoes(String codAcao, String diretorio, String periodicidade) {
        this(diretorio, periodicidade);
        this.codAcao = codAcao;
    }

    static String nomeArquivo(String diretorio, String codAcao, String periodicidade) {
        // Code and periodicity are upper-cased, so ("base", "petr4", "d") gives base/PETR4.D on a
        // system whose separator is "/".
        return diretorio + File.separator + codAcao.toUpperCase() + "." + periodicidade.toUpperCase();
    }

    /**
     * Todas as barras do papel, da mais antiga para a mais nova; lista vazia quando não há arquivo.
     */
    public ArrayList<Registro> leRegistros() {
        ArrayList<Registro> registros = new ArrayList<>();
        // Uses the codAcao field, so it must be set by the constructor or setCodAcao first.
        File arquivo = new File(nomeArquivo(diretorio, codAcao, periodicidade));
        if (!arquivo.exists()) {
            return registros;
        }
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_TEMPO);
        try (BufferedReader in = new BufferedReader(new FileReader(arquivo))) {
            String linha;
            while ((linha = in.readLine()) != null) {
                // Blank lines, such as a trailing empty line, are skipped instead of failing the
                // parse.
                if (linha.trim().isEmpty()) {
                    continue;
                }
                // Fields past the eighth are ignored; a line with fewer fields or a bad number
                // throws.
                String[] campos = linha.split(";");
                Registro r = new Registro();
                // The timestamp is read in the default time zone.
                r.setTempo(new Second(formato.parse(campos[0])));
                r.setOpen(Double.parseDouble(campos[1]));
                r.setHigh(Double.parseDouble(campos[2]));
                r.setLow(Double.parseDouble(campos[3]));
                r.setClose(Double.parseDouble(campos[4]));
                r.setVolumeQuant(Double.parseDouble(campos[5]));
                r.setVolumeDinheiro(Double.parseDouble(campos[6]));
                r.setNumNegocios(Integer.parseInt(campos[7]));
                registros.add(r);
            }
        } catch (IOException | ParseException | RuntimeException ex) {
            ex.printStackTrace();
        }
        return registros;
    }

    /**
     * A última barra gravada do papel, ou null quando não há nenhuma.
     */
    public Registro ultimaCotacao(String codAcao) {
        // Side effect: the instance's stock code becomes codAcao, which later leRegistros or
        // dataUltimaCotacao calls will use.
        setCodAcao(codAcao);
        // The whole file is parsed just to get its last line.
        ArrayList<Registro> registros = leRegistros();
        return registros.isEmpty() ? null : registros.get(registros.size() - 1);
    }

    public Day dataUltimaCotacao() {
        // Refers to the stock set earlier; null when the file is missing or holds no parsable bar.
        Registro ultima = ultimaCotacao(codAcao);
        return ultima == null ? null : ultima.getData();
    }

    /**
     * Abre o arquivo do papel para acrescentar barras no final.
     */
    public void abreArquivoParaEscrita(String codAcao) {
        setCodAcao(codAcao);
        try {
            // Creates the base directory if needed; appending (true) keeps existing bars, so new
            // bars must be written oldest first and newer than the last one on file.
            new File(diretorio).mkdirs();
            out = new BufferedWriter(new FileWriter(nomeArquivo(diretorio, codAcao, periodicidade), true));
        } catch (IOException ex) {
            // On failure out keeps its previous value, so a following escreveRegistro may throw
            // NullPointerException.
            ex.printStackTrace();
        }
    }

    public void escreveRegistro() throws IOException {
        // Requires setRegistro and an open file; the line layout matches what leRegistros parses.
        // Doubles go through Double.toString, so 10.5 is written as "10.5" and large values in
        // exponent form such as "1.0E7", which Double.parseDouble reads back.
        Registro r = registro;
        out.write(new SimpleDateFormat(FORMATO_TEMPO).format(r.getTempo().getStart()) + ";" + r.getOpen() + ";"
                + r.getHigh() + ";" + r.getLow() + ";" + r.getClose() + ";" + r.getVolumeQuant() + ";"
                + r.getVolumeDinheiro() + ";" + r.getNumNegocios());
        out.newLine();
    }

    public void fechaArquivoOut() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Cleared even when close fails, so a second call does nothing.
        out = null;
    }

    public String getCodAcao() {
        return codAcao;
    }

    public void setCodAcao(String codAcao) {
        this.codAcao = codAcao;
    }

    public Registro getRegistro() {
        return registro;
    }

    public void setRegistro(Registro registro) {
        this.registro = registro;
    }
}
