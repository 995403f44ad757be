/*
 * Shows the database directory taken from the configuration held by Controle, and loads the text
 * file cfg/lista under that directory into an editable text area with one code per line. The
 * constructor must run initComponents before iniciarCampos, because the fields stay null until
 * initComponents creates them. The only button opens a modal NovoJDialog over the same Controle,
 * and that dialog loads and lists the symbols on its own.
 */
package solvedex.telas.secundarias.configTZ;

import solvedex.auxiliar.Utils;
import solvedex.principal.Controle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FormPapeis extends javax.swing.JDialog {

    /**
     * Shared application controller. It supplies the owner window for the dialog and the
     * configuration read in iniciarCampos.
     */
    private Controle controle;
    
    /**
     * Order matters here. initComponents creates tfDiretorio and taConteudo, and iniciarCampos
     * writes into them, so swapping the two calls would fail with a NullPointerException.
     */
    public FormPapeis(Controle c, String titulo, boolean modal) {
        super(c.getTela(), titulo, modal);
        controle = c;
        initComponents();
        iniciarCampos();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        taConteudo = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        tfDiretorio = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();

        // Closing the window disposes of it instead of hiding it, so each opening needs a new
        // FormPapeis.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Papéis na base de dados");

        taConteudo.setColumns(20);
        taConteudo.setRows(5);
        jScrollPane1.setViewportView(taConteudo);

        jLabel1.setText("Lista de papéis da base de dados, digite 1 código por linha");

        jLabel2.setText("Diretório da base de dados: ");

        jButton1.setText("Lista de papéis disponíveis");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Fixed pixel gaps and sizes, such as the 248 by 395 text area, set the preferred layout,
        // and pack() at the end sizes the dialog to fit it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(40, 40, 40)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .add(jLabel2)
                            .addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE)
                            .add(tfDiretorio, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE)
                            .add(158, 158, 158))
                        .add(layout.createSequentialGroup()
                            .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jButton1))
                                .add(GroupLayout.LEADING, jLabel1))
                            .addContainerGap(79, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .add(31, 31, 31)
                            .add(jLabel2))
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                            .add(27, 27, 27)
                            .add(tfDiretorio, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)))
                    .add(30, 30, 30)
                    .add(jLabel1)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 395, GroupLayout.PREFERRED_SIZE))
                        .add(layout.createSequentialGroup()
                            .add(72, 72, 72)
                            .add(jButton1)))
                    .addContainerGap(66, Short.MAX_VALUE))
        );
        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Because this dialog is modal, setVisible blocks here until it is closed. Its constructor
        // has already downloaded the symbol list, and may have shown a login prompt, before
        // anything appears.
        NovoJDialog dialogo = new NovoJDialog(controle, "Lista de pap\u00c3\u00a9is dispon\u00c3\u00adveis", true);
        if (dialogo.isDisplayable()) { // a cancelled login or a failed download has already disposed of it
            dialogo.setVisible(true);
        }
    }

    /**
     * Builds the list file path from the configured base path, so a base path of /dados gives
     * /dados/cfg/lista. The path is used as it is, with no check that it exists.
     */
    private void iniciarCampos() {
        tfDiretorio.setText(controle.getConfiguracoesSolvedex().getPathBaseDados());

        String nomeLista = controle.getConfiguracoesSolvedex().getPathBaseDados() + "/cfg/lista";
        try (FileReader leitor = new FileReader(nomeLista)) {
            // JTextArea.read replaces the area's whole content with the file. With null as the
            // description argument, no stream description is stored in the document.
            taConteudo.read(leitor, null);
        } catch (Exception ex) {
            Utils.exibeMsgErro("N\u00c3\u00a3o conseguiu ler o arquivo com a lista de pap\u00c3\u00a9is da base de dados: " + nomeLista);
            ex.printStackTrace();
        }
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea taConteudo;
    private javax.swing.JTextField tfDiretorio;

}
