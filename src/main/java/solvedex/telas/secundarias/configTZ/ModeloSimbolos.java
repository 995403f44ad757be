/*
 * Read-only Swing table model for the symbol list, holding one Simbolos record per row in an
 * ArrayList and mapping the six column indexes below to that record's getters and setters. Rows
 * are only ever appended, through addSimbolo or addEmptyRow. Each append fires an insert event, so
 * an attached JTable or row sorter picks up the new row.
 */
package solvedex.telas.secundarias.configTZ;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ModeloSimbolos extends AbstractTableModel {

	/**
	 * Column positions 0 to 5. The names array passed to the constructor must list its headers in
	 * this same order, as NovoJDialog.columnNames does.
	 */
	public static final int SIMBOLO_INDEX = 0;
	public static final int NOME_INDEX = 1;
        public static final int MERCADO_INDEX = 2;
        public static final int DIVIDE_INDEX = 3;
        public static final int GRUPO_INDEX = 4;
        public static final int BOLSA_INDEX = 5;
        /**
         * Header texts. Their count alone sets getColumnCount, so a shorter array hides the higher
         * columns.
         */
        protected String[] columnNames;
        /**
         * Raw list that only receives Simbolos objects through the methods below, and getValueAt
         * and setValueAt cast each element back.
         */
        protected ArrayList dataArrayList;

	public ModeloSimbolos(String[] columnNames) {
		this.columnNames = columnNames;
		dataArrayList = new ArrayList();
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * No cell can be edited from the table, but setValueAt can still be called to change cells
	 * from code.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Every known column reports String, so a TableRowSorter compares these columns with a
	 * Collator, as text.
	 */
	public Class getColumnClass(int column) {
		switch (column) {
		case SIMBOLO_INDEX:
                    return String.class;
		case NOME_INDEX:
                    return String.class;
                case MERCADO_INDEX:
                    return String.class;
                case DIVIDE_INDEX:
                    return String.class;
                case GRUPO_INDEX:
                    return String.class;
                case BOLSA_INDEX:
                    return String.class;
                default:
                    return Object.class;
		}
	}

	/**
	 * Row is the model index, so a row outside 0 to getRowCount()-1 makes ArrayList.get throw
	 * IndexOutOfBoundsException. An unknown column yields a new Object instead of failing.
	 */
	public Object getValueAt(int row, int column) {
		Simbolos record = (Simbolos) dataArrayList.get(row);
		switch (column) {
		case SIMBOLO_INDEX:
			return record.getSimbolo();
		case NOME_INDEX:
                    return record.getNome();
                case MERCADO_INDEX:
                    return record.getMercado();
                case DIVIDE_INDEX:
                    return record.getDividePorMil();
                case GRUPO_INDEX:
                    return record.getGrupo();
                case BOLSA_INDEX:
                    return record.getBolsa();
                default:
                    return new Object();
		}
	}

	/**
	 * For columns 0 to 5 the value must be a String, or the cast throws ClassCastException. The
	 * update event is fired for every column, including an unknown one.
	 */
	public void setValueAt(Object value, int row, int column) {
		Simbolos record = (Simbolos) dataArrayList.get(row);
		switch (column) {
		case SIMBOLO_INDEX:
			record.setSimbolo((String) value);
			break;
		case NOME_INDEX:
			record.setNome((String) value);
			break;
                case MERCADO_INDEX:
                    record.setMercado((String) value);
                    break;
                case DIVIDE_INDEX:
                    record.setDividePorMil((String) value);
                    break;
                case GRUPO_INDEX:
                    record.setGrupo((String) value);
                    break;
                case BOLSA_INDEX:
                    record.setBolsa((String) value);
                    break;
                default:
                    System.out.println("\u00c3\u00adndice inv\u00c3\u00a1lido");
		}
		fireTableCellUpdated(row, column);
	}

	public int getRowCount() {
		return dataArrayList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public boolean hasEmptyRow() {
		return false;
	}

	/**
	 * After the append the new row is the last one. With three rows present, adding one fires an
	 * insert for row 3 only.
	 */
	public void addSimbolo(Simbolos simbolo) {
		dataArrayList.add(simbolo);
		fireTableRowsInserted(dataArrayList.size() - 1, dataArrayList.size() - 1);
	}

	public void addEmptyRow() {
		dataArrayList.add(new Simbolos());
		fireTableRowsInserted(dataArrayList.size() - 1, dataArrayList.size() - 1);
	}


}
