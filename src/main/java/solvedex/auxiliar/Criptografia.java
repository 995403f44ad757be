package solvedex.auxiliar;

import java.nio.charset.StandardCharsets;

/**
 * A senha do proxy fica em conf/configuracaoBaseDados.xml codificada em Base64.
 */
public class Criptografia {

    public String decifrarSenha(String senha) {
        return new String(java.util.Base64.getDecoder().decode(senha), StandardCharsets.UTF_8);
    }
}
