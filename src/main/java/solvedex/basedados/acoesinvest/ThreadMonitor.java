/*
 * Background loop that wakes every 30 seconds and asks the Fornecedor to reconnect when no server
 * line has arrived for more than 30 seconds. Each attempt raises contador, which is shown to the
 * user, and conecta resets it through zerar after a reconnect.
 */
package solvedex.basedados.acoesinvest;

import solvedex.auxiliar.Utils;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadMonitor implements Runnable {

    private Fornecedor fornecedor;
    private int contador;
    private final int LIMITE_DE_TENTATIVAS_DE_RECONECCAO=2;
    private final int TEMPO_MAXIMO_DE_INATIVIDADE=30;

    public ThreadMonitor(Fornecedor fornecedor) {
        this.fornecedor = fornecedor;
        contador=0;
    }

    public void run(){
        while(true){
            try {
                Thread.sleep(30000);
                long agora = Calendar.getInstance().getTimeInMillis();
                long ultimaAtualizacao = fornecedor.getUltimaAtualizacao();
                // segundos desde a ultima linha recebida do servidor
                long tempo = (agora-ultimaAtualizacao)/1000;
                System.out.println("monitor "+tempo+" hora "+Calendar.getInstance().getTime());
                if(tempo>TEMPO_MAXIMO_DE_INATIVIDADE){
                    tratarProblema();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(ThreadMonitor.class.getName()).log(Level.SEVERE, null, ex);
                // An interrupt is the only way out of the loop.
                break;
            }
            
        }

    }

    private void tratarProblema() {
        contador++;

            Utils.exibeMsgErro("Problema na conexão com o servidor. Reconectando... (Tentativa "+contador+")");
            System.err.println("Problema na conexão com o servidor. Reconectando... (Tentativa "+contador+")");
            fornecedor.reconectar();

    }

    void zerar() {
        contador=0;
    }
}
