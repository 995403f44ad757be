/*
 * Modal prompt for a user name (email) and a password, which stores both in the volatile
 * configuration of Controle when OK is pressed. Callers show it with setVisible(true), which
 * blocks when the dialog is built as modal, and then ask isClicouOK whether the user confirmed
 * with a non-empty name. NovoJDialog, for example, reads the stored values back only when that
 * flag is true. Cancel and closing the window leave the flag false and do not touch the
 * configuration.
 */
package solvedex.telas.secundarias.configTZ;

import solvedex.principal.Controle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class LoginTZ extends javax.swing.JDialog {

    /**
     * Used only on OK, to reach the volatile configuration where the credentials are stored.
     */
    private Controle controle;
    /**
     * Starts false and becomes true only after an OK with a non-empty user name. Cancel and
     * closing the window never change it.
     */
    private boolean clicouOK = false;

    /** Creates new form LoginTZ */
    public LoginTZ(Controle c, String titulo, boolean modal) {
        super(c.getTela(), titulo, modal);
        controle = c;
        initComponents();
    }

    public boolean isClicouOK() {
        return clicouOK;
    }

    /**
     * Lets a caller reset the flag if the same instance is shown again, since the dialog never
     * clears it itself.
     */
    public void setClicouOK(boolean clicouOK) {
        this.clicouOK = clicouOK;
    }

   private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        tfUsuario = new JTextField();
        pfSenha = new JPasswordField();
        jLabel3 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Closing the window disposes of the dialog with clicouOK still false, the same outcome as
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jLabel1.setText("Usuário: ");

        jLabel2.setText("Senha: ");

        jLabel3.setText("Informe o usuário (email) e senha no tradezone");

        jButton1.setText("OK");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Cancela");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jLabel1)
                                    .add(jLabel2))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pfSenha, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
                                    .add(tfUsuario, GroupLayout.PREFERRED_SIZE, 219, GroupLayout.PREFERRED_SIZE)))
                            .add(jLabel3)))
                    .add(layout.createSequentialGroup()
                        .add(33, 33, 33)
                        .add(jButton1)
                        .add(53, 53, 53)
                        .add(jButton2)))
                .add(92, 92, 92))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(23, 23, 23)
                .add(jLabel3)
                .add(21, 21, 21)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(tfUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(20, 20, 20)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(pfSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(66, 66, 66)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButton1)
                    .add(jButton2))
                .addContainerGap(92, Short.MAX_VALUE))
        );
        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Both values are stored before the user name is checked, so an OK with an empty name
        // still overwrites the stored pair while the dialog stays open. The password is turned
        // from the field's char array into a String.
        controle.getConfiguracoesVolateis().setUsuarioVendor(tfUsuario.getText());
        controle.getConfiguracoesVolateis().setSenhaVendor(new String(pfSenha.getPassword()));
        // Only the user name is required, and an empty password is accepted. The text is not
        // trimmed, so any character, even a single space, counts as a name.
        if(tfUsuario.getText().length() > 0) {
            this.clicouOK = true;
            dispose();
        } else {
            // The dialog stays open, so the user can fill in the name and press OK again.
            controle.exibirInfo("Informe o nome do usuario");
        }
    }

    /**
     * Closes without storing anything, and clicouOK keeps its current value.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        dispose();
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPasswordField pfSenha;
    private javax.swing.JTextField tfUsuario;
}
