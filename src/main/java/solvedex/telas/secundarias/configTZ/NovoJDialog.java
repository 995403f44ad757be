/*
 * Dialog that downloads the list of available symbols, shows it in a sortable table and narrows it
 * with text filters. Construction runs initComponents and then carregaSimbolos, which may first
 * open a modal LoginTZ to get credentials. carregaSimbolos then fetches the list through a
 * TradeZone object, parses it into a ModeloSimbolos and puts that model in the table. Only after
 * that is a TableRowSorter built over the model. Pressing Filtra installs on that sorter a
 * RowFilter that reads the Simbolo, Nome and Mercado fields whenever rows are filtered.
 */
package solvedex.telas.secundarias.configTZ;

import solvedex.basedados.TradeZone;
import solvedex.principal.Controle;
import solvedex.telas.TelaSolvedex;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultRowSorter;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class NovoJDialog extends javax.swing.JDialog {

    /**
     * Supplies the owner window and the volatile configuration that holds the stored user name and
     * password.
     */
    private Controle controle;
    /**
     * Header order must match the ModeloSimbolos index constants, because position i here names
     * column i.
     */
    public static final String[] columnNames = {"Simbolo", 
                                             "Nome",
                                             "Mercado",
                                             "Divide por mil",
                                             "Grupo",
                                             "Bolsa"};

    /**
     * Created in carregaSimbolos, so it stays null until that method has run.
     */
    protected ModeloSimbolos tableModel;

    /**
     * Sorter over tableModel. newFilter reaches it through tabela.getRowSorter() and sets its row
     * filter.
     */
    private TableRowSorter<ModeloSimbolos> sorter;

    /**
     * The sorter must be built after carregaSimbolos, because tableModel is assigned there.
     * setAutoCreateRowSorter installs a sorter of its own, which the following line replaces with
     * the typed one kept in sorter.
     */
    public NovoJDialog(Controle controle, String titulo, boolean modal) {
        super(controle.getTela(), titulo, modal);
        this.controle = controle;
        initComponents();
        carregaSimbolos();
        tabela.setAutoCreateRowSorter(true);
        sorter = new TableRowSorter<ModeloSimbolos>(tableModel);
        tabela.setRowSorter(sorter);
    }

    public NovoJDialog(Frame parent, String titulo, boolean modal) {
        super(parent, titulo, modal);
        this.controle = ((TelaSolvedex) parent).getControle(); // the main window is the program's only Frame
        initComponents();
        carregaSimbolos();
        tabela.setAutoCreateRowSorter(true);
        sorter = new TableRowSorter<ModeloSimbolos>(tableModel);
        tabela.setRowSorter(sorter);
    }

        /**
         * Builds a new filter each time Filtra is pressed and replaces any earlier one on the
         * sorter. Setting the filter makes the sorter check all rows again at once.
         */
        @SuppressWarnings("unchecked")
       private void newFilter() {
        // A row passes when it contains the text of every non-empty filter (Simbolo, Nome, Mercado)
        RowFilter<ModeloSimbolos, Integer> filtro = new RowFilter<ModeloSimbolos, Integer>() {
            @Override
            public boolean include(Entry entry) {
                // The entry's model is the ModeloSimbolos the sorter was built on, and its
                // identifier is the model row index. Values are therefore read by model row,
                // whatever the current sort order.
                ModeloSimbolos modelo = (ModeloSimbolos) entry.getModel();
                // The field texts are read for every row at every evaluation, not saved when
                // Filtra was pressed, so later edits take effect whenever the sorter filters
                // again.
                String filter1 = filtro1.getText();
                String filter2 = filtro2.getText();
                String filter3 = filtro3.getText();
                boolean b1 = false;
                boolean b2 = false;
                boolean b3 = false;

                // An empty field sets no condition. Matching is a case-sensitive substring search
                // against values stored in lower case, so "ab" matches a symbol such as "xabc",
                // while "AB" matches nothing.
                if (!filter1.equals("")) {
                    // Column 0 is SIMBOLO_INDEX, 1 is NOME_INDEX and 2 is MERCADO_INDEX in
                    // ModeloSimbolos.
                    String value1 = modelo.getValueAt((Integer) entry.getIdentifier(), 0).toString();
                    b1 = value1.contains(filter1);
                } else {
                    b1 = true;
                }

                if (!filter2.equals("")) {
                    String value2 = modelo.getValueAt((Integer) entry.getIdentifier(), 1).toString();
                    b2 = value2.contains(filter2);
                } else {
                    b2 = true;
                }

                if (!filter3.equals("")) {
                    String value3 = modelo.getValueAt((Integer) entry.getIdentifier(), 2).toString();
                    b3 = value3.contains(filter3);
                } else {
                    b3 = true;
                }
                return (b1 && b2 && b3);
            }
        };

        ((DefaultRowSorter) tabela.getRowSorter()).setRowFilter(filtro);

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tabela = new JTable();
        filtro1 = new JTextField();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        filtro2 = new JTextField();
        filtro3 = new JTextField();
        filtro4 = new JTextField();
        filtro5 = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Initial empty four-column model, which carregaSimbolos replaces with tableModel unless the
        // login is cancelled.
        tabela.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[]{"T\u00c3\u00adtulo 1", "T\u00c3\u00adtulo 2", "T\u00c3\u00adtulo 3", "T\u00c3\u00adtulo 4"}));
        // Cell selection lets a single cell be selected rather than a whole row.
        tabela.setCellSelectionEnabled(true);
        jScrollPane1.setViewportView(tabela);

        filtro1.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                filtro1KeyTyped(evt);
            }
        });

        jLabel1.setText("Simbolo");

        jButton1.setText("Filtra");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel2.setText("Nome");

        jLabel3.setText("Mercado");

        jLabel4.setText("Grupo");

        jLabel5.setText("Bolsa");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(22, 22, 22)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jLabel1)
                                    .add(jLabel2)
                                    .add(jLabel4)
                                    .add(jLabel5))
                                .add(13, 13, 13))
                            .add(layout.createSequentialGroup()
                                .add(jLabel3)
                                .addPreferredGap(LayoutStyle.RELATED)))
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(filtro4, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                            .add(filtro5, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                            .add(filtro1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                            .add(filtro2, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(filtro3, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                .add(74, 74, 74)
                                .add(jButton1))))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 528, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(69, Short.MAX_VALUE))
        );

        // All five filter fields share one width, the largest of their preferred sizes, which here
        // is filtro1's 89.
        layout.linkSize(new Component[] {filtro1, filtro2, filtro3, filtro4, filtro5}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(26, 26, 26)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(filtro1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(filtro2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jButton1)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(filtro3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel3)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(filtro4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(filtro5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .add(22, 22, 22))
        );
        pack();
    }

    /**
     * Filtering starts only from this button. Until it is first pressed no row filter exists, and
     * every row is shown.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
       newFilter();
    }

    private void filtro1KeyTyped(KeyEvent evt) {
    }


    /**
     * Fills a new ModeloSimbolos from the downloaded list and puts it in the table. Credentials
     * come from the volatile configuration, and when no user name is stored the user is asked
     * through LoginTZ first.
     */
    private void carregaSimbolos() {
        tableModel = new ModeloSimbolos(columnNames);

        String usuario = controle.getConfiguracoesVolateis().getUsuarioVendor();
        String senha = controle.getConfiguracoesVolateis().getSenhaVendor();
        // An empty stored user name means no credentials have been stored yet. A stored name is
        // reused without asking.
        if(usuario.length() == 0) {
            LoginTZ login = new LoginTZ(controle, "", true);
            login.setVisible(true);
            // LoginTZ writes the values into the configuration, so they are read back from there
            // once the modal dialog returns with OK.
            if(login.isClicouOK()) {
                usuario = controle.getConfiguracoesVolateis().getUsuarioVendor();
                senha = controle.getConfiguracoesVolateis().getSenhaVendor();
            } else {
                controle.exibirInfo("Informe o nome do usuario e a senha");
                dispose();
                return;
            }
        }
        
        // The list is fetched with the current credentials, and an empty result is treated below
        // as a failed download.
        TradeZone tradeZone = new TradeZone(controle, usuario, senha);


        String simbolos = tradeZone.obtemSimbolos();
        if (simbolos.length()>0) {
            // Line endings are made uniform first: "\r\n" and a lone "\r" both become "\n", so
            // text with any line ending splits into the same lines.
            String temp = simbolos.replaceAll("\r\n","\n");
            temp = temp.replaceAll("\r","\n");
            String[] todosSimbolos = temp.split("\n");
            // Lines are visited from last to first, so the table shows them in reverse of the
            // downloaded order until the user sorts a column.
            for(int i = (todosSimbolos.length-1) ; i >= 0 ; i--) {
                String linha = todosSimbolos[i];
                if (linha.trim().length() == 0) {
                    continue;
                }
                Simbolos s = new Simbolos();
                // Each line needs at least six fields separated by ';', and fewer raise
                // ArrayIndexOutOfBoundsException. The limit -1 keeps trailing empty strings, so a
                // line whose last field is empty still counts as six fields. Any extra fields are
                // ignored. Blank lines are skipped.
                String[] campos = linha.split(";", -1);
                // Every field is trimmed and lower-cased, so " XYZ1 ;Foo SA;..." stores "xyz1" and
                // "foo sa".
                s.setSimbolo(campos[0].trim().toLowerCase());
                s.setNome(campos[1].trim().toLowerCase());
                s.setMercado(campos[2].trim().toLowerCase());
                s.setDividePorMil(campos[3].trim().toLowerCase());
                s.setGrupo(campos[4].trim().toLowerCase());
                s.setBolsa(campos[5].trim().toLowerCase());
                tableModel.addSimbolo(s);
            }
        } else {
            // An empty download is reported to the user and the dialog is disposed of.
            controle.exibirInfo("N\u00ef\u00bf\u00bdo conseguiu baixar a lista de pap\u00ef\u00bf\u00bdis dispon\u00ef\u00bf\u00bdveis");
            dispose();
        }

	// Runs on both paths, so after a failed download the table shows the empty model with the six
	// headers instead of the initial four-column model.
	tabela.setModel(tableModel);
    }

    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JScrollPane jScrollPane1;
    private JTable tabela;
    private JTextField filtro1;
    private JTextField filtro2;
    private JTextField filtro3;
    private JTextField filtro4;
    private JTextField filtro5;

}
