/*
 * Flags that keep new bars and chart redraws for one CotacoesAcoesInvest from overlapping. While
 * podeAlterarRegistros is false, incoming bars wait in registrosAguardando and are handed to the
 * chart when a redraw finishes. A redraw asked for while another is running is remembered in
 * graficoDeveSerAtualizadoNovamente and repeated. montarHistorico turns redraws off and
 * acabouDeMontarHistorico turns record changes off; acabouDeAtualizarJanela turns both back on.
 */
package solvedex.basedados.acoesinvest;

import solvedex.principal.Registro;

import java.util.ArrayList;

import org.jfree.data.time.Second;

public class Sincronismo{
    public boolean montandoHistorico;
    public boolean pausaDoUsuario;
    public boolean podeAlterarRegistros;
    public boolean podeAtualizarGrafico;
    public boolean atualizacaoSuspensa;
    public boolean graficoDeveSerAtualizadoNovamente;
    public ArrayList<Registro> registrosAguardando = new ArrayList<Registro>();
    private final CotacoesAcoesInvest provedor;

    public Sincronismo(CotacoesAcoesInvest provedor) {
        montandoHistorico= false;
        podeAlterarRegistros = true;
        podeAtualizarGrafico = true;
        graficoDeveSerAtualizadoNovamente = false;
        this.provedor = provedor;
    }

    void montarHistorico() {
        montandoHistorico = true;
        podeAtualizarGrafico = false;
    }

    void acabouDeMontarHistorico() {
        montandoHistorico = false;
        podeAlterarRegistros = false;
    }
    void acabouDeAtualizarJanela() {
        
        // Repeats the redraw once for each request flagged meanwhile; only when none is pending
        // are the waiting bars flushed and redraws allowed again.
        if(graficoDeveSerAtualizadoNovamente){
            graficoDeveSerAtualizadoNovamente = false;
            provedor.getAcao().atualizarExibicao();
            acabouDeAtualizarJanela();
        }else{
            liberarAlteracaoRegistros();
            podeAtualizarGrafico = true;            
        }
        
    }

    synchronized void adicionarRegistro(Registro r) {

        if(podeAlterarRegistros){
            bloquearAlteracaoRegistros();
            provedor.getAcao().adicionarRegistro(r);
            liberarAlteracaoRegistros();
        }else{
            // Queued in arrival order, so the later flush adds the bars to the chart in that same
            // order.
            registrosAguardando.add(r);
        }
        
    }
    synchronized void atualizarExibicao() {
        // Nothing is drawn while the history is being built or the user has paused; unpausing
        // through suspenderAtualizacao calls this again.
        if((montandoHistorico==false)&&(pausaDoUsuario==false)){
            if(podeAtualizarGrafico){
                podeAtualizarGrafico = false;
                provedor.getAcao().atualizarExibicao();

                acabouDeAtualizarJanela();
            }else{
                graficoDeveSerAtualizadoNovamente = true;
            }
            

        }
    }
    private void bloquearAlteracaoRegistros(){
        podeAlterarRegistros = false;
    }
    synchronized private void liberarAlteracaoRegistros() {
        if(!registrosAguardando.isEmpty()){
            for(Registro r:registrosAguardando){
                provedor.getAcao().adicionarRegistro(r);
            }
            registrosAguardando.clear();
        }   

        podeAlterarRegistros = true;
    }

    void suspenderAtualizacao(boolean suspender) {
        if(suspender==true){
            pausaDoUsuario=true;
        }else{
            pausaDoUsuario=false;
            atualizarExibicao();
        }

    }

    /**
     * Linear search of the queued bars by exact time; returns null when none matches.
     */
    Registro getRegistroAguardando(Second datahora) {
        for(Registro registro:registrosAguardando){
            if(registro.getTempo().equals(datahora)){
                return registro;
            }
        }
        return null;
    }


}
