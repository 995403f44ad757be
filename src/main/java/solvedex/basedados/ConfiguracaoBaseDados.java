/*
 * Holds the quote-vendor login and the proxy settings as a plain bean, whose getter/setter pairs
 * let java.beans XML persistence write and restore every field.
 */
package solvedex.basedados;

/**
 * Configuração de acesso ao fornecedor de cotações e ao proxy, guardada em
 * conf/configuracaoBaseDados.xml (a senha do proxy em Base64).
 */
public class ConfiguracaoBaseDados {

    /**
     * Strings start empty rather than null, so a file lacking a property still yields "" from its
     * getter.
     */
    private String vendor = "";
    private String usuarioVendor = "";
    private String senhaVendor = "";
    /**
     * Defaults to false, which means a direct connection; XMLEncoder writes only properties that
     * differ from their defaults, so unchanged ones are absent from the file.
     */
    private boolean usaProxy;
    private String proxy = "";
    /**
     * Zero until set; no range check is made here.
     */
    private int porta;
    private String usuarioProxy = "";
    /**
     * No decoding is done here: getSenhaProxy returns the stored text exactly as it was set.
     */
    private String senhaProxy = "";

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getUsuarioVendor() {
        return usuarioVendor;
    }

    public void setUsuarioVendor(String usuarioVendor) {
        this.usuarioVendor = usuarioVendor;
    }

    public String getSenhaVendor() {
        return senhaVendor;
    }

    public void setSenhaVendor(String senhaVendor) {
        this.senhaVendor = senhaVendor;
    }

    public boolean isUsaProxy() {
        return usaProxy;
    }

    public void setUsaProxy(boolean usaProxy) {
        this.usaProxy = usaProxy;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public String getUsuarioProxy() {
        return usuarioProxy;
    }

    public void setUsuarioProxy(String usuarioProxy) {
        this.usuarioProxy = usuarioProxy;
    }

    public String getSenhaProxy() {
        return senhaProxy;
    }

    public void setSenhaProxy(String senhaProxy) {
        this.senhaProxy = senhaProxy;
    }
}
