/*
 * Fetches a URL's body as text, plain or gzip-decompressed, either directly or through an HTTP
 * proxy that receives a Basic Proxy-Authorization header. Every constructor chains to the
 * two-argument one. proxy stays null unless a proxy constructor is used, and that null selects a
 * direct connection. Failures are printed and turned into "", which callers cannot tell apart from
 * an empty body.
 */
package solvedex.basedados;

import solvedex.auxiliar.Base64;
import solvedex.telas.secundarias.FormAtualizacao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Baixa o corpo de uma URL, direto ou por um proxy HTTP com autenticação básica. Qualquer falha
 * devolve "".
 */
public class Download {

    private final String url;
    /**
     * Used only as the label in the progress log message.
     */
    private String arquivo = "";
    private String proxy;
    private int porta;
    private String usuarioProxy;
    private String senhaProxy;
    private final boolean informar;
    private FormAtualizacao formAtualizacao;

    public Download(String url, boolean informar) {
        this.url = url;
        this.informar = informar;
    }

    public Download(String url, String proxy, int porta, String usuarioProxy, String senhaProxy, boolean informar) {
        this(url, informar);
        this.proxy = proxy;
        this.porta = porta;
        this.usuarioProxy = usuarioProxy;
        this.senhaProxy = senhaProxy;
    }

    public Download(String url, String arquivo, boolean informar, FormAtualizacao formAtualizacao) {
        this(url, informar);
        this.arquivo = arquivo;
        this.formAtualizacao = formAtualizacao;
    }

    public Download(String url, String arquivo, String proxy, int porta, String usuarioProxy, String senhaProxy,
            boolean informar, FormAtualizacao formAtualizacao) {
        this(url, proxy, porta, usuarioProxy, senhaProxy, informar);
        this.arquivo = arquivo;
        this.formAtualizacao = formAtualizacao;
    }

    private InputStream abreConexao() throws IOException {
        // The log line needs both the informar flag and a form; the (url, informar) and proxy-only
        // constructors leave the form null, so they never log.
        if (informar && formAtualizacao != null) {
            formAtualizacao.informarLog("Baixando " + arquivo);
        }
        URLConnection con;
        if (proxy != null) {
            con = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, porta)));
            con.setRequestProperty("Proxy-Authorization",
                    "Basic " + Base64.encodeToString((usuarioProxy + ":" + senhaProxy).getBytes(), false));
        } else {
            con = new URL(url).openConnection();
        }
        return con.getInputStream();
    }

    private static String le(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Reads in 16 KB chunks until read returns -1. Try-with-resources closes the stream,
            // including a connection stream wrapped by a GZIPInputStream.
            byte[] buffer = new byte[16384];
            int lidos;
            while ((lidos = in.read(buffer)) > 0) {
                os.write(buffer, 0, lidos);
            }
            // Bytes are decoded with the platform default charset.
            return os.toString();
        }
    }

    public String baixaString() {
        try {
            return le(abreConexao());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public String baixaArquivoGZIP() {
        try {
            // A body that is not gzip data throws and ends as "".
            return le(new GZIPInputStream(abreConexao()));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
