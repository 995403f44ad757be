/*
 * Abstract toolbar base that keeps the main frame and lets subclasses fill the bar in
 * criarBotoesBarra, using helpers that append separators, labels and icon buttons in the order
 * they are called.
 */
package solvedex.telas.componentes;

import solvedex.telas.TelaSolvedex;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Barra de ferramentas de uma tela; as subclasses criam os botões em criarBotoesBarra.
 */
public abstract class BarraDeFerramentas extends JToolBar {

    protected TelaSolvedex tela;

    public BarraDeFerramentas(TelaSolvedex tela) {
        this.tela = tela;
        // criarBotoesBarra runs inside this constructor, before any subclass field initializers,
        // so at that point a subclass can use tela but not its own initialized fields.
        criarBotoesBarra();
    }

    public abstract void criarBotoesBarra();

    public void adicionarSeparador(boolean vertical) {
        JToolBar.Separator separador = new JToolBar.Separator();
        separador.setOrientation(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
        add(separador);
    }

    public void adicionarLabel(String texto) {
        add(new JLabel(texto));
    }

    public void adicionarBotao(String nome, String dica, String icone, boolean comTexto, ActionListener acao) {
        adicionarBotao(nome, dica, icone, comTexto, acao, false);
    }

    /**
     * @param icone arquivo em /solvedex/icones/
     * @param alternavel botão que fica pressionado (JToggleButton)
     */
    public void adicionarBotao(String nome, String dica, String icone, boolean comTexto, ActionListener acao,
            boolean alternavel) {
        // A JToggleButton stays pressed after a click, while a JButton does not.
        AbstractButton botao = alternavel ? new JToggleButton() : new JButton();
        botao.setName(nome);
        if (comTexto) {
            botao.setText(nome);
        }
        botao.setToolTipText(dica);
        // The icon name must refer to a file under /solvedex/icones/ on the classpath.
        botao.setIcon(new ImageIcon(getClass().getResource("/solvedex/icones/" + icone)));
        // Buttons take no focus, so a click leaves the keyboard focus where it was, for example in
        // the code field.
        botao.setFocusable(false);
        botao.addActionListener(acao);
        add(botao);
    }
}
