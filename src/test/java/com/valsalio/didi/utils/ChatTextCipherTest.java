package com.valsalio.didi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valsalio.didi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;

/**
 * Chat texts travel encrypted: a group text with AES under the group's id, a single-chat text with
 * the friend's RSA public key, read back with the own private key.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextCipherTest {

    private static final String TEXT = "明天 8:00 见 - see you at 8, ok?";

    @Test
    public void groupTextIsReadWithTheGroupIdOnly() {
        String groupId = "1024";
        String sent = AESUtil.encrypt(TEXT, groupId);

        assertNotEquals(TEXT, sent);
        // A fresh IV each time: the same text never looks the same on the wire.
        assertNotEquals(sent, AESUtil.encrypt(TEXT, groupId));
        assertEquals(TEXT, AESUtil.decrypt(sent, groupId));
        // Another group's id mostly fails the padding check (decrypt_fail) and never gives the text.
        assertNotEquals(TEXT, AESUtil.decrypt(sent, "1025"));
    }

    @Test
    public void singleChatTextIsReadWithThePrivateKeyOnly() throws Exception {
        KeyPair mine = RSAUtil.initKey();
        KeyPair other = RSAUtil.initKey();
        // Longer than one RSA block, so it is encrypted in parts.
        String longText = TEXT + TEXT + TEXT + TEXT;

        String sent = RSAUtil.encryptByPublicKey(longText, RSAUtil.getPublicKeyBase64(mine));

        assertNotEquals(longText, sent);
        assertEquals(longText, RSAUtil.decryptByPrivateKey(sent, RSAUtil.getPrivateKeyBase64(mine)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.decrypt_fail),
                RSAUtil.decryptByPrivateKey(sent, RSAUtil.getPrivateKeyBase64(other)));
    }
}
