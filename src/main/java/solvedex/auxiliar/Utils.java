/*
 * Shows error messages to the user as modal dialogs.
 */
package solvedex.auxiliar;

import javax.swing.JOptionPane;

/**
 * Utilitários gerais de tela.
 */
public class Utils {

    private Utils() {
    }

    public static void exibeMsgErro(String mensagem) {
        // With a null parent the dialog has no owner window and is centered on the screen.
        JOptionPane.showMessageDialog(null, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
    }
}
