/*
 * Plain holder for one row of the quote service's symbol list: six text fields with getters and
 * setters and no logic of their own.
 */
package solvedex.telas.secundarias.configTZ;

/**
 * Uma linha da lista de símbolos do serviço de cotações.
 */
public class Simbolos {

    /**
     * Every field starts null and stays null until its setter is called; nothing is checked or
     * converted here.
     */
    private String simbolo;
    private String nome;
    private String mercado;
    private String dividePorMil;
    private String grupo;
    private String bolsa;

    public String getSimbolo() {
        return simbolo;
    }

    public void setSimbolo(String simbolo) {
        this.simbolo = simbolo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getMercado() {
        return mercado;
    }

    public void setMercado(String mercado) {
        this.mercado = mercado;
    }

    public String getDividePorMil() {
        return dividePorMil;
    }

    public void setDividePorMil(String dividePorMil) {
        this.dividePorMil = dividePorMil;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getBolsa() {
        return bolsa;
    }

    public void setBolsa(String bolsa) {
        this.bolsa = bolsa;
    }
}
