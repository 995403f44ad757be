package solvedex.basedados;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;
import javax.swing.*;
import org.jfree.data.time.Day;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import solvedex.Telas;
import solvedex.auxiliar.ConfiguracaoXML;
import solvedex.principal.Controle;
import solvedex.principal.Registro;
import solvedex.telas.secundarias.FormAtualizacao;
import solvedex.telas.secundarias.configTZ.FormPapeis;
import solvedex.telas.secundarias.configTZ.NovoJDialog;
import solvedex.temp.TestTradezone;

public class TradeZoneTest {

    @ClassRule
    public static TemporaryFolder pasta = new TemporaryFolder();
    /**
     * This is a real relative path; confExistia lets encerrar delete the file only when the tests
     * created it.
     */
    static final File CONF = new File("conf/configuracaoBaseDados.xml");
    static boolean confExistia;
    static HttpServer servidor;
    static Controle controle;
    static String simbolos = "";
    static final TreeMap<String, String> barras = new TreeMap<>();
    static final List<String> pedidos = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void iniciar() throws Exception {
        confExistia = CONF.exists();
        // Binding is retried every 200 ms while the port is busy, and after about two minutes the
        // BindException is thrown.
        for (int i = 0; servidor == null; i++) {
            try {
                servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            } catch (BindException e) {
                if (i > 600) throw e;
                Thread.sleep(200);
            }
        }
        servidor.createContext("/", t -> {
            String q = t.getRequestURI().getQuery(), c = t.getRequestURI().getPath(), corpo = "";
            pedidos.add(c + "?" + q);
            Map<String, String> p = new HashMap<>();
            // Each query pair goes into the map, and a name with no "=" maps to "".
            for (String par : q.split("&")) {
                String[] kv = par.split("=", 2);
                p.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            byte[] b;
            if (c.equals("/login")) {
                b = "id7".getBytes();
            } else {
                if (c.equals("/getsymbols")) {
                    corpo = simbolos;
                } else {
                    // Keys are ISO dates, so string order is date order; the descending view taken
                    // from "to" down to "from", both inclusive, lists bars newest first.
                    for (String d : barras.descendingMap().subMap(p.get("to"), true, p.get("from"), true).keySet())
                        corpo += d + ";" + barras.get(d) + "\r\n";
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(os)) {
                    gz.write(corpo.getBytes());
                }
                b = os.toByteArray();
            }
            t.sendResponseHeaders(200, c.equals("/login") ? 0 : b.length); // login sem Content-Length (em chunks)
            t.getResponseBody().write(b);
            t.close();
        });
        servidor.start();
        // Controle creates the main frame, so it is built on the EDT.
        controle = Telas.naEDT(() -> new Controle(new String[0]));
        // cfg/lista and the TZTST3.D quote file are read and written in the temporary folder.
        controle.getConfiguracoesSolvedex().setPathBaseDados(pasta.getRoot().getPath());
    }

    @AfterClass
    public static void encerrar() throws Exception {
        servidor.stop(0);
        Telas.naEDT(() -> {
            controle.getTela().dispose();
            return null;
        });
        if (!confExistia) CONF.delete();
    }

    /**
     * Collects the non-password text fields depth first in component order, so in the login dialog
     * get(0) is the user field.
     */
    static List<JTextField> campos(Container c, List<JTextField> l) {
        for (Component f : c.getComponents()) {
            if (f instanceof JTextField && !(f instanceof JPasswordField)) l.add((JTextField) f);
            else if (f instanceof Container) campos((Container) f, l);
        }
        return l;
    }

    @Test
    public void listaDeSimbolosPedeLoginMostraEFiltra() throws Exception {
        // Four rows of six fields; the table is expected to show them lowercased and in reverse
        // order of the service text.
        simbolos = "VALE3;Vale SA;Vista;0;ON;BOVESPA\nPETR4;Petrobras PN;Vista;0;PN;BOVESPA\n"
                + "ITUB4;Itau;Vista;1;PN;BOVESPA\nPETR3;Petrobras ON;Vista;0;ON;BOVESPA";
        // An empty user makes NovoJDialog open the login before it fetches anything.
        controle.getConfiguracoesVolateis().setUsuarioVendor("");
        AtomicReference<NovoJDialog> ref = new AtomicReference<>();
        // Built with depois because the modal login blocks; ref is set only once the constructor
        // has returned.
        Telas.depois(() -> ref.set(new NovoJDialog(controle, "Simbolos", true)));
        JDialog login = Telas.esperarDialogo("");
        JButton ok = Telas.achar(login, JButton.class);
        assertEquals("OK", ok.getText());
        // Clicking OK with no user name shows a message and must keep the login open.
        Telas.depois(ok::doClick);
        JOptionPane msg = Telas.achar(Telas.esperarDialogo("Informa"), JOptionPane.class);
        assertEquals("Informe o nome do usuario", msg.getMessage());
        Telas.naEDT(() -> {
            // Setting a value on the option pane dismisses the message dialog.
            msg.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        assertTrue(login.isShowing());
        Telas.naEDT(() -> {
            campos(login, new ArrayList<>()).get(0).setText("ana");
            return null;
        });
        Telas.clicar(login, "OK");
        // Waits up to 10 s for the NovoJDialog constructor to finish after the login.
        for (int i = 0; i < 200 && ref.get() == null; i++) Thread.sleep(50);
        NovoJDialog d = ref.get();
        assertFalse(login.isDisplayable());
        // The login carrying the typed user must be the second-to-last request, just before the
        // symbol list.
        assertTrue(pedidos.toString(), pedidos.get(pedidos.size() - 2).startsWith("/login?username=ana&"));
        JTable tabela = Telas.achar(d, JTable.class);
        assertEquals(6, tabela.getColumnCount());
        String[] linhas = simbolos.split("\n");
        assertEquals(4, tabela.getRowCount());
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 6; j++)
                assertEquals(linhas[3 - i].split(";")[j].toLowerCase(), tabela.getValueAt(i, j));
        Telas.naEDT(() -> { // o filtro Simbolo é o campo mais alto
            Collections.min(campos(d, new ArrayList<>()), Comparator.comparing(JTextField::getY)).setText("petr");
            return null;
        });
        Telas.clicar(d, "Filtra");
        // Filtering on "petr" leaves the two Petrobras rows, still in reversed order.
        assertEquals(2, tabela.getRowCount());
        assertEquals("petr3", tabela.getValueAt(0, 0));
        assertEquals("petr4", tabela.getValueAt(1, 0));
        d.dispose();
    }

    @Test
    public void listaPelaJanelaPrincipalIgnoraLinhaVaziaEELoginCanceladoNaoBaixaNemMostra() throws Exception {
        // A blank middle line and an empty final exchange field test how the parser handles gaps.
        simbolos = "VALE3;Vale SA;Vista;0;ON;BOVESPA\n\nITSA4;Itausa;Vista;0;PN;";
        controle.getConfiguracoesVolateis().setUsuarioVendor("x");
        NovoJDialog d = Telas.naEDT(() -> new NovoJDialog(controle.getTela(), "Simbolos", true));
        JTable tabela = Telas.achar(d, JTable.class);
        assertEquals(2, tabela.getRowCount());
        assertEquals("itsa4", tabela.getValueAt(0, 0));
        // The empty trailing field appears as "" rather than being dropped.
        assertEquals("", tabela.getValueAt(0, 5));
        assertEquals("vale3", tabela.getValueAt(1, 0));
        d.dispose();

        // With an empty user, a list file present and pedidos cleared, any download would show up
        // as a request.
        controle.getConfiguracoesVolateis().setUsuarioVendor("");
        new File(pasta.getRoot(), "cfg").mkdirs();
        Files.write(new File(pasta.getRoot(), "cfg/lista").toPath(), "TZTST3\n".getBytes());
        FormPapeis f = Telas.naEDT(() -> new FormPapeis(controle, "Papéis", false));
        pedidos.clear();
        // The click runs on another thread because clicar waits on the EDT and the button opens a
        // modal login, which would block this test thread.
        new Thread(() -> {
            try {
                Telas.clicar(f, "Lista de papéis disponíveis");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        Telas.clicar(Telas.esperarDialogo(""), "Cancela");
        JOptionPane msg = Telas.achar(Telas.esperarDialogo("Informa"), JOptionPane.class);
        assertEquals("Informe o nome do usuario e a senha", msg.getMessage());
        Telas.naEDT(() -> {
            msg.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // An empty EDT round trip lets queued events finish before the test checks that no
        // requests were made and no dialog is visible.
        Telas.naEDT(() -> null);
        assertEquals(Collections.emptyList(), pedidos);
        for (Window w : Window.getWindows()) assertFalse(w instanceof JDialog && w.isShowing());
        f.dispose();
    }

    @Test
    public void testTradezoneLeRespostaSemContentLength() {
        // The login reply is sent in chunks with no Content-Length, and the reader must still
        // return the whole body.
        assertEquals("id7", TestTradezone.GetString("http://127.0.0.1:18080/login?username=u"));
    }

    /**
     * Runs one update, waits up to 10 s for the completion line in the log, and returns the
     * contents of TZTST3.D.
     */
    static String atualizar() throws Exception {
        pedidos.clear();
        FormAtualizacao f = Telas.naEDT(() -> new FormAtualizacao(controle));
        JTextArea log = Telas.achar(f, JTextArea.class);
        for (int i = 0; i < 200 && !log.getText().contains("Atualização concluída"); i++) Thread.sleep(50);
        assertTrue(log.getText(), log.getText().contains("Atualização concluída"));
        f.dispose();
        return new String(Files.readAllBytes(new File(pasta.getRoot(), "TZTST3.D").toPath()));
    }

    /**
     * Extracts the "from" date of the most recent request.
     */
    static String ultimoFrom() {
        String p = pedidos.get(pedidos.size() - 1);
        return p.substring(p.indexOf("from=") + 5, p.indexOf("&to="));
    }

    @Test
    public void atualizacaoGravaAcrescentaERefazQuandoOFechamentoMuda() throws Exception {
        controle.getConfiguracoesVolateis().setUsuarioVendor("x");
        File lista = new File(pasta.getRoot(), "cfg/lista");
        lista.getParentFile().mkdirs();
        Files.write(lista.toPath(), "TZTST3\n".getBytes());
        barras.clear();
        // The service sends bars with comma decimals; the file stores dot decimals and a 00:00:00
        // time.
        barras.put("2024-03-01", "10,50;11,00;10,00;10,80;1000;10800,50;12");
        barras.put("2024-03-04", "10,80;11,20;10,70;11,10;2000;22200;20");
        barras.put("2024-03-05", "11,10;11,50;11,00;11,40;1500;17100;15");
        String l1 = "2024-03-01 00:00:00;10.5;11.0;10.0;10.8;1000.0;10800.5;12\n",
               l2 = "2024-03-04 00:00:00;10.8;11.2;10.7;11.1;2000.0;22200.0;20\n";
        String base = l1 + l2 + "2024-03-05 00:00:00;11.1;11.5;11.0;11.4;1500.0;17100.0;15\n";
        assertEquals(base, atualizar());
        // With no file yet, the download starts at 1998-09-01.
        assertEquals("1998-09-01", ultimoFrom());

        barras.put("2024-03-06", "11,40;12,00;11,30;11,90;900;10710;9");
        String l4 = "2024-03-06 00:00:00;11.4;12.0;11.3;11.9;900.0;10710.0;9\n";
        assertEquals(base + l4, atualizar());
        // Only the new bar is appended, and the request starts the day after the last stored date,
        // 2024-03-05.
        assertEquals("2024-03-06", ultimoFrom());
        // With no new bars the file is unchanged, and the next request starts at 2024-03-07.
        assertEquals(base + l4, atualizar());
        assertEquals("2024-03-07", ultimoFrom());

        barras.put("2024-03-06", "11,40;12,00;11,30;11,75;900;10710;9");
        // When the service's close for a stored bar changes, the file is rebuilt from 1998-09-01
        // with the new value.
        assertEquals(base + l4.replace("11.9", "11.75"), atualizar());
        assertEquals("1998-09-01", ultimoFrom());
    }

    @Test
    public void downloadPeloProxyComSenhaDaConfiguracaoEFalhaDevolveVazio() throws Exception {
        // The fake proxy takes one connection on a free port, records the request header lines up
        // to the blank line and answers a fixed id.
        ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        List<String> cabecalho = Collections.synchronizedList(new ArrayList<String>());
        new Thread(() -> {
            try (Socket s = proxy.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String l; (l = in.readLine()) != null && !l.isEmpty();) cabecalho.add(l);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nid-px".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        // The original configuration bytes are kept so the finally block can restore them.
        byte[] antes = CONF.exists() ? Files.readAllBytes(CONF.toPath()) : null;
        ConfiguracaoBaseDados c = new ConfiguracaoBaseDados();
        c.setUsaProxy(true);
        c.setProxy("127.0.0.1");
        c.setPorta(proxy.getLocalPort());
        c.setUsuarioProxy("usu");
        // The proxy password is stored Base64-encoded in the configuration, and the expected
        // header is Basic "usu:senha".
        c.setSenhaProxy(Base64.getEncoder().encodeToString("senha".getBytes()));
        new ConfiguracaoXML(CONF.getPath()).guardaNoXML(c);
        TradeZone tz;
        try {
            // The password contains &, a space and #, which must reach the login URL encoded as
            // p%26q+%231.
            tz = new TradeZone(controle, "u", "p&q #1");
        } finally {
            proxy.close();
            if (antes != null) Files.write(CONF.toPath(), antes);
            else CONF.delete();
        }
        assertEquals("id-px", tz.getId());
        // An absolute URI in the request line shows that the request went through the proxy.
        assertTrue(cabecalho.get(0), cabecalho.get(0).matches("GET http://127\\.0\\.0\\.1:18080/login\\?username=u&password=p%26q\\+%231&.* HTTP/1\\.1"));
        assertTrue(cabecalho.toString(), cabecalho.contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("usu:senha".getBytes())));

        // The proxy port is closed by now, so both downloads fail and must return "" instead of
        // throwing.
        Download d = new Download("http://127.0.0.1:" + proxy.getLocalPort() + "/x", false);
        assertEquals("", d.baixaString());
        assertEquals("", d.baixaArquivoGZIP());
    }

    @Test
    public void linhaDoServicoViraRegistro() throws Exception {
        TradeZone tz = new TradeZone(controle, "u", "p");
        // Comma decimals become doubles, the date becomes a Day, and an empty line yields null.
        Registro r = tz.decodificaLinhaTradeZone("2026-12-17;37,52;38,10;37,20;37,95;41235600;1562345678,50;51234");
        assertEquals(new Day(17, 12, 2026), r.getData());
        assertEquals(37.52, r.getOpen(), 0);
        assertEquals(38.10, r.getHigh(), 0);
        assertEquals(37.20, r.getLow(), 0);
        assertEquals(37.95, r.getClose(), 0);
        assertEquals(41235600, r.getVolumeQuant(), 0);
        assertEquals(1562345678.50, r.getVolumeDinheiro(), 0);
        assertEquals(51234, r.getNumNegocios());
        assertNull(tz.decodificaLinhaTradeZone(""));
    }
}
