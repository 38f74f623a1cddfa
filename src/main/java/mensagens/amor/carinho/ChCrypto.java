package mensagens.amor.carinho;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ChCrypto {

    /**
     * Cifra o conteúdo e devolve o resultado em Base64, ou null em caso de erro.
     *
     * @param content conteúdo a cifrar
     * @param secretKey chave de 32 caracteres
     */
    public static String encryptAes(String content, String secretKey) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encode(result, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cria um Cipher utilizado para realizar as operações de criptografia.
     *
     * @param mode  Modo (criptografar ou descriptografar) da criptografia AES
     * @return Objeto Cipher para realizar operações de criptografia no algoritmo AES.
     */
    private static Cipher createCipher(int mode, String secretKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        if (secretKey.length() != 32) {
            throw new RuntimeException("SecretKey length is not 32 chars");
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(secretKey.substring(0, 16).getBytes());
        cipher.init(mode, key, iv);

        return cipher;
    }
}
