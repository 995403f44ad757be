/*
 * Downloads daily quotations for a symbol from a trade_zone HTTP server and appends them to the
 * local Solvedex quotation files. Construction loads or creates the proxy configuration in
 * conf/configuracaoBaseDados.xml, then logs in and stores the returned id, which the symbol and
 * history requests carry. atualizaCotacaoDiaria picks the start day, using precisaAjustar to check
 * whether the last stored close still matches the server. It then fetches the range with
 * baixaCotacoes and passes the text to converteTradeZoneSolvedex, which parses each line with
 * decodificaLinhaTradeZone and writes it. The static GetString and GetGzip fetch a URL directly,
 * without the instance configuration.
 */
package solvedex.basedados;

import solvedex.auxiliar.Base64;
import solvedex.auxiliar.ConfiguracaoXML;
import solvedex.principal.Controle;
import solvedex.principal.Registro;
import solvedex.telas.secundarias.FormAtualizacao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.GZIPInputStream;

import org.jfree.data.time.Day;

public class TradeZone{
    
    private String usuario;
    private String senha;
    private String diretorioCotacoes;
    /**
     * Session id stored from login() at the end of construction; it fills the id parameter of the
     * symbol and history requests.
     */
    private String id;
    /**
     * Proxy settings loaded in the constructor; each request checks isUsaProxy() to choose between
     * the proxy and the direct Download constructor.
     */
    public ConfiguracaoBaseDados configuracao;
    /**
     * Null with the shorter constructors; it is passed to Download, and atualizaCotacaoDiaria only
     * logs to it when it is set.
     */
    private FormAtualizacao formAtualizacao;
    private final Controle controle;

    /**
     * cria uma base de dados do trade_zone definindo usuario e senha
     * @param usuario
     * @param senha
     */
    public TradeZone(Controle controle, String usuario, String senha) {
        setUsuario(usuario);
        setSenha(senha);
        this.controle = controle;
        
        // The configuration must exist before login() at the end, because login reads
        // configuracao.isUsaProxy().
        File arquivo = new File("conf/configuracaoBaseDados.xml");
        if (arquivo.exists()){
            ConfiguracaoXML configuracaoXML = new ConfiguracaoXML("conf/configuracaoBaseDados.xml");
            try {
                configuracao = (ConfiguracaoBaseDados) configuracaoXML.recuperaDoXML();
                // The password is kept encrypted in the XML and decrypted only in memory; if
                // decryption throws, setSenhaProxy is skipped and the loaded object keeps the
                // stored value.
                configuracao.setSenhaProxy(controle.getCriptografia().decifrarSenha(configuracao.getSenhaProxy()));
            } catch (Exception ex) {
                ex.printStackTrace();
                if (configuracao == null) { // arquivo ilegível: segue sem proxy
                    configuracao = new ConfiguracaoBaseDados();
                }
            }
        } else {
            // With no file, a default configuration is created and saved, so the next construction
            // finds and reads it.
            configuracao = new ConfiguracaoBaseDados();
            ConfiguracaoXML configuracaoXML = new ConfiguracaoXML("conf/configuracaoBaseDados.xml");
            configuracaoXML.guardaNoXML(configuracao);
        }
        
        // Every construction performs a network login; the longer constructors chain to this one,
        // so the directory and form are still null while login runs.
        setId(login());
    }

    /**
     * cria uma base de dados do trade_zone definindo usuario, senha e o diretório das cotações do Solvedex
     * @param usuario
     * @param senha
     * @param diretorio = diretório das bases de dados
     */
     public TradeZone(Controle controle, String usuario, String senha, String diretorio) {
        this(controle, usuario, senha);
        setDiretorioCotacoes(diretorio);
    }
    
    public TradeZone(Controle controle, String usuario, String senha, String diretorio, FormAtualizacao formAtualizacao) {
        this(controle, usuario, senha, diretorio);
        this.formAtualizacao = formAtualizacao;
    }

    // Variaveis estaticas
     static String Server = System.getenv("TRADEZONE_SERVIDOR") != null ? System.getenv("TRADEZONE_SERVIDOR") : "http://203.0.113.10";
    
    /**
     * Templates are filled with String.format and their placeholders in order; static initializers
     * run top to bottom, so Server has to stay declared above them.
     */
    static String Simbolos_Template = Server + "/getsymbols?id=%s&pattern=%s";
    static String Historico_Template = Server + "/gethistory?id=%s&symbol=%s&from=%s&to=%s&size=%s&maxbars=%s";

    // Login
    static String Login_Template = Server + "/login?username=%s&password=%s&product=%s&version=%s";
    static String Logout_Template = Server + "/logout?username=%s";
    
    // Negócios em tempo real
    // registro nos símbolos para receber os negócios em tempo real
    static String Registra_RT_Simb_Negocios_Template = Server + "/rt_order_symb?id=%s&symbol=%s";
    // desregistro os símbolos para não receber os negócios em tempo real daquele papel
    static String Desregistra_RT_Simb_Negocios_Template = Server + "/rt_order_symb_remove?id=%s&symbol=%s";
    static String Realtime_Template = Server + "/getrealtime?id=%s";
    
    // obtém a lista de símbolos
    public String obtemSimbolos(){
        Download d;
        // Needs the session id, so it only works after the constructor's login; the result is
        // whatever baixaArquivoGZIP returns for the gzip response.
        String requisicao = String.format(Simbolos_Template, getId(), "");
        String arquivo = "";
        if (configuracao.isUsaProxy()) {
            d = new Download(requisicao, arquivo, configuracao.getProxy(), configuracao.getPorta(), configuracao.getUsuarioProxy(), configuracao.getSenhaProxy(), false, this.formAtualizacao);   
        } else {
            d = new Download(requisicao, arquivo, false, this.formAtualizacao);
        }
        return d.baixaArquivoGZIP();
    }
    
    /**
     * Faz o login e retorna o id de acesso ao trade_zone
     * @return 
     */
    public String login(){
       Download d;
        String requisicao;
        try { // codificados, para que '&', '#', '+' e espaços não quebrem a consulta
            // PRODUCT_ID and the version string go into the URL as literals, without encoding.
            requisicao = String.format(Login_Template, URLEncoder.encode(getUsuario(), "UTF-8"), URLEncoder.encode(getSenha(), "UTF-8"), "PRODUCT_ID", "2.4.0.0");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex); // UTF-8 existe em toda JVM
        }
        if (configuracao.isUsaProxy()) {
           d = new Download(requisicao, configuracao.getProxy(), configuracao.getPorta(), configuracao.getUsuarioProxy(), configuracao.getSenhaProxy(), false);
        } else {
           d = new Download(requisicao, false);
        }
        // The response body is the session id that the constructor stores through setId.
        return d.baixaString();
    }
    
    /**
     * Atualiza as cotações de um papel que já estão gravados no solvedex
     * @param papel
     * @return 
     */
    public int atualizaCotacaoDiaria(String papel){
        int retorno = 0;
        Day dataInicial = null;
        Cotacoes cotas = new Cotacoes(getDiretorioCotacoes(), "D");
        cotas.setCodAcao(papel);
        // Three start cases: no local file starts at the fixed initial day; a file whose last
        // close disagrees with the server is deleted and also restarts there; otherwise the
        // download resumes the day after the last stored quotation.
        if( UteisBaseDados.existePapel(getDiretorioCotacoes(),papel) ){
            if (precisaAjustar(papel, cotas) == true) {   
                UteisBaseDados.removeArquivo(getDiretorioCotacoes(), papel);
                dataInicial = new Day(1,9,1998);                
            } else {
                dataInicial = (Day) cotas.dataUltimaCotacao().next();
            }
            
        }else{
            dataInicial = new Day(1,9,1998);
        }
        // The end is tomorrow, so today is included; if the last stored day is today, start equals
        // end and a one-day request still runs.
        Day dataFim = (Day) UteisBaseDados.hoje().next();
        if( dataInicial.compareTo(dataFim)<=0 ){
            String cotacoes = baixaCotacoes(papel, dataInicial, dataFim);
            // A null download is ignored; an empty one only produces a log line, and only when a
            // form is attached.
            if(cotacoes != null){
                if( cotacoes.length() > 0){
                    converteTradeZoneSolvedex(papel, cotacoes);
                }else if (formAtualizacao != null) {
                    formAtualizacao.informarLog("N\u00ef\u00bf\u00bdo conseguiu baixar as cotacoes de " + papel) ;
                }              
            }

        }
        return retorno;
    }
    
    /**
     * Downloads again the day of the last stored quotation, from that day to the next. It returns
     * true when a server line with the same date has a different close, which makes the caller
     * discard the file and fetch the whole history again. It also returns true when there is no
     * stored quotation, and false when the download is null or no line matches the date.
     */
    private boolean precisaAjustar(String papel, Cotacoes cotas) {
        boolean retorno = false;
        Registro ultimaCotacao = cotas.ultimaCotacao(papel);
        if (ultimaCotacao != null) {
            Day data = ultimaCotacao.getData();
            Day proximoDia = (Day) data.next();
            String cotacoes = baixaCotacoes(papel, data, proximoDia);
            if(cotacoes != null){
                // CRLF is replaced before lone CR so a Windows line break becomes one newline
                // rather than two; empty lines would decode to null anyway.
                cotacoes = cotacoes.replaceAll("\r\n", "\n");
                cotacoes = cotacoes.replaceAll("\r", "\n");
                String[] todasCotacoes = cotacoes.split("\n");               
                for(int i = todasCotacoes.length-1; i >= 0; i--){
                    String linha = todasCotacoes[i];
                    Registro registro = decodificaLinhaTradeZone(linha);
                    if (registro != null && ultimaCotacao.getData().compareTo(registro.getData()) == 0){
                        if (ultimaCotacao.getClose() != registro.getClose()){
                            retorno =true;
                        }                        
                    }
                }
            }
        } else {
            retorno = true;
        }
        return retorno;
    }
   
    // Converte uma linha no formato trade zone (campos separados por ";") em um registro;
    // devolve null para linha vazia
        public Registro decodificaLinhaTradeZone(String linha){
            Registro reg=null;
            if (linha!=null && linha.length()>0){
                // Commas become dots so decimal-comma values parse as Double; fields must
                // therefore be separated by ';', never ','.
                String temp=linha.replaceAll(",","\\.");
                String[] campos = temp.split(";");
                // The first field must begin with yyyy-MM-dd: year from characters 0-3, month 5-6,
                // day 8-9. A shorter field throws StringIndexOutOfBoundsException, and non-digits
                // throw NumberFormatException.
                int dia = new Integer(campos[0].substring(8,10));
                int mes = new Integer(campos[0].substring(5,7));
                int ano = new Integer(campos[0].substring(0,4));
                reg = new Registro(new Day(dia,mes,ano));
                // Fields 1 to 7 are open, high, low, close, quantity volume, money volume and
                // trade count; fewer than eight fields throws ArrayIndexOutOfBoundsException, and
                // a decimal trade count fails the Integer parse.
                reg.setOpen(new Double(campos[1]));
                reg.setHigh(new Double(campos[2]));
                reg.setLow(new Double(campos[3]));
                reg.setClose(new Double(campos[4]));
                reg.setVolumeQuant(new Double(campos[5]));
                reg.setVolumeDinheiro(new Double(campos[6]));
                reg.setNumNegocios(new Integer(campos[7]));         
             
            }
            return reg;
        }
    /**
     * baixa cotações prontas no formato trade_zone e devolve no formado texto puro
     * em uma string
     * @param papel
     * @param dataInicial
     * @param dataFim
     * @return 
     */
    private String baixaCotacoes(String papel, Day dataInicial, Day dataFim){
        Download d;
        // Both dates are sent zero-padded as yyyy-MM-dd, so month 3 and day 5 become 03 and 05.
        String datai = String.format("%04d-%02d-%02d", 
                                    dataInicial.getYear(), dataInicial.getMonth(), dataInicial.getDayOfMonth());
        String dataf = String.format("%04d-%02d-%02d",
                                    dataFim.getYear(), dataFim.getMonth(), dataFim.getDayOfMonth());

        String requisicao = String.format(Historico_Template, getId(), papel, datai, dataf,"1440","0");
        if (configuracao.isUsaProxy()) {
            // Unlike the symbol list, the symbol goes to Download as its file argument and the
            // boolean argument is true.
            d = new Download(requisicao, papel, configuracao.getProxy(), configuracao.getPorta(), configuracao.getUsuarioProxy(), configuracao.getSenhaProxy(), true, this.formAtualizacao);
        } else {
            d = new Download(requisicao, papel, true, this.formAtualizacao);
        }
        return d.baixaArquivoGZIP();
    }

    /**
     * converte o formato trade_zone para o formato solvedex e cadastra na base de dados do solvedex
     * @param papel
     * @param cotacoes
     * @return 
     */
    private int converteTradeZoneSolvedex(String papel, String cotacoes){
        String temp = cotacoes.replaceAll("\r\n", "\n");
        temp = temp.replaceAll("\r", "\n");
        String[] todasCotacoes = temp.split("\n");
        
        int retorno = 0;
        // The file is opened for the symbol before the loop, in the base path from the Solvedex
        // settings, and the finally below closes it on every exit.
        Cotacoes cotas = new Cotacoes(papel, controle.getConfiguracoesSolvedex().getPathBaseDados(), "D");
        cotas.abreArquivoParaEscrita(papel);
        try {
            // Lines are taken from last to first, so they are written in the reverse of the order
            // received.
            for(int i = todasCotacoes.length-1; i >= 0; i--){
                String linha = todasCotacoes[i];
                // An empty line decodes to null and is skipped. A malformed line throws a runtime
                // exception that leaves the loop, and the lines already processed stay written.
                cotas.setRegistro(decodificaLinhaTradeZone(linha));
                try {
                    if (cotas.getRegistro() != null) {
                        Day hoje = UteisBaseDados.hoje();
                        // Past days are always written, and future dates never are. A bar dated
                        // today is written only when getHours() is above 19: at 19:45 it is
                        // skipped and fetched again on the next update, at 20:05 it is written.
                        if (cotas.getRegistro().getData().compareTo(hoje) < 0) {
                            cotas.escreveRegistro();
                        }  else if (cotas.getRegistro().getData().compareTo(hoje) == 0) {
                            GregorianCalendar calendar = new GregorianCalendar();
                            Date data = calendar.getTime();
                            if (data.getHours() > 19){
                                cotas.escreveRegistro();
                            }
                        }
                                        }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    break; // sem lacunas: a próxima atualização continua da última barra gravada
                }
            }
        } finally { // também quando uma linha malformada interrompe a conversão
            cotas.fechaArquivoOut();
        }
       
        return retorno;
    } 
    
    
    /**
     * Fetches a URL through a fixed HTTP proxy with Basic proxy authorization and returns the body
     * decoded in the platform default charset, or an empty string on a URL or I/O error.
     */
    public static String GetString(String request){

        try {
            // System properties are process-wide, so these values stay set for later connections
            // in the same JVM.
            System.setProperty("http.proxySet", "true");
            System.setProperty("http.proxyHost", "proxy.example");
            System.setProperty("http.proxyPort", "8080");
            System.setProperty("http.proxyType", "4");
            String proxyUser = "usuario_proxy";
            String proxyPassword = "PROXY_PASSWORD";
            URL url = new URL(request); // url = site que será baixado...
            URLConnection con = url.openConnection();
            con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString((proxyUser + ":" + proxyPassword).getBytes(), false));           
            // getContentLength() returns -1 when the server sends no length; the loop then reads
            // until the end of the stream.
            int len = con.getContentLength();
            InputStream is=con.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int readLen;
            while (len < 0 || os.size() < len) {
                // With a known length it never reads past it: for 40000 bytes the reads ask for
                // 16384, 16384 and then 7232.
                int max = len < 0 ? buffer.length : Math.min(buffer.length, len - os.size());
                readLen = is.read(buffer, 0, max);
                // An early end of stream stops the loop, and the bytes received so far are
                // returned.
                if (readLen <= 0) {
                    break;
                }
                os.write(buffer, 0, readLen);
            }
            is.close();
            return new String(os.toByteArray());           
        } catch (MalformedURLException ex) {
            System.out.println("Erro");
            return "";
        } catch (IOException ex) {
            System.out.println("Erro");
            return "";
        }

    }

    /**
     * Like GetString, but the body is gunzipped and the proxy host is set empty. Any exception,
     * including a response that is not gzip, prints a trace and returns null instead of an empty
     * string.
     */
    public static String GetGzip(String request) {

        try {
        URL url = new URL(request);
        System.setProperty("http.proxySet", "true");
        System.setProperty("http.proxyHost", "");
        System.setProperty("http.proxyPort", "8080");
        System.setProperty("http.proxyType", "4");
        String proxyUser = "";
        String proxyPassword = "PROXY_PASSWORD";
        
        URLConnection con = url.openConnection();
        con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString((proxyUser + ":" + proxyPassword).getBytes(),false));

        GZIPInputStream gzip;
            gzip = new GZIPInputStream(con.getInputStream());
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        int readLen = 0;
        byte[] buffer = new byte[16384];
        // Reads the decompressed bytes until the end of the stream; os.toString() decodes them
        // with the platform default charset.
        while ((readLen = gzip.read(buffer, 0, buffer.length)) > 0)
        {
            os.write(buffer, 0, readLen); 
        }
        gzip.close();
        
        return os.toString();    
        
        } catch (Exception ex) {
           ex.printStackTrace();
           return null;
        }

        
    }

    /**
     * @return the usuario
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * @param usuario the usuario to set
     */
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * @return the senha
     */
    public String getSenha() {
        return senha;
    }

    /**
     * @param senha the senha to set
     */
    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * @return the diretorioCotacoes
     */
    public String getDiretorioCotacoes() {
        return diretorioCotacoes;
    }

    /**
     * @param diretorioCotacoes the diretorioCotacoes to set
     */
    public void setDiretorioCotacoes(String diretorioCotacoes) {
        this.diretorioCotacoes = diretorioCotacoes;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

}
