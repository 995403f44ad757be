/*
 * Main application frame: a toolbar on top, the active JanelaGraficos in the center, menus for the
 * database and the chart, and Ctrl shortcuts that pass the shared Controle to Comandos. Typing a
 * code and pressing Enter asks Controle to open that chart with the active window's periodicity,
 * or "D" when no window is active. Closing goes through fechar instead of the default close, so
 * the active chart is ended and, in INVEST mode, the supplier is disconnected before the JVM
 * exits. setJanelaAtiva swaps the center component and clears the suspend-update checkbox, because
 * that flag applies to one window's provider.
 */
package solvedex.telas;

import solvedex.principal.Comandos;
import solvedex.principal.Controle;
import solvedex.telas.componentes.BarraDeFerramentasSuperiorInvest;
import solvedex.telas.secundarias.FormAtualizacao;
import solvedex.telas.secundarias.configTZ.FormPapeis;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Janela principal: barra de ferramentas no topo e o gráfico ativo no centro.
 */
public class TelaSolvedex extends JFrame {

    private final Controle controle;
    private JanelaGraficos janelaAtiva;
    /**
     * The text field is shared by every chart, and atalho unbinds each Ctrl shortcut key from it.
     */
    private final JTextField componenteTrocaPapel = new JTextField(8);
    private final JCheckBoxMenuItem suspenderAtualizacao = new JCheckBoxMenuItem("Suspender atualização");

    public TelaSolvedex(Controle controle) {
        super("Gráficos de cotações");
        this.controle = controle;
        // With the default close disabled, the window listener's fechar decides the shutdown,
        // which ends with System.exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        componenteTrocaPapel.setToolTipText("Código do papel (Enter abre o gráfico)");
        componenteTrocaPapel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trocarPapel();
            }
        });
        getContentPane().add(new BarraDeFerramentasSuperiorInvest(this), BorderLayout.NORTH);
        criarMenus();
        criarAtalhos();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                fechar();
            }
        });
        setSize(1200, 700);
        setLocationRelativeTo(null);
    }

    private void trocarPapel() {
        // The code is trimmed and upper-cased, so " petr4 " opens "PETR4"; a blank field does
        // nothing.
        String codigo = componenteTrocaPapel.getText().trim().toUpperCase();
        if (codigo.length() > 0) {
            controle.abrirGrafico(codigo,
                    janelaAtiva == null ? "D" : janelaAtiva.getConfiguracoesJanela().getPeriodicidade());
        }
    }

    private void criarMenus() {
        JMenuBar barra = new JMenuBar();
        JMenu base = new JMenu("Base de dados");
        JMenuItem papeis = new JMenuItem("Papéis");
        papeis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new FormPapeis(controle, "Papéis", true).setVisible(true);
            }
        });
        JMenuItem atualizar = new JMenuItem("Atualizar cotações");
        atualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The dialog is non-modal and starts its update thread while it is being built, so
                // this menu action returns without waiting for the download.
                new FormAtualizacao(controle).setVisible(true);
            }
        });
        base.add(papeis);
        base.add(atualizar);
        JMenu menuGrafico = new JMenu("Gráfico");
        suspenderAtualizacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // With no active chart, the checkbox changes state but nothing is suspended;
                // setJanelaAtiva clears it in any case.
                if (janelaAtiva != null) {
                    janelaAtiva.getAcao().getProvedor().suspenderAtualizacao(suspenderAtualizacao.isSelected());
                }
            }
        });
        menuGrafico.add(suspenderAtualizacao);
        barra.add(base);
        barra.add(menuGrafico);
        setJMenuBar(barra);
    }

    private void criarAtalhos() {
        // Each command is bound as Ctrl plus the key, for example Ctrl+N runs cmdZoomNormal and
        // Ctrl+Left runs cmdMoveEsquerda.
        atalho(KeyEvent.VK_N, e -> Comandos.cmdZoomNormal(controle));
        atalho(KeyEvent.VK_H, e -> Comandos.cmdZoomHistorico(controle));
        atalho(KeyEvent.VK_LEFT, e -> Comandos.cmdMoveEsquerda(controle));
        atalho(KeyEvent.VK_RIGHT, e -> Comandos.cmdMoveDireita(controle));
        atalho(KeyEvent.VK_UP, e -> Comandos.cmdMoveAcima(controle));
        atalho(KeyEvent.VK_DOWN, e -> Comandos.cmdMoveAbaixo(controle));
    }

    /**
     * Ctrl + tecla executa o comando em qualquer ponto da janela; o campo do código deixa de usar a
     * tecla (Ctrl+H apagaria, Ctrl+setas moveriam o cursor).
     */
    private void atalho(int tecla, final ActionListener comando) {
        KeyStroke ctrlTecla = KeyStroke.getKeyStroke(tecla, InputEvent.CTRL_DOWN_MASK);
        componenteTrocaPapel.getInputMap().put(ctrlTecla, "none");
        // WHEN_IN_FOCUSED_WINDOW fires wherever the focus is in the frame. The keystroke is also
        // the action-map key, so calling atalho again with the same key replaces the earlier
        // command.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlTecla, ctrlTecla);
        getRootPane().getActionMap().put(ctrlTecla, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                comando.actionPerformed(e);
            }
        });
    }

    /**
     * Guarda o gráfico, desconecta do fornecedor no modo INVEST e sai.
     */
    private void fechar() {
        if (janelaAtiva != null) {
            // The active chart is ended before the supplier connection is closed.
            janelaAtiva.getAcao().encerrarAcao();
        }
        if (controle.isModoInvest()) {
            try {
                controle.getFornecedor().desconecta();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        System.exit(0);
    }

    public Controle getControle() {
        return controle;
    }

    public JanelaGraficos getJanelaAtiva() {
        return janelaAtiva;
    }

    public void setJanelaAtiva(JanelaGraficos janela) {
        if (janelaAtiva != null) {
            // The old panel must be removed explicitly; adding another component at CENTER would
            // leave it in the container.
            getContentPane().remove(janelaAtiva);
        }
        janelaAtiva = janela;
        suspenderAtualizacao.setSelected(false);
        getContentPane().add(janela, BorderLayout.CENTER);
        // revalidate lays out the new panel, and repaint clears what the old one drew.
        getContentPane().revalidate();
        repaint();
    }

    public JTextField getComponenteTrocaPapel() {
        return componenteTrocaPapel;
    }
}
