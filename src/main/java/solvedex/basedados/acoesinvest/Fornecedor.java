/*
 * Keeps one line-based socket connection to a quotes server and routes each server line to the
 * chart data source that asked for it. getNovaCotacoesAcoesInvest either reuses a source already
 * registered for the same code and periodicity or creates one that waits in fila. iniciarProvedor
 * sends the chart request. When the first "c" line for that code arrives, processa moves the
 * source into clientes under the chart number the server chose. A ThreadReader feeds processa one
 * line at a time, and ThreadMonitor reads ultimaAtualizacao and calls reconectar when the server
 * goes quiet. The methods that touch clientes, fila and descartados synchronize on this object,
 * because the reader thread and the callers share them.
 */
package solvedex.basedados.acoesinvest;

import solvedex.basedados.UteisBaseDados;
import solvedex.principal.GraficoAcao;
import solvedex.principal.Registro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jfree.data.time.Second;

public class Fornecedor{
    private String servidor;
    private int porta;
    private Socket socket = null;
    private BufferedWriter writer = null;
    private BufferedReader reader = null;
    private ThreadReader threadReader;
    /**
     * Sources that already have a chart number, keyed by that number; as a TreeMap it iterates
     * from the lowest number, and that first entry is the one evicted when the limit is reached.
     */
    private Map <Integer,ClienteFornecedor>clientes = null;
    /**
     * Sources that have sent a request but have no chart number yet; the oldest one whose code
     * matches an incoming line claims that line's number.
     */
    private ArrayList<ClienteFornecedor> fila = new ArrayList();
    // gráficos tirados de clientes: o servidor segue mandando as suas linhas, que não respondem a nenhum pedido
    private Set<Integer> descartados = new HashSet<Integer>();
    private ThreadMonitor monitor;
    /**
     * Counts only numbered entries in clientes; sources still waiting in fila are not included.
     */
    private final int NUMERO_MAX_DE_CLIENTES=3;
    /**
     * Milliseconds of the last line received; it starts at 0, so if no line has arrived by the
     * monitor's first check the idle time is huge and a reconnect follows.
     */
    private long ultimaAtualizacao;

    public Fornecedor (){
        // The host comes from the ACOESINVEST_SERVIDOR environment variable when it is set,
        // otherwise from the fixed default.
        servidor = System.getenv("ACOESINVEST_SERVIDOR") != null ? System.getenv("ACOESINVEST_SERVIDOR") : "server2.acoesinvest.com.br";
        porta=8185;
        clientes = new TreeMap();
    }

    public synchronized CotacoesAcoesInvest getNovaCotacoesAcoesInvest(GraficoAcao acao,String periodicidade) {
        ClienteFornecedor cliente = procurarCliente(acao,periodicidade);
        if(cliente==null){
            CotacoesAcoesInvest nova =  new CotacoesAcoesInvest(this,acao);
            fila.add(nova);
            // The new source sits in fila, not clientes, so only numbered charts are counted: with
            // clientes holding charts 4, 7 and 9, chart 4 is put in descartados and removed, and
            // later lines for 4 are dropped in processa.
            if(clientes.size()== NUMERO_MAX_DE_CLIENTES){
                descartados.add(clientes.values().iterator().next().getNumeroGrafico());
                clientes.remove(clientes.values().iterator().next().getNumeroGrafico());
            }

            return nova;
        }else{
            // ainda ativo (outro gráfico do mesmo papel): guarda-o como cache e passa os registros ao novo
            CacheCotacoes cache = cliente instanceof CacheCotacoes ? (CacheCotacoes) cliente : new CacheCotacoes((CotacoesAcoesInvest) cliente);
            // The new source is stored under the old chart number, so lines for that chart now
            // reach it instead of the previous source.
            CotacoesAcoesInvest nova =  new CotacoesAcoesInvest(this,cache,acao);
            clientes.put(cache.getNumeroGrafico(), nova);
            return nova;
        }


    }

    /**
     * Returns false when opening the socket or its streams throws IOException.
     */
    public boolean iniciar() {
        try{
            conecta();
             
        }catch(IOException ex){
            return false;
        }
        return true;

    }

    private void conecta() throws IOException {
        System.out.println("Iniciando conexao com "+servidor);
        if (socket != null) {
            socket.close(); // a conexão caída: encerra também a sua ThreadReader
        }
        socket = new Socket(servidor,porta);
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        threadReader = new ThreadReader(this,reader);
        Thread theThread = new Thread(threadReader);
        theThread.start();
        System.out.println("Conectado.");
        // Only one monitor thread is ever started; on later connections its attempt counter is
        // just reset.
        if(monitor==null){
            monitor = new ThreadMonitor(this);
            Thread theMonitor = new Thread(monitor);
            theMonitor.start(); 
            System.out.println("monitor iniciado");
        }else{
            monitor.zerar();
        }

    }

    /**
     * Sends quit before closing; the writer is then null, so no command can be sent until conecta
     * runs again.
     */
    public void desconecta() throws IOException{
        writer.write("quit" + "\r\n");
        writer.flush();
        socket.close();
        socket = null;
        writer = null;
        reader = null;
    }
    public void iniciarProvedor(ClienteFornecedor cliente) throws IOException {
        String comando =null;
        // 'D' asks for daily bars and 'M' for monthly bars; any other periodicity is passed as the
        // intraday interval, so "15" ends the command with ":start intraday 15".
        if(cliente.getPeriodicidade().equalsIgnoreCase("D")){
            comando ="chart request "+cliente.getCodAcao()+" since "+cliente.getDataInicial()+":start daily";
        }else if(cliente.getPeriodicidade().equalsIgnoreCase("M")){
            comando ="chart request "+cliente.getCodAcao()+" since "+cliente.getDataInicial()+":start monthly";
        }else{
            comando ="chart request "+cliente.getCodAcao()+" since "+cliente.getDataInicial()+":start intraday "+cliente.getPeriodicidade();
        }
        enviaComando(comando);

    }

    /**
     * Keeps a closed chart's data as a CacheCotacoes under the same number, so procurarCliente can
     * hand it to a later request for the same code and periodicity, and lines for that number keep
     * going to the cache.
     */
    public synchronized void finalizarGrafico(int numeroGrafico) {
        try{
            CotacoesAcoesInvest cotacoes = (CotacoesAcoesInvest) clientes.get(numeroGrafico);
            if(cotacoes!=null){
                CacheCotacoes cache = new CacheCotacoes(cotacoes);
                clientes.put(cache.getNumeroGrafico(), cache);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    // gráfico fechado antes de receber o seu número: o pedido não será mais respondido a ele
    public synchronized void retirarDaFila(ClienteFornecedor cliente) {
        fila.remove(cliente);
    }
    // a partir do indice 7 os dados vem em pares (codigo do campo, valor)
    private boolean decodificaCampos(String [] dados,Registro registro)throws NumberFormatException{
        boolean mudouAlgumaCoisa = false;
        // Stepping by two pairs each field code dados[i] with its value dados[i+1]; if an odd
        // number of items follows index 6, dados[i+1] throws and processa's catch drops the line.
        for(int i=7; i<dados.length; i+=2){
            int campo = Integer.parseInt(dados[i]);
            float valor  = Float.parseFloat(dados[i+1]);
            // For "...:1:10.5:4:10.8" the open becomes 10.5 and the close 10.8; codes other than 1
            // to 4 are skipped.
            switch (campo) {
                case 1: if(registro.getOpen()!=valor){
                    mudouAlgumaCoisa = true;
                    registro.setOpen(valor);
                }
                break;
                case 2: if(registro.getHigh()!=valor){
                    mudouAlgumaCoisa = true;
                    registro.setHigh(valor);
                }
                break;
                case 3: if(registro.getLow()!=valor){
                    mudouAlgumaCoisa = true;
                    registro.setLow(valor);
                }
                break;
                case 4: if(registro.getClose()!=valor){
                    mudouAlgumaCoisa = true;
                    registro.setClose(valor);
                }
                break;
                default:
                    continue;
            }
        }
        // True only if some field got a value different from the one it held, and update lines use
        // this to skip redraws.
        return mudouAlgumaCoisa;
    }
    /**
     * Removes and returns the oldest queued source whose code equals papel, ignoring case, or
     * returns null; periodicity is not compared, so two queued sources for the same code are
     * served in queue order.
     */
    private ClienteFornecedor retornaElementoFila(String papel) {
        ClienteFornecedor umCliente = null;
        boolean achou = false;
        for(int i=0;i<fila.size();i++){
            umCliente  = fila.get(i);
            if(papel.equalsIgnoreCase(umCliente.getCodAcao())){
                achou = true;
                fila.remove(i);
                break;
            }
         }
         if(!achou){
            umCliente= null;
         }

         return umCliente;

     }

    // linhas do servidor: "w:..." avisos, "c:grafico:papel:periodo:tipo:data:hora:campos..." cotacoes
    protected synchronized void processa(String linha) {
        System.out.println(">>linha "+linha);
        // Every line counts as activity for ThreadMonitor, even a warning or one that fails to
        // parse.
        ultimaAtualizacao= Calendar.getInstance().getTimeInMillis();
        try {
        String[] dados = linha.split(":");
        if (dados[0].equalsIgnoreCase("w")){
            if (dados[2].equalsIgnoreCase("you are connected"))
                System.out.println("[linha] "+linha);
            return;
        }else if(dados[0].equalsIgnoreCase("c") && (dados.length>1)){
            int numeroGrafico = Integer.parseInt(dados[1]);
            String papel = dados[2];
            String periodo = dados[3];
            ClienteFornecedor cliente = clientes.get(numeroGrafico);
            // First line for a chart number not yet known: it is ignored if that number was
            // evicted, otherwise it binds the queued source with the same code to that number.
            if (cliente == null){
                if(descartados.contains(numeroGrafico)){
                    return;
                }
                cliente = retornaElementoFila(papel);
                if(cliente==null){
                    System.out.println("nao achou provedor");
                    return;
                }

                cliente.setNumeroGrafico(numeroGrafico);
                clientes.put(numeroGrafico, cliente);
                fila.remove(cliente);

             }
             // END in either the code or the period position ends the history build for this
             // source.
             if(papel.equalsIgnoreCase("END")||periodo.equalsIgnoreCase("END")){
                cliente.acabouDeMontarHistorico();
                return;
             }

            String tipo = dados[4];
            Registro registro;
            // "A" brings a new bar at data/hora, kept only when open, high, low and close are all
            // nonzero after decoding.
            if(tipo.equalsIgnoreCase("A")){
                String data = dados[5];
                String hora = dados[6];
                registro = new Registro();
                decodificaCampos(dados, registro);
                double abe = registro.getOpen();
                double max = registro.getHigh();
                double min = registro.getLow();
                double ult = registro.getClose();
                if(abe!=0 && max!=0 && min!=0 && ult!=0){
                    registro.setTempo(UteisBaseDados.converterEmSecond(data, hora));
                    cliente.adicionarRegistro(registro);
                    cliente.atualizarExibicao();
                }
                return;
                

            }else if (tipo.equalsIgnoreCase("U")){
                try{
                String data = dados[5];
                String hora = dados[6];
                Second datahora = UteisBaseDados.converterEmSecond(data, hora);
                registro  = cliente.getRegistro(datahora);

                if(registro==null){
                    System.out.println("[DEBUG] Update? Registro ainda não adicionado | "+linha);
                    return;
                }
                boolean mudouAlgumaCoisa = decodificaCampos(dados,registro);

                if(mudouAlgumaCoisa){
                    if(registro.getOpen()!=0 &&  registro.getLow()!=0 && registro.getHigh()!=0 && registro.getClose()!=0){
                        cliente.gerarTooltip(registro);
                    }else{
                        return;
                    }
                    cliente.atualizarExibicao();                   
                }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        

    }
    private void login(String usuario,String senha) throws IOException {
        System.out.println("[comando] login "+usuario+" ****");
        writer.write("login "+usuario+" "+senha + "\r\n");
        writer.flush();
    }

    private void enviaComando(String comando) throws IOException {
        System.out.println("[comando] "+comando);
        writer.write(comando + "\r\n");        
        writer.flush();
    }

    /**
     * Both active sources and caches live in clientes, so either can match here; the first match
     * in chart-number order wins.
     */
    private ClienteFornecedor procurarCliente(GraficoAcao acao,String periodicidade) {
        for(ClienteFornecedor c:clientes.values()){
            if(c.getCodAcao().equalsIgnoreCase(acao.getCodAcao())){
                if (c.getPeriodicidade().equalsIgnoreCase(periodicidade)){
                     return c;
                 }

            }
        }
        return null;
    }

    public long getUltimaAtualizacao() {
        return ultimaAtualizacao;
    }

    /**
     * Opens a new connection, then keeps a single active source: the first CotacoesAcoesInvest in
     * clientes by chart number, or else the last one queued. All numbered entries, caches
     * included, are dropped along with the discard list.
     */
    public void reconectar() {
        iniciar();

        CotacoesAcoesInvest ativo=null;

        synchronized (this) {
            for(ClienteFornecedor c:clientes.values()){
                if(c instanceof CotacoesAcoesInvest){
                    ativo = (CotacoesAcoesInvest) c;
                    break;
                }
            
            }
            if (ativo == null) {
                // todos em cache: o gráfico da janela ainda espera o seu número na fila
                ativo = (CotacoesAcoesInvest) fila.remove(fila.size() - 1);
            }
            // a nova conexão numera os gráficos a partir de 1: o ativo volta à fila para receber o seu número
            clientes = new TreeMap<Integer, ClienteFornecedor>();
            descartados = new HashSet<Integer>();
            fila.add(ativo);
        }
        // These calls run after the lock is released, so processa on the new reader thread is not
        // blocked while the chart is rebuilt.
        ativo.getAcao().reconstruir();
        ativo.getAcao().atualizarExibicao();
        ativo.janelaIniciou();
    }


}
