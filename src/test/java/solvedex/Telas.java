package solvedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Apoio aos testes de tela: roda código na EDT, espera diálogos e aperta seus botões.
 */
public class Telas {

    /** Roda na EDT e devolve o resultado. */
    public static <T> T naEDT(final Callable<T> codigo) throws Exception {
        final AtomicReference<T> resultado = new AtomicReference<>();
        final AtomicReference<Exception> erro = new AtomicReference<>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    resultado.set(codigo.call());
                } catch (Exception ex) {
                    erro.set(ex);
                }
            }
        });
        if (erro.get() != null) {
            throw erro.get();
        }
        return resultado.get();
    }

    /** Roda na EDT sem esperar (para comandos que abrem diálogos modais). */
    public static void depois(Runnable codigo) {
        SwingUtilities.invokeLater(codigo);
    }

    /** Espera até 10 s por um diálogo visível cujo título contém o texto dado ("" aceita qualquer). */
    public static JDialog esperarDialogo(String titulo) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().contains(titulo)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nenhum diálogo \"" + titulo + "\"");
    }

    /** O primeiro componente do tipo dado dentro do container. */
    public static <T extends Component> T achar(Container c, Class<T> tipo) {
        for (Component filho : c.getComponents()) {
            if (tipo.isInstance(filho)) {
                return tipo.cast(filho);
            }
            if (filho instanceof Container) {
                T achado = achar((Container) filho, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** Aperta, na EDT, o botão do container com o texto dado. */
    public static void clicar(Container c, final String texto) throws Exception {
        final AbstractButton botao = acharBotao(c, texto);
        if (botao == null) {
            throw new AssertionError("sem botão " + texto);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                botao.doClick();
            }
        });
    }

    private static AbstractButton acharBotao(Container c, String texto) {
        for (Component filho : c.getComponents()) {
            if (filho instanceof AbstractButton && texto.equals(((AbstractButton) filho).getText())) {
                return (AbstractButton) filho;
            }
            if (filho instanceof Container) {
                AbstractButton achado = acharBotao((Container) filho, texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
