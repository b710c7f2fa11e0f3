package com.huawei.rcs.comm.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.rcs.comm.token.authclient.AuthClient;
import com.huawei.rcs.comm.token.authclient.AuthErrorCode;
import com.huawei.rcs.comm.token.authclient.AuthErrorException;
import com.huawei.rcs.comm.token.crypter.AuthGenerator;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The token part, a plain JVM job: make keys, issue a token, verify it. */
public class TokenJobsTest {
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();

    private static File keys;

    /** Runs GenKeys as its command line does, in the given working folder. */
    private static void genKeys(File dir, String version) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                GenKeys.class.getName(), version).directory(dir).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = TMP.newFolder("keys");
        genKeys(keys, "3");
    }

    private static String token(File dir, String version, long expires, String uid) throws Exception {
        Properties p = new Properties();
        p.setProperty(AuthGenerator.KEY_EXPIRES, String.valueOf(expires));
        p.setProperty(AuthGenerator.KEY_SECKEY_DIR, dir.getPath());
        p.setProperty(AuthGenerator.KEY_SECKEY_VERSION, version);
        return new AuthGenerator(p).genToken(uid, "13800000000");
    }

    private static AuthClient client(File dir) {
        Properties p = new Properties();
        p.setProperty(AuthClient.KEY_PUBKEY_DIR, dir.getPath());
        return new AuthClient(p);
    }

    private static void assertRefused(int code, File dir, String token) {
        try {
            client(dir).authenticate(token);
            fail("accepted " + token);
        } catch (AuthErrorException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /** TOKEN-1: GenKeys writes an RSA key pair into its working folder. */
    @Test
    public void token1_makeKeyPair() throws Exception {
        File dir = TMP.newFolder("token1");
        genKeys(dir, "7");
        KeyFactory kf = KeyFactory.getInstance("RSA");
        kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir, "auth-sec-v7.der").toPath())));
        kf.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(new File(dir, "auth-pub-v7.der").toPath())));
    }

    /** TOKEN-2 and TOKEN-3: a token issued with the private key verifies with the public key. */
    @Test
    public void token2_token3_issueAndVerify() throws Exception {
        String token = token(keys, "3", 10, "alice");
        String[] parts = token.split("\\|");
        assertEquals(5, parts.length);
        assertEquals("3", parts[1]);
        assertEquals("1", parts[2]);
        AuthInfo info = client(keys).authenticate(token);
        assertEquals("alice", info.getUid());
        assertEquals("13800000000", info.getMobile());
        assertEquals(parts[0], info.getRndStr());

        // A long uid makes a signature of several chunks that still verifies.
        StringBuilder uid = new StringBuilder();
        while (uid.length() < 200) {
            uid.append("u");
        }
        String longToken = token(keys, "3", 10, uid.toString());
        assertTrue(longToken.split("\\|")[4].contains(","));
        assertEquals(uid.toString(), client(keys).authenticate(longToken).getUid());
    }

    /** TOKEN-3: tampered, expired, malformed tokens and a missing public key are refused with their codes. */
    @Test
    public void token3_refusals() throws Exception {
        String token = token(keys, "3", 10, "alice");
        String[] p = token.split("\\|");
        String otherRnd = (p[0].charAt(0) == 'A' ? "B" : "A") + p[0].substring(1);
        assertRefused(AuthErrorCode.INVALID_AUTHINFO, keys, otherRnd + token.substring(p[0].length()));
        String later = p[0] + "|" + p[1] + "|" + p[2] + "|" + (Long.parseLong(p[3]) + 1) + "|" + p[4];
        assertRefused(AuthErrorCode.INVALID_AUTHINFO, keys, later);
        assertRefused(AuthErrorCode.EXPIRED_TOKEN, keys, token(keys, "3", -1, "alice"));
        assertRefused(AuthErrorCode.BAD_AUTH_TOKEN, keys, null);
        assertRefused(AuthErrorCode.BAD_AUTH_TOKEN, keys, "a|3|1|x|sig");
        assertRefused(AuthErrorCode.READ_PUBKEY_ERROR, TMP.newFolder("nokeys"), token);
    }

    /** C16, C17: an RCS-named key gives an RCS token; a plain key used after it gives a plain one again. */
    @Test
    public void token_rcsStyleFollowsTheKey() throws Exception {
        File rcs = TMP.newFolder("rcs");
        Files.copy(new File(keys, "auth-sec-v3.der").toPath(), new File(rcs, "RCS-auth-sec-v3.der").toPath());
        Files.copy(new File(keys, "auth-pub-v3.der").toPath(), new File(rcs, "RCS-auth-pub-v3.der").toPath());
        String rcsToken = token(rcs, "3", 10, "bob");
        assertEquals("RCS", rcsToken.split("\\|")[2]);
        assertEquals("bob", client(rcs).authenticate(rcsToken).getUid());

        String plain = token(keys, "3", 10, "carol");
        assertEquals("1", plain.split("\\|")[2]);
        assertEquals("carol", client(keys).authenticate(plain).getUid());

        // Another folder with the same version signs with its own key.
        File other = TMP.newFolder("other");
        genKeys(other, "3");
        assertEquals("dave", client(other).authenticate(token(other, "3", 10, "dave")).getUid());
    }
}
