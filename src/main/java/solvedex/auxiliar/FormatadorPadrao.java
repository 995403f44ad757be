package solvedex.auxiliar;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Formatadores de uso comum.
 */
public class FormatadorPadrao {

    private FormatadorPadrao() {
    }

    /**
     * Inteiros com dois dígitos: 5 dá "05".
     */
    public static AbstractFormatter getDoisDigitosFormatter() {
        return new NumberFormatter(new DecimalFormat("00"));
    }
}
