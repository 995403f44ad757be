/*
 * Persists one object to an XML file and reads it back with java.beans, so the object needs a
 * public no-argument constructor and getter/setter pairs for whatever must survive. Each instance
 * is bound to one file path.
 */
package solvedex.auxiliar;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Guarda e recupera um bean em um arquivo XML (java.beans).
 */
public class ConfiguracaoXML {

    private final String arquivo;

    public ConfiguracaoXML(String arquivo) {
        this.arquivo = arquivo;
    }

    public Object recuperaDoXML() throws Exception {
        // Throws when the file is missing or unreadable; only the first object in the file is
        // returned.
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(arquivo)))) {
            return decoder.readObject();
        }
    }

    public void guardaNoXML(Object objeto) {
        // Parent folders are created first so a fresh path works; the file is overwritten, and any
        // failure is only printed, so callers get no signal.
        File f = new File(arquivo);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
            encoder.writeObject(objeto);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
