package solvedex.basedados.acoesinvest;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.util.*;

import javax.swing.SwingUtilities;

import org.jfree.data.time.Second;
import org.jfree.data.xy.OHLCDataset;
import org.junit.*;

import solvedex.Telas;
import solvedex.basedados.UteisBaseDados;
import solvedex.principal.*;
import solvedex.telas.JanelaGraficos;

/** Servidor de cotações roteirizado em 127.0.0.1:8185; cada pedido recebe 3 barras diárias (fechamento 100*(conexão-1)+10*gráfico+i) e END. */
public class ModoInvestTest {
    ServerSocket ss;
    /**
     * Written by the server thread on each accept and read by the test thread, hence volatile.
     */
    volatile Socket con;
    /**
     * When set, this line is sent just before every history, to imitate a late line from an older
     * chart.
     */
    volatile String antes;
    Writer out;
    /**
     * conexoes counts accepted connections and graficos numbers requests within the current
     * connection. It is reset on each accept, and both feed the close values in the bars.
     */
    int conexoes, graficos;
    /**
     * Synchronized because the server thread appends while the test thread reads the list.
     */
    final List<String> pedidos = Collections.synchronizedList(new ArrayList<String>());
    final List<File> criados = new ArrayList<>();
    Controle c;

    @Before
    public void iniciar() throws Exception {
        // Only paths that did not exist beforehand are recorded, so teardown deletes just what
        // this run made. The directory comes last so its files are removed before it.
        for (String s : new String[] {"conf/analises/INVA3.xml", "conf/analises/INVB3.xml", "conf/analises"}) {
            if (!new File(s).exists()) criados.add(new File(s));
        }
        ss = new ServerSocket();
        // Lets each test rebind port 8185 right after the previous test closed it.
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", 8185));
        // Daemon, so a thread blocked in accept does not keep the JVM alive.
        Thread t = new Thread(this::servir);
        t.setDaemon(true);
        t.start();
        // Arguments INVEST INVA3 D open INVA3 daily at startup, which produces pedidos.get(0).
        c = Telas.naEDT(() -> new Controle(new String[] {"INVEST", "INVA3", "D"}));
    }

    @After
    public void encerrar() throws Exception {
        // Closing the server socket makes accept throw, and the loop in servir then ends on its
        // isClosed check.
        ss.close();
        con.close();
        // Interrupts every thread with a ThreadMonitor frame on its stack, so monitors started by
        // one test do not run into the next.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals(ThreadMonitor.class.getName())) t.interrupt();
        // Teardown is not on the EDT, so disposal is queued there.
        if (c != null) SwingUtilities.invokeLater(c.getTela()::dispose);
        for (File f : criados) f.delete();
    }

    void servir() {
        // The catch sits inside the loop: a dropped connection sends the thread back to accept
        // until the server socket is closed.
        while (!ss.isClosed()) try {
            Socket s = ss.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // The swap of con and out and the greeting happen under the same lock as enviar, so a
            // test never writes to a half-replaced stream.
            synchronized (this) {
                con = s;
                out = new OutputStreamWriter(s.getOutputStream());
                conexoes++;
                graficos = 0;
                enviar("w:0:you are connected");
            }
            for (String l; (l = in.readLine()) != null;) {
                if (!l.startsWith("chart request ")) continue;
                pedidos.add(l);
                // The code is the third word, e.g. "chart request INVA3 since ..." gives INVA3.
                String cod = l.split(" ")[2];
                int n = ++graficos;
                if (antes != null) enviar(antes);
                // Close = 100*(conexoes-1)+10*n+i, so the first chart on the first connection gets
                // 10, 11, 12 on days 2 to 4, and the first chart after a reconnect gets 110, 111,
                // 112.
                for (int i = 0; i < 3; i++) enviar(barra(n, cod, "A", 2 + i, 100 * (conexoes - 1) + 10 * n + i));
                enviar("c:" + n + ":" + cod + ":END");
            }
        } catch (IOException e) {
        }
    }

    /**
     * Synchronized so lines from the server thread and the test thread never interleave; each is
     * CRLF-terminated and flushed at once.
     */
    synchronized void enviar(String l) throws IOException {
        out.write(l + "\r\n");
        out.flush();
    }

    /**
     * Builds c:n:cod:D:tipo:date:0000:1:open:2:high:3:low:4:close with open and close f, high f+1
     * and low f-1; dia 4 gives date 20240104.
     */
    static String barra(int n, String cod, String tipo, int dia, double f) {
        return "c:" + n + ":" + cod + ":D:" + tipo + ":202401" + (dia < 10 ? "0" : "") + dia + ":0000:1:" + f + ":2:"
                + (f + 1) + ":3:" + (f - 1) + ":4:" + f;
    }

    /**
     * Appends one digit, so it is valid only for days 1 to 9.
     */
    static Second dia(int d) {
        return UteisBaseDados.converterEmSecond("2024010" + d, "0000");
    }

    List<Double> fechamentos() {
        OHLCDataset d = (OHLCDataset) c.getTela().getJanelaAtiva().getGrafico().getXYPlot().getDataset(0);
        List<Double> r = new ArrayList<>();
        for (int i = 0; i < d.getItemCount(0); i++) r.add(d.getCloseValue(0, i));
        return r;
    }

    void esperar(Double... f) throws InterruptedException {
        List<Double> e = Arrays.asList(f);
        // Polls up to 100 times 50 ms (about 5 s); the final assert reports the values actually
        // shown.
        for (int i = 0; i < 100 && !e.equals(fechamentos()); i++) Thread.sleep(50);
        assertEquals(e, fechamentos());
    }

    /** Na primeira conexão: o histórico do gráfico n (fechamentos 10n, 10n+1, 10n+2), depois uma linha U e uma A. */
    void historicoEMovimento(int n, String cod) throws Exception {
        // U rewrites day 4 (close f+2 becomes f+2.5) while A appends day 5.
        double f = 10 * n;
        esperar(f, f + 1, f + 2);
        enviar(barra(n, cod, "U", 4, f + 2.5));
        enviar(barra(n, cod, "A", 5, f + 3));
        esperar(f, f + 1, f + 2.5, f + 3);
    }

    void abrir(String cod) throws Exception {
        // Blocks until abrirGrafico has run on the EDT.
        Telas.naEDT(() -> {
            c.abrirGrafico(cod, "D");
            return null;
        });
    }

    @Test(timeout = 20000)
    public void graficoInvestAbreComOHistoricoEMoveComLinhasUeA() throws Exception {
        // The startup request must name INVA3 with an eight-digit since date and "start daily".
        assertTrue(pedidos.toString(), pedidos.get(0).matches("chart request INVA3 since \\d{8}:start daily"));
        historicoEMovimento(1, "INVA3");
    }

    @Test(timeout = 20000)
    public void reabrirPapelUsaOCacheSemNovoPedidoESegueAtualizando() throws Exception {
        abrir("INVB3");
        abrir("INVA3");
        // Reopening INVA3 sends nothing new: two requests, one for each code.
        assertEquals(2, pedidos.size());
        esperar(10.0, 11.0, 12.0);
        // The INVB3 line targets chart 2 and must leave the INVA3 window alone; the U for chart 1
        // moves its last close to 12.5.
        enviar(barra(2, "INVB3", "U", 4, 30));
        enviar(barra(1, "INVA3", "U", 4, 12.5));
        esperar(10.0, 11.0, 12.5);
        GraficoAcao outro = new GraficoAcao(c, new Papel("INVA3"), "D"); // INVA3 ainda ativo
        // A GraficoAcao built separately for an active code shares the same record map instead of
        // requesting again.
        assertSame(c.getTela().getJanelaAtiva().getAcao().getRegistros(), outro.getRegistros());
        assertEquals(2, pedidos.size());
    }

    @Test(timeout = 20000)
    public void papelQueSaiuDoCacheIgnoraAsLinhasDoGraficoAntigoERecebeONovo() throws Exception {
        // Opening three other codes pushes INVA3 out of the cache, so reopening it becomes chart 5
        // (closes 50, 51, 52). The stale U for chart 1 with close 99 must be ignored.
        abrir("INVB3");
        abrir("INVC3");
        abrir("INVD3");
        antes = barra(1, "INVA3", "U", 4, 99);
        abrir("INVA3");
        historicoEMovimento(5, "INVA3");
    }

    @Test(timeout = 20000)
    public void barrasAposOEndAguardamAJanelaEUDeBarraDesconhecidaEIgnorado() throws Exception {
        GraficoAcao a = new GraficoAcao(c, new Papel("INVC3"), "D");
        a.carregarAnalises();
        // Starts from an empty map so the records shown come from the provider's history (chart 2:
        // three bars, days 2 to 4).
        a.setRegistros(new TreeMap<>());
        Telas.naEDT(() -> new JanelaGraficos(a, "D"));
        CotacoesAcoesInvest p = (CotacoesAcoesInvest) a.getProvedor();
        a.reconstruir();
        assertEquals(3, a.getNumeroRegistros());
        Fornecedor f = c.getFornecedor();
        // After END, A adds day 5 at 40, U replaces it with 41, and U for day 9 names no known
        // bar. The window still counts 3 until janelaIniciou merges what the provider holds.
        f.processa(barra(2, "INVC3", "A", 5, 40));
        f.processa(barra(2, "INVC3", "U", 5, 41));
        f.processa(barra(2, "INVC3", "U", 9, 42));
        f.processa("c:2:INVC3:D:A:20240108:0000:1:0:2:1:3:1:4:1");
        assertEquals(3, a.getNumeroRegistros());
        assertEquals(41, p.getRegistro(dia(5)).getClose(), 0);
        p.janelaIniciou();
        // Once the window has started, day 5 is merged with the close from its last U.
        assertEquals(Arrays.asList(dia(2), dia(3), dia(4), dia(5)), new ArrayList<>(a.getRegistros().keySet()));
        assertEquals(41, a.getRegistro(dia(5)).getClose(), 0);
    }

    @Test(timeout = 20000)
    public void reconectarRefazOHistoricoDoGraficoAtivoEVoltaAAtualizar() throws Exception {
        abrir("INVB3");
        // Drops the connection from the server side before asking the client to reconnect.
        con.close();
        c.getFornecedor().reconectar();
        // The active INVB3 is requested again as chart 1 of connection 2, hence 110 to 112.
        esperar(110.0, 111.0, 112.0);
        enviar(barra(1, "INVB3", "A", 5, 113));
        esperar(110.0, 111.0, 112.0, 113.0);
    }

    @Test(timeout = 20000)
    public void pedidoQueNaoSaiNaoTravaEAReconexaoPedeOGraficoQueEsperaNaFila() throws Exception {
        // While disconnected, the INVB3 request cannot be sent and gets no chart number.
        c.getFornecedor().desconecta();
        abrir("INVB3");
        abrir("INVC3"); // fecha INVB3, que não recebeu número
        c.getFornecedor().reconectar(); // INVA3 em cache, INVC3 na fila
        // Connection 2 requests INVC3 first, as chart 1 (110 to 112); reopening INVB3 then becomes
        // chart 2 (120 to 122).
        esperar(110.0, 111.0, 112.0);
        abrir("INVB3");
        esperar(120.0, 121.0, 122.0);
    }
}
