/*
 * Substituto (stand-in) do servidor de cotacoes por socket usado no modo INVEST
 * (classe solvedex.basedados.acoesinvest.Fornecedor), para experimentar o programa
 * nesta maquina sem o servidor verdadeiro. As cotacoes sao inventadas (passeio aleatorio).
 *
 * Uso, a partir da raiz do projeto:  java stubs/AcoesInvestServidor.java [porta]   (padrao 8185)
 *
 * Comandos aceitos (linhas terminadas em \r\n); o resto (ex.: login) e ignorado:
 *   chart request CODIGO since yyyyMMdd:start daily | monthly | intraday N
 *   quit
 * Cada pedido recebe o proximo numero de grafico da conexao (1, 2, ... de novo a cada conexao),
 * o historico em linhas "c:n:CODIGO:per:A:yyyyMMdd:HHmm:1:abe:2:max:3:min:4:ult" e "c:n:CODIGO:END".
 * Depois, a cada 2 s e para cada grafico: linha A quando o relogio entra numa barra nova,
 * senao linha U (novo ultimo) para a barra atual. Barras so de segunda a sexta;
 * intraday de 10:00 ate antes das 17:00.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AcoesInvestServidor implements Runnable {

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HHmm");
    private static final int ABERTURA = 10 * 60, FECHAMENTO = 17 * 60; // minutos do dia

    /** Um grafico pedido numa conexao e o estado da sua ultima barra. */
    private static class Grafico {
        int numero;
        String codigo, per;      // per: "D", "M" ou o numero de minutos
        int minutos;             // 0 = diario, -1 = mensal, >0 = intraday
        Random aleatorio;
        LocalDateTime inicio;    // inicio da barra atual (null enquanto nao houver barra)
        LocalDateTime proxima;   // inicio da proxima barra
        double abe, max, min, ult;
    }

    private final Socket socket;
    private final Writer saida;
    private final List<Grafico> graficos = new ArrayList<Grafico>();
    private int contador = 0; // numero do ultimo grafico pedido nesta conexao
    private volatile boolean ativo = true;

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8185;
        ServerSocket servidor = new ServerSocket(porta, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("AcoesInvestServidor em 127.0.0.1:" + porta);
        while (true) {
            Socket socket = servidor.accept();
            new Thread(new AcoesInvestServidor(socket)).start();
        }
    }

    private AcoesInvestServidor(Socket socket) throws IOException {
        this.socket = socket;
        this.saida = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1);
    }

    public void run() {
        String cliente = socket.getRemoteSocketAddress().toString();
        System.out.println("conexao de " + cliente);
        Thread relogio = new Thread(new Runnable() {
            public void run() {
                atualizarPeriodicamente();
            }
        });
        relogio.setDaemon(true);
        try {
            BufferedReader entrada = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            enviar("w:0:you are connected");
            relogio.start();
            String linha;
            while (ativo && (linha = entrada.readLine()) != null) {
                linha = linha.trim();
                if (linha.equalsIgnoreCase("quit")) {
                    System.out.println(cliente + " << quit");
                    break;
                } else if (linha.toLowerCase().startsWith("chart request ")) {
                    System.out.println(cliente + " << " + linha);
                    pedirGrafico(linha);
                }
            }
        } catch (IOException e) {
            // cliente caiu: encerra em silencio
        }
        fechar();
        System.out.println("fim da conexao de " + cliente);
    }

    private synchronized void enviar(String linha) throws IOException {
        saida.write(linha + "\r\n");
        saida.flush();
    }

    private void fechar() {
        ativo = false;
        try {
            socket.close();
        } catch (IOException e) {
            // nada a fazer
        }
    }

    // "chart request CODIGO since yyyyMMdd:start daily|monthly|intraday N"
    private void pedirGrafico(String linha) throws IOException {
        String[] partes = linha.split(":", 2);
        String[] pedido = partes[0].trim().split("\\s+");
        String[] inicio = partes.length > 1 ? partes[1].trim().toLowerCase().split("\\s+") : new String[0];
        Grafico g = new Grafico();
        g.numero = ++contador;
        g.codigo = pedido.length > 2 ? pedido[2].toUpperCase() : "";
        LocalDate desde = null;
        try {
            desde = LocalDate.parse(pedido[4], DATA);
            if (inicio[0].equals("start") && inicio[1].equals("daily")) {
                g.minutos = 0;
                g.per = "D";
            } else if (inicio[0].equals("start") && inicio[1].equals("monthly")) {
                g.minutos = -1;
                g.per = "M";
            } else if (inicio[0].equals("start") && inicio[1].equals("intraday")) {
                g.minutos = Integer.parseInt(inicio[2]);
                g.per = g.minutos > 0 && g.minutos <= FECHAMENTO - ABERTURA ? String.valueOf(g.minutos) : null;
            }
        } catch (RuntimeException e) {
            g.per = null; // data ou periodicidade invalida
        }
        if (g.per == null) {
            enviar("c:" + g.numero + ":" + g.codigo + ":END");
            return;
        }
        g.aleatorio = new Random(g.codigo.hashCode());
        g.ult = 5 + Math.abs(g.codigo.hashCode() % 9500) / 100.0; // preco inicial entre 5 e 100
        g.proxima = primeiraBarra(g, desde);
        LocalDateTime agora = LocalDateTime.now();
        while (!g.proxima.isAfter(agora)) {
            novaBarra(g);
        }
        enviar("c:" + g.numero + ":" + g.codigo + ":END");
        synchronized (graficos) {
            graficos.add(g); // so agora o relogio passa a atualizar este grafico
        }
    }

    // Linha A da barra que comeca em g.proxima; abertura = ultimo anterior.
    private void novaBarra(Grafico g) throws IOException {
        g.inicio = g.proxima;
        g.proxima = barraSeguinte(g, g.inicio);
        Random r = g.aleatorio;
        g.abe = g.ult;
        g.ult = arredondar(g.abe * (1 + (r.nextDouble() - 0.5) * 0.03));
        g.max = arredondar(Math.max(g.abe, g.ult) * (1 + r.nextDouble() * 0.008));
        g.min = arredondar(Math.min(g.abe, g.ult) * (1 - r.nextDouble() * 0.008));
        enviar(linha(g, "A"));
    }

    // A cada 2 s: barras novas (linha A) ou novo ultimo da barra atual (linha U).
    private void atualizarPeriodicamente() {
        try {
            while (ativo) {
                Thread.sleep(2000);
                List<Grafico> copia;
                synchronized (graficos) {
                    copia = new ArrayList<Grafico>(graficos);
                }
                LocalDateTime agora = LocalDateTime.now();
                for (Grafico g : copia) {
                    if (!g.proxima.isAfter(agora)) {
                        while (!g.proxima.isAfter(agora)) {
                            novaBarra(g);
                        }
                    } else if (g.inicio != null) { // sem barra ainda (historico vazio): espera a primeira
                        g.ult = arredondar(g.ult * (1 + (g.aleatorio.nextDouble() - 0.5) * 0.004));
                        g.max = Math.max(g.max, g.ult);
                        g.min = Math.min(g.min, g.ult);
                        enviar(linha(g, "U"));
                    }
                }
            }
        } catch (IOException e) {
            fechar(); // cliente desconectou
        } catch (InterruptedException e) {
            fechar();
        }
    }

    private static String linha(Grafico g, String tipo) {
        return "c:" + g.numero + ":" + g.codigo + ":" + g.per + ":" + tipo + ":" + g.inicio.format(DATA)
                + ":" + g.inicio.format(HORA) + ":1:" + preco(g.abe) + ":2:" + preco(g.max)
                + ":3:" + preco(g.min) + ":4:" + preco(g.ult);
    }

    private static LocalDateTime primeiraBarra(Grafico g, LocalDate desde) {
        if (g.minutos < 0) {
            return desde.withDayOfMonth(1).atStartOfDay();
        }
        LocalDate dia = diaUtil(desde);
        return g.minutos == 0 ? dia.atStartOfDay() : dia.atTime(ABERTURA / 60, ABERTURA % 60);
    }

    private static LocalDateTime barraSeguinte(Grafico g, LocalDateTime inicio) {
        if (g.minutos < 0) {
            return inicio.plusMonths(1);
        }
        if (g.minutos == 0) {
            return diaUtil(inicio.toLocalDate().plusDays(1)).atStartOfDay();
        }
        LocalDateTime seguinte = inicio.plusMinutes(g.minutos);
        if (seguinte.toLocalDate().equals(inicio.toLocalDate())
                && seguinte.getHour() * 60 + seguinte.getMinute() < FECHAMENTO) {
            return seguinte;
        }
        return diaUtil(inicio.toLocalDate().plusDays(1)).atTime(ABERTURA / 60, ABERTURA % 60);
    }

    // O proprio dia, se for de segunda a sexta; senao a segunda-feira seguinte.
    private static LocalDate diaUtil(LocalDate dia) {
        while (dia.getDayOfWeek() == DayOfWeek.SATURDAY || dia.getDayOfWeek() == DayOfWeek.SUNDAY) {
            dia = dia.plusDays(1);
        }
        return dia;
    }

    private static double arredondar(double valor) {
        return Math.max(0.01, Math.round(valor * 100) / 100.0);
    }

    private static String preco(double valor) {
        return String.format(Locale.US, "%.2f", valor);
    }
}
