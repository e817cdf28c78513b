package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelraro.survey.ntm_utm.BillingUtil.Security;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void verifyPurchaseChecksSignatureAgainstKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String sig = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, data, sig));
        assertFalse(Security.verifyPurchase(key, data.replace("0}", "1}"), sig));
        assertFalse(Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, sig));
        String otherKey = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        assertFalse(Security.verifyPurchase(otherKey, data, sig));
    }
}
