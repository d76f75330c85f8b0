/*
 * Builds the login request. setParams checks that user and pass are present, encrypts them
 * together into one Base64 string with an RSA public key held in two constants, and adds that
 * string along with the device model, SDK level and app version. The reply is read as a UserAuth.
 * setParams returns false and adds nothing when either credential is empty.
 */
package beldalor.android.api.actions;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import beldalor.android.api.ApiAction;
import beldalor.android.api.ApiInvoker;
import beldalor.android.model.user.UserAuth;
import beldalor.android.util.Base64Util;
import beldalor.android.util.Util;

public class ApiLogin implements ApiAction {

    // Server RSA public key: modulus and exponent, Base64
    private static final String RSA_M = "jK+IdTb0goj2VUv5m85cp3xa9MvXAOun6NS2cb5MTv+6BF7kLHXrCnU/iTVNpDhAQ77UdY0KIkdGte/YHrHbKWtfsVnowe2CuqfL1+WPG3DGhi+APbkpgokrL6S4AUVKpIJPJRzadAGFPyNmbqZXhLEDgBFTflQrh362GZfZ390=";
    private static final String RSA_E = "AQAB";

    /**
     * Returns null when either value is null or empty, or when any step throws. A failure is only
     * logged under the tag API, so the caller gets null rather than an exception.
     */
    private static String encrypt(String user, String pass) {
        String enc = null;
        if (user != null && user.length() != 0 && pass != null && pass.length() != 0) {
            try {
                byte[] m = Base64Util.decode(RSA_M, 2);
                byte[] e = Base64Util.decode(RSA_E, 2);
                // Signum 1 makes BigInteger read the decoded bytes as an unsigned magnitude, so a
                // leading byte with its high bit set cannot give a negative modulus.
                BigInteger dataM = new BigInteger(1, m);
                BigInteger dataE = new BigInteger(1, e);
                RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(dataM, dataE);
                KeyFactory fact = KeyFactory.getInstance("RSA");
                PublicKey pubKey = fact.generatePublic(pubKeySpec);

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);

                // Both credentials go into one block joined by a pipe and encoded as UTF-8. PKCS#1
                // v1.5 padding limits the input to the modulus length in bytes minus 11, and
                // longer input makes doFinal throw.
                String plainText = String.format("%s|%s", user, pass);
                byte[] encryptByte = cipher.doFinal(plainText.getBytes("utf-8"));
                enc = Base64Util.encodeToString(encryptByte, 2);
            } catch (Exception e) {
                Log.e("API", "RSA encrypting failed:" + e.getMessage());
            }
        }
        return enc;
    }

    @Override
    public String getName() {
        return "login";
    }

    public static boolean setParams(ApiInvoker api, String user, String pass, String model, int sdk, String version) {
        if (!Util.isEmpty(user) && !Util.isEmpty(pass)) {
            api.addParam("user", encrypt(user, pass));
            api.addParam("model", model);
            api.addParam("sdk", sdk);
            api.addParam("appver", version);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public Type getResultType() {
        return new TypeToken<UserAuth>() {
        }.getType();
    }
}
