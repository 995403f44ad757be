/*
 * One price bar: its start time, OHLC prices, share and money volumes, trade count, and a hover
 * text built on request from the owning chart's settings.
 */
package solvedex.principal;

import java.text.SimpleDateFormat;

import org.jfree.data.time.Day;
import org.jfree.data.time.Second;

/**
 * Uma barra do gráfico: instante, abertura, máxima, mínima, fechamento e volumes.
 */
public class Registro {

    private Second tempo;
    private double open;
    private double high;
    private double low;
    private double close;
    private double volumeQuant;
    private double volumeDinheiro;
    private int numNegocios;
    /**
     * Empty until gerarTooltip runs.
     */
    private String tooltip = "";

    public Registro() {
    }

    /**
     * Registro no início do dia.
     */
    public Registro(Day dia) {
        // The bar starts at the first second of the day.
        this.tempo = new Second(dia.getStart());
    }

    /**
     * Copia os valores, não o instante.
     */
    public static void copiaDados(Registro origem, Registro destino) {
        // The instant and the tooltip of destino are left as they were, so a bar can take new
        // values while keeping its place in time.
        destino.open = origem.open;
        destino.high = origem.high;
        destino.low = origem.low;
        destino.close = origem.close;
        destino.volumeQuant = origem.volumeQuant;
        destino.volumeDinheiro = origem.volumeDinheiro;
        destino.numNegocios = origem.numNegocios;
    }

    /**
     * Texto exibido sobre a barra: código, data (e hora no intraday), abertura, máxima, mínima e
     * fechamento.
     */
    public void gerarTooltip(GraficoAcao acao) {
        // Needs the chart's window to be set; its intraday flag decides whether the time of day is
        // shown.
        boolean intraday = acao.getJanela().getConfiguracoesJanela().isIntraday();
        String data = new SimpleDateFormat(intraday ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy").format(tempo.getStart());
        // %.2f rounds to two decimals using the default locale, so 10.5 shows as 10.50, or as
        // 10,50 where the locale uses a comma.
        tooltip = String.format("%s %s  A: %.2f  Max: %.2f  Min: %.2f  F: %.2f", acao.getCodAcao(), data, open, high,
                low, close);
    }

    public String getTooltip() {
        return tooltip;
    }

    public Second getTempo() {
        return tempo;
    }

    public void setTempo(Second tempo) {
        this.tempo = tempo;
    }

    public Day getData() {
        // The calendar day containing the bar's start, in the default time zone; fails if tempo is
        // null.
        return new Day(tempo.getStart());
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getVolumeQuant() {
        return volumeQuant;
    }

    public void setVolumeQuant(double volumeQuant) {
        this.volumeQuant = volumeQuant;
    }

    public double getVolumeDinheiro() {
        return volumeDinheiro;
    }

    public void setVolumeDinheiro(double volumeDinheiro) {
        this.volumeDinheiro = volumeDinheiro;
    }

    public int getNumNegocios() {
        return numNegocios;
    }

    public void setNumNegocios(int numNegocios) {
        this.numNegocios = numNegocios;
    }

    @Override
    public String toString() {
        // Only the time and the four prices; volumes and trade count are left out.
        return tempo + " " + open + " " + high + " " + low + " " + close;
    }
}
