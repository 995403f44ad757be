/*
 * Substituto (stand-in) do servico HTTP de cotacoes usado pela classe
 * solvedex.basedados.TradeZone (lista de simbolos, historico diario e tempo real),
 * para experimentar o programa nesta maquina sem o servidor verdadeiro.
 *
 * Uso, a partir da raiz do projeto:  java stubs/TradeZoneServidor.java [porta]   (padrao 8080)
 * Os dados ficam em stubs/dados/ (relativo ao diretorio atual) e sao relidos a cada requisicao,
 * entao um fechamento editado no arquivo aparece sem reiniciar o servidor.
 *
 * Rotas: /login, /getsymbols, /gethistory, /rt_order_symb, /rt_order_symb_remove, /getrealtime.
 * /getsymbols e /gethistory devolvem gzip cru no corpo (sem Content-Encoding), como o cliente
 * espera; as demais devolvem texto puro. Todas as respostas levam Content-Length.
 * Em /gethistory os parametros size e maxbars sao aceitos e ignorados (so ha cotacao diaria).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public class TradeZoneServidor implements HttpHandler {

    private static final File DIRETORIO_DADOS = new File("stubs" + File.separator + "dados");
    private static final String TEXTO = "text/plain; charset=UTF-8";
    private static final String GZIP = "application/octet-stream";
    private static final List<String> ROTAS_COM_ID = Arrays.asList(
            "/getsymbols", "/gethistory", "/rt_order_symb", "/rt_order_symb_remove", "/getrealtime");

    // id de sessao -> simbolos registrados para tempo real. Sem executor, o HttpServer atende
    // todas as requisicoes numa unica thread, entao o mapa nao precisa de sincronizacao.
    private final Map<String, Set<String>> sessoes = new HashMap<String, Set<String>>();
    private final SecureRandom aleatorio = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", new TradeZoneServidor());
        servidor.start();
        System.out.println("TradeZoneServidor em http://127.0.0.1:" + porta + "/ (dados em "
                + DIRETORIO_DADOS.getAbsolutePath() + ")");
    }

    public void handle(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            Map<String, String> parametros = lerParametros(troca.getRequestURI().getRawQuery());
            if (caminho.equals("/login")) {
                if (valor(parametros, "username").isEmpty()) {
                    responder(troca, 403, "acesso negado");
                } else {
                    responder(troca, 200, novaSessao());
                }
                return;
            }
            if (!ROTAS_COM_ID.contains(caminho)) {
                responder(troca, 404, "nao encontrado");
                return;
            }
            Set<String> registrados = sessoes.get(valor(parametros, "id"));
            if (registrados == null) {
                responder(troca, 403, "id invalido");
                return;
            }
            String simbolo = valor(parametros, "symbol").trim().toUpperCase();
            if (caminho.equals("/getsymbols")) {
                enviar(troca, 200, gzip(simbolos(valor(parametros, "pattern"))), GZIP);
            } else if (caminho.equals("/gethistory")) {
                String historico = historico(simbolo, valor(parametros, "from"), valor(parametros, "to"));
                enviar(troca, 200, gzip(historico), GZIP);
            } else if (caminho.equals("/getrealtime")) {
                responder(troca, 200, tempoReal(registrados));
            } else if (simbolo.isEmpty()) {
                responder(troca, 400, "symbol ausente");
            } else {
                if (caminho.equals("/rt_order_symb")) {
                    registrados.add(simbolo);
                } else {
                    registrados.remove(simbolo);
                }
                responder(troca, 200, "OK");
            }
        } catch (Exception e) {
            e.printStackTrace();
            responder(troca, 500, "erro interno");
        }
    }

    private String novaSessao() {
        byte[] bytes = new byte[8];
        aleatorio.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xff));
        }
        sessoes.put(id.toString(), new LinkedHashSet<String>());
        return id.toString();
    }

    private String simbolos(String padrao) throws IOException {
        List<String> escolhidas = new ArrayList<String>();
        for (String linha : lerLinhas(new File(DIRETORIO_DADOS, "simbolos.txt"))) {
            if (linha.toUpperCase().contains(padrao.toUpperCase())) {
                escolhidas.add(linha);
            }
        }
        return String.join("\n", escolhidas);
    }

    // Linhas do arquivo do simbolo com data entre de..ate (inclusive), da mais nova para a mais velha.
    private String historico(String simbolo, String de, String ate) throws IOException {
        List<String> escolhidas = new ArrayList<String>();
        for (String linha : lerLinhas(arquivoDoSimbolo(simbolo))) {
            String data = linha.length() >= 10 ? linha.substring(0, 10) : linha;
            if (data.compareTo(de) >= 0 && data.compareTo(ate) <= 0) {
                escolhidas.add(linha);
            }
        }
        Collections.sort(escolhidas, Collections.<String>reverseOrder());
        return String.join("\r\n", escolhidas);
    }

    // Uma linha "SIMBOLO;data;fechamento" (cotacao mais nova) por simbolo registrado que tenha dados.
    private String tempoReal(Set<String> registrados) throws IOException {
        StringBuilder resposta = new StringBuilder();
        for (String simbolo : registrados) {
            List<String> linhas = lerLinhas(arquivoDoSimbolo(simbolo));
            String[] campos = linhas.isEmpty() ? new String[0] : Collections.max(linhas).split(";");
            if (campos.length >= 5) {
                resposta.append(simbolo).append(';').append(campos[0]).append(';').append(campos[4]).append('\n');
            }
        }
        return resposta.toString();
    }

    private static File arquivoDoSimbolo(String simbolo) {
        // so letras e digitos, para o nome nao sair do diretorio de dados
        return simbolo.matches("[A-Z0-9]+") ? new File(DIRETORIO_DADOS, simbolo + ".txt") : null;
    }

    private static List<String> lerLinhas(File arquivo) throws IOException {
        List<String> linhas = new ArrayList<String>();
        if (arquivo != null && arquivo.isFile()) {
            for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8)) {
                if (!linha.trim().isEmpty()) {
                    linhas.add(linha.trim());
                }
            }
        }
        return linhas;
    }

    private static Map<String, String> lerParametros(String consulta) throws IOException {
        Map<String, String> parametros = new HashMap<String, String>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                String nome = igual < 0 ? par : par.substring(0, igual);
                String valor = igual < 0 ? "" : par.substring(igual + 1);
                parametros.put(URLDecoder.decode(nome, "UTF-8"), URLDecoder.decode(valor, "UTF-8"));
            }
        }
        return parametros;
    }

    private static String valor(Map<String, String> parametros, String nome) {
        String valor = parametros.get(nome);
        return valor == null ? "" : valor;
    }

    private static byte[] gzip(String conteudo) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        GZIPOutputStream compactador = new GZIPOutputStream(saida);
        compactador.write(conteudo.getBytes(StandardCharsets.UTF_8));
        compactador.close();
        return saida.toByteArray();
    }

    private static void responder(HttpExchange troca, int codigo, String texto) throws IOException {
        enviar(troca, codigo, texto.getBytes(StandardCharsets.UTF_8), TEXTO);
    }

    private static void enviar(HttpExchange troca, int codigo, byte[] corpo, String tipo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        // -1 = sem corpo (Content-length: 0); 0 significaria resposta em chunks, sem Content-Length
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        OutputStream saida = troca.getResponseBody();
        saida.write(corpo);
        saida.close();
    }
}
