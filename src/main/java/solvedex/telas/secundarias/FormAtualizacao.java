/*
 * Non-modal dialog that refreshes the daily quotes for the papers listed one per line in the
 * database's cfg/lista file and logs progress in a text area. The constructor first checks the
 * vendor credentials: if the user name is empty it opens the modal login, and if that is not
 * confirmed it logs a message and stops. Otherwise it reads the credentials and runs atualizar on
 * a new thread, which reads the list, passes each code to one TradeZone that also receives this
 * dialog, and logs "Atualização concluída" at the end.
 */
package solvedex.telas.secundarias;

import solvedex.basedados.TradeZone;
import solvedex.principal.ConfiguracoesVolateis;
import solvedex.principal.Controle;
import solvedex.telas.secundarias.configTZ.LoginTZ;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Atualiza a base local com as cotações diárias de cada papel de &lt;base&gt;/cfg/lista e mostra o
 * andamento.
 */
public class FormAtualizacao extends JDialog {

    private final Controle controle;
    private final JTextArea areaLog = new JTextArea(20, 60);

    public FormAtualizacao(Controle controle) {
        // Non-modal, so building the dialog does not block and the worker thread is started right
        // away.
        super(controle.getTela(), "Atualizar cotações", false);
        this.controle = controle;
        areaLog.setEditable(false);
        add(new JScrollPane(areaLog));
        pack();
        setLocationRelativeTo(controle.getTela());

        ConfiguracoesVolateis configuracoes = controle.getConfiguracoesVolateis();
        if (configuracoes.getUsuarioVendor().length() == 0) {
            LoginTZ login = new LoginTZ(controle, "", true);
            login.setVisible(true);
            if (!login.isClicouOK()) {
                informarLog("Informe o nome do usuario e a senha");
                return;
            }
        }
        // The credentials are read after the login, so values just entered in LoginTZ are the ones
        // used.
        final String usuario = configuracoes.getUsuarioVendor();
        final String senha = configuracoes.getSenhaVendor();
        new Thread(new Runnable() {
            public void run() {
                atualizar(usuario, senha);
            }
        }).start();
    }

    private void atualizar(String usuario, String senha) {
        String pathBaseDados = controle.getConfiguracoesSolvedex().getPathBaseDados();
        String nomeLista = pathBaseDados + "/cfg/lista";
        ArrayList<String> papeis = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(nomeLista))) {
            String linha;
            while ((linha = in.readLine()) != null) {
                // Lines are trimmed and blank ones are skipped, so a trailing empty line adds no
                // paper.
                if (linha.trim().length() > 0) {
                    papeis.add(linha.trim());
                }
            }
        } catch (IOException ex) {
            // If the list cannot be read, the update stops before any TradeZone is created, so
            // nothing is requested.
            informarLog("Não conseguiu ler a lista de papéis: " + nomeLista);
            return;
        }
        TradeZone tradeZone = new TradeZone(controle, usuario, senha, pathBaseDados, this);
        for (String papel : papeis) {
            tradeZone.atualizaCotacaoDiaria(papel);
        }
        informarLog("Atualização concluída");
    }

    public void informarLog(String texto) {
        areaLog.append(texto + "\n");
    }
}
