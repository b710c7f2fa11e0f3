/*
 * Checks that the CaaS wrapper modules pass app requests to the Usp engine layer and hand the
 * engine's replies back to the app as broadcasts. Each test calls a Caas method, then reads
 * UspMessage.lastSent() for the destination pid, source and destination resource ids, message type
 * and elements. Replies are built with reply() and passed to the onRecvMsg callback the module set
 * on its Usp class. idle() runs the main looper so intents gathered by capture() have arrived
 * before they are read. Modules keep static state between tests, so several tests first destroy or
 * re-initialise the module they use.
 */
package com.huawei.rcs.caas;

import static com.huawei.rcs.TestSupport.capture;
import static com.huawei.rcs.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.huawei.rcs.caasepipe.CaasEpipe;
import com.huawei.rcs.caashttp.CaasHttp;
import com.huawei.rcs.caasimbs.CaasImbs;
import com.huawei.rcs.caasmediarmt.CaasMediaRmt;
import com.huawei.rcs.caasomp.CaasOmp;
import com.huawei.rcs.caassocks5.CaasSocks5;
import com.huawei.rcs.caasstun.CaasStun;
import com.huawei.rcs.caassys.CaasMessage;
import com.huawei.rcs.caassys.CaasSockCfg;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspEpipe;
import com.huawei.usp.UspHttp;
import com.huawei.usp.UspImbs;
import com.huawei.usp.UspMediaRmt;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspOmp;
import com.huawei.usp.UspSocks5;
import com.huawei.usp.UspStun;
import com.huawei.usp.UspSys;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CaaS modules 006, 007 and 009-013: requests reach the engine, its replies the app. */
@RunWith(RobolectricTestRunner.class)
public class CaasJobsTest {
    /**
     * Read once when the class loads; every reply and every UspCfg lookup in these tests uses this
     * instance.
     */
    private static final int INST = UspSys.getInitialInstanceId();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A reply from the engine: source is the object, destination the cookie. */
    private static UspMessage reply(int objId, int cookie, int msg) {
        // The built message is never sent. It is only handed to a callback, and the caller adds
        // elements with addUint or addString first.
        return new UspMessage(INST, 0, objId, cookie, msg);
    }

    /**
     * Checks only the header of the most recent send. Each test checks the elements it cares about
     * separately.
     */
    private static void assertSent(int dstPid, int srcResId, int dstResId, int msg) {
        UspMessage m = UspMessage.lastSent();
        assertEquals(dstPid, m.getDstPid());
        assertEquals(srcResId, m.getSrcResId());
        assertEquals(dstResId, m.getDstResId());
        assertEquals(msg, m.getMsg());
    }

    /** CAAS-1: the epipe module starts, a failed start is retried, and it stops. */
    @Test
    public void caas1_epipeStartRetryStop() {
        // Destroying first means the failing init below meets an uninitialised module, whatever
        // test ran before.
        CaasEpipe.destroy();
        // A nonzero engine result makes init return ZFAILED. The second init, with the result set
        // to 0, succeeds without a destroy in between, so a failed start can be retried directly.
        UspEpipe.result = 1;
        assertEquals(CaasEpipe.ZFAILED, CaasEpipe.init(app()));
        UspEpipe.result = 0;
        assertEquals(CaasEpipe.ZOK, CaasEpipe.init(app()));
        assertTrue(UspEpipe.initialised);
        CaasEpipe.destroy();
        assertFalse(UspEpipe.initialised);
    }

    /** CAAS-2: an HTTP request goes to the engine; its response and connect come back by cookie. */
    @Test
    public void caas2_httpRequestAndResponse() {
        // Capturing starts before any traffic so that no broadcast sent by the callbacks is
        // missed.
        List<Intent> rsp = capture(CaasHttp.BROADCAST_HTTP_MSG);
        List<Intent> conn = capture(CaasHttp.BROADCAST_HTTP_CONNECT);
        CaasHttp.initial(app());
        // The constructor already passes cookie 42 to the Usp layer. The same 42 becomes the
        // source resource of requests, the destination of replies and the cookie extra of
        // broadcasts.
        CaasHttp http = new CaasHttp(42);
        assertEquals(42, UspHttp.lastCookie);
        CaasMessage req = new CaasMessage(CaasHttp.HTTP_MSG_REQ);
        req.addUint(CaasHttp.HTTP_IE_METHOD, CaasHttp.HTTP_METHOD_GET);
        req.addString(CaasHttp.HTTP_IE_REQUESTURI, "/index");
        req.addUint(CaasHttp.HTTP_IE_HTTPTYPE, CaasHttp.HTTP_TRANSTYPE_HTTPS);
        assertEquals(0, http.sendMsg(req));
        // The engine object id comes from sendMsg, not from the constructor, so it is read from
        // the sent message's destination resource.
        int objId = UspMessage.lastSent().getDstResId();
        assertTrue(objId > 0);
        assertSent(6, 42, objId, CaasHttp.HTTP_MSG_REQ);
        assertEquals("/index", UspMessage.lastSent().getString(CaasHttp.HTTP_IE_REQUESTURI));
        // The test expects HTTP_TRANSTYPE_HTTPS to be carried in the message as 1.
        assertEquals(1, UspMessage.lastSent().getUint(CaasHttp.HTTP_IE_HTTPTYPE, -1));

        // A response with status 200 and body "b", addressed to the object and cookie of the
        // request above.
        UspMessage m = reply(objId, 42, CaasHttp.HTTP_MSG_RSP);
        m.addUint(CaasHttp.HTTP_IE_STATCODE, 200);
        m.addString(CaasHttp.HTTP_IE_CONTENTBODY, "b");
        UspHttp.callback.onRecvMsg(m);
        // Message type 102 with no elements follows the response. The checks below expect it on
        // the connect broadcast as HTTP_MSG_CONNECT, separate from the response broadcast.
        UspHttp.callback.onRecvMsg(reply(objId, 42, 102));
        // Without this idle, rsp and conn would still be empty when read.
        idle();
        assertEquals(42, rsp.get(0).getIntExtra(CaasHttp.BROADCAST_MSG_IE_COOKIE, -1));
        CaasMessage got = (CaasMessage) rsp.get(0).getSerializableExtra(CaasHttp.BROADCAST_MSG_IE_CAASMSG);
        assertEquals(CaasHttp.HTTP_MSG_RSP, got.getMsgType());
        assertEquals(200, got.getUint(CaasHttp.HTTP_IE_STATCODE, -1));
        assertEquals("b", got.getString(CaasHttp.HTTP_IE_CONTENTBODY));
        CaasMessage c = (CaasMessage) conn.get(0).getSerializableExtra(CaasHttp.BROADCAST_MSG_IE_CAASMSG);
        assertEquals(CaasHttp.HTTP_MSG_CONNECT, c.getMsgType());

        // close frees the object that sendMsg allocated, so lastFreed must equal objId.
        http.close();
        assertEquals(objId, UspHttp.lastFreed);
    }

    /** CAAS-3: socket, TLS and proxy settings for HTTP land in the engine's socket group. */
    @Test
    public void caas3_httpSocketSetting() {
        // The value has to land in group 8 of INST and read back the same through UspCfg and
        // through CaasSockCfg.
        assertEquals(0, CaasHttp.setConfigString(CaasSockCfg.USOCK_CFG_TRUST_CA_FILE, "/ca.pem"));
        assertEquals("/ca.pem", UspCfg.getString(INST, 8, CaasSockCfg.USOCK_CFG_TRUST_CA_FILE));
        assertEquals("/ca.pem", CaasSockCfg.getString(CaasSockCfg.USOCK_CFG_TRUST_CA_FILE));
    }

    /** CAAS-9: query the message-backup service; destroy frees the object and the next request allocates anew. */
    @Test
    public void caas9_imbsQueryAndDestroy() {
        List<Intent> got = capture(CaasImbs.EVENT_IMBS_RESULT);
        CaasImbs.init(app());
        // The query is sent with source resource 0, as IMBS carries no cookie.
        CaasImbs.queryMsgBackUpStatus();
        int objId = UspMessage.lastSent().getDstResId();
        assertSent(73, 0, objId, CaasImbs.IMBS_TYPE_QUERY);
        // Reply type 100 carries elements 0 to 3. The checks below expect them in the broadcast as
        // status, stat code, total capacity (100) and used capacity (5).
        UspMessage m = reply(objId, 0, 100);
        m.addUint(0, CaasImbs.IMBS_STATUS_OPEN);
        m.addUint(1, CaasImbs.IMBS_STATCODE_SUCCESS);
        m.addUint(2, 100);
        m.addUint(3, 5);
        UspImbs.callback.onRecvMsg(m);
        // Reply type 101 with only element 1 is expected to come out as an IMBS_TYPE_OPEN result
        // with the time-out stat code.
        UspMessage open = reply(objId, 0, 101);
        open.addUint(1, CaasImbs.IMBS_STATCODE_TIME_OUT);
        UspImbs.callback.onRecvMsg(open);
        idle();
        Intent q = got.get(0);
        assertEquals(CaasImbs.IMBS_TYPE_QUERY, q.getIntExtra(CaasImbs.PARAM_IMBS_TYPE, -1));
        assertEquals(CaasImbs.IMBS_STATUS_OPEN, q.getIntExtra(CaasImbs.PARAM_IMBS_STATUS, -1));
        assertEquals(100, q.getIntExtra(CaasImbs.PARAM_IMBS_TOTAL_CAPACITY, -1));
        assertEquals(5, q.getIntExtra(CaasImbs.PARAM_IMBS_USED_CAPACITY, -1));
        assertEquals(CaasImbs.IMBS_TYPE_OPEN, got.get(1).getIntExtra(CaasImbs.PARAM_IMBS_TYPE, -1));
        assertEquals(CaasImbs.IMBS_STATCODE_TIME_OUT, got.get(1).getIntExtra(CaasImbs.PARAM_IMBS_STATCODE, -1));

        // C2: after destroy the freed id is not reused.
        CaasImbs.destroy();
        // destroy releases the object the query allocated.
        assertEquals(objId, UspImbs.lastFreed);
        // The next request must allocate afresh. Its destination must differ from the freed id,
        // and it goes out as IMBS_TYPE_OPEN.
        CaasImbs.enableMsgBackUp();
        assertNotEquals(objId, UspMessage.lastSent().getDstResId());
        assertEquals(CaasImbs.IMBS_TYPE_OPEN, UspMessage.lastSent().getMsg());
    }

    /** CAAS-10: share a call's assistant stream; the status comes back for the call. */
    @Test
    public void caas10_mediaRmtShareAssistant() {
        List<Intent> got = capture(CaasMediaRmt.EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS);
        List<Intent> rel = capture(CaasMediaRmt.EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS);
        // After destroy, shareAssistant must refuse with ZFAILED until init runs again.
        CaasMediaRmt.destroy();
        assertEquals(CaasMediaRmt.ZFAILED, CaasMediaRmt.shareAssistant(7, "client.example", 5000));
        assertEquals(CaasMediaRmt.ZOK, CaasMediaRmt.init(app()));
        assertEquals(0, CaasMediaRmt.shareAssistant(7, "client.example", 5000));
        int objId = UspMessage.lastSent().getDstResId();
        // Message type 0 carries the host in element 1 and the port in element 2. Element 3 holds
        // 65535, which the caller never passed, so the module fills it in itself.
        assertSent(79, 0, objId, 0);
        assertEquals("client.example", UspMessage.lastSent().getString(1));
        assertEquals(5000, UspMessage.lastSent().getUint(2, -1));
        assertEquals(65535, UspMessage.lastSent().getUint(3, -1));
        // The call id is passed to the engine as the cookie.
        assertEquals(7, UspMediaRmt.lastCookie);
        UspMessage ok = reply(objId, 7, 1);
        ok.addUint(0, CaasMediaRmt.CAAS_MEDIA_RMT_STATUS_SUCCESS);
        UspMediaRmt.callback.onRecvMsg(ok);

        // C8: a call id past 32 bits comes back whole, and a failed share frees its object.
        long big = 4294967297L;
        // big is 2^32 + 1, so the cookie seen by the engine is 1, its low 32 bits. The broadcast
        // must still carry 4294967297, so the full call id cannot come from the cookie alone.
        CaasMediaRmt.shareAssistant(big, "client.example", 5000);
        int bigObj = UspMessage.lastSent().getDstResId();
        assertEquals(1, UspMediaRmt.lastCookie);
        UspMessage failed = reply(bigObj, 1, 1);
        failed.addUint(0, CaasMediaRmt.CAAS_MEDIA_RMT_STATUS_NETWORK_ERR);
        // A NETWORK_ERR status on a share frees that share's object at once, before any release.
        UspMediaRmt.callback.onRecvMsg(failed);
        assertEquals(bigObj, UspMediaRmt.lastFreed);

        // The release goes to the first share's object with message type 2. Its success reply,
        // type 3, frees that object.
        CaasMediaRmt.releaseAssistant(7);
        assertSent(79, 0, objId, 2);
        UspMessage released = reply(objId, 7, 3);
        released.addUint(0, CaasMediaRmt.CAAS_MEDIA_RMT_STATUS_SUCCESS);
        UspMediaRmt.callback.onRecvMsg(released);
        assertEquals(objId, UspMediaRmt.lastFreed);
        // One idle delivers every broadcast queued above, in order: the successful share first,
        // then the failed one.
        idle();
        assertEquals(7L, got.get(0).getLongExtra(CaasMediaRmt.CAAS_MEDIA_RMT_IE_CALL_ID, -1));
        assertEquals(0, got.get(0).getIntExtra(CaasMediaRmt.CAAS_MEDIA_RMT_IE_STATUS, -1));
        assertEquals(big, got.get(1).getLongExtra(CaasMediaRmt.CAAS_MEDIA_RMT_IE_CALL_ID, -1));
        // The test expects 9 as the broadcast status for the reply carrying
        // CAAS_MEDIA_RMT_STATUS_NETWORK_ERR.
        assertEquals(9, got.get(1).getIntExtra(CaasMediaRmt.CAAS_MEDIA_RMT_IE_STATUS, -1));
        assertEquals(7L, rel.get(0).getLongExtra(CaasMediaRmt.CAAS_MEDIA_RMT_IE_CALL_ID, -1));
        // Destroying at the end leaves the module uninitialised for whichever test runs next.
        CaasMediaRmt.destroy();
    }

    /** CAAS-11: an OMP self-service request; the reply names the request it answers and frees it. */
    @Test
    public void caas11_ompSelfOpen() {
        List<Intent> got = capture(CaasOmp.BROADCAST_OMP_SELFOPEN_MSG);
        // Both calls precede the first send.
        CaasOmp.init();
        CaasOmp.initSetBack(app());
        // Busi type 1 travels in element 2 and 30 is the cookie. The request goes out as message
        // type 10.
        assertEquals(0, new CaasOmp().sendSelfOpenMsg(1, 30));
        int ompId = UspMessage.lastSent().getDstResId();
        assertSent(69, 30, ompId, 10);
        assertEquals(1, UspMessage.lastSent().getUint(2, -1));
        assertEquals(30, UspOmp.lastCookie);
        // Reply type 200 carries the return code in element 0, busi type in 2, body in 3 and body
        // length in 4.
        UspMessage m = reply(ompId, 30, 200);
        m.addUint(0, 0);
        m.addUint(2, 1);
        m.addString(3, "b");
        m.addUint(4, 1);
        UspOmp.callback.onRecvMsg(m);
        idle();
        Intent i = got.get(0);
        assertEquals(1, i.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_BUSI_TYPE, -1));
        assertEquals(0, i.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_RETCODE, -1));
        // C10: the message id is the request's object, not the timeout.
        assertEquals(ompId, i.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGID, -1));
        assertEquals("b", i.getStringExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGBODY));
        assertEquals(1, i.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGBODY_LEN, -1));
        // A reply both answers the request and frees its object. No separate free call is made.
        assertEquals(ompId, UspOmp.lastFreed);
    }

    /** CAAS-12: OMP joins and leaves the login as a plug-in. */
    @Test
    public void caas12_ompLoginPlugin() {
        // addPlugin records the id on the Usp side, and rmvPlugin resets it to 0.
        assertEquals(0, CaasOmp.addPlugin(400));
        assertEquals(400, UspOmp.plugin);
        assertEquals(0, CaasOmp.rmvPlugin(400));
        assertEquals(0, UspOmp.plugin);
    }

    /** CAAS-13: SOCKS5 starts, tests a proxy and stops; any engine failure reads 1. */
    @Test
    public void caas13_socks5() {
        // Result 0 makes each SOCKS5 call return 0. Any other engine result, here 7, is reported
        // as 1.
        UspSocks5.result = 0;
        assertEquals(0, CaasSocks5.init());
        assertEquals(0, CaasSocks5.test("proxy.example", "u", "p", 1080));
        // lastTest holds the host at index 0 and the port at index 3. The user and password slots
        // are not checked.
        assertEquals("proxy.example", UspSocks5.lastTest[0]);
        assertEquals(1080, UspSocks5.lastTest[3]);
        UspSocks5.result = 7;
        assertEquals(1, CaasSocks5.test("proxy.example", "u", "p", 1080));
        // A destroy that fails with 1 can be repeated, and the second destroy, with result 0,
        // succeeds.
        assertEquals(1, CaasSocks5.destroy());
        UspSocks5.result = 0;
        assertEquals(0, CaasSocks5.destroy());
    }

    /** CAAS-14: a STUN check; the result comes back for the STUN object. */
    @Test
    public void caas14_stunCheck() {
        List<Intent> got = capture(CaasStun.EVENT_STUN_RESULT);
        assertEquals(0, CaasStun.init(app()));
        // The id from stunAlloc is used directly as the destination resource. Source resource 0
        // means no cookie.
        int id = CaasStun.stunAlloc();
        assertEquals(0, CaasStun.stunCheck(id, "stun.example", 3478, 3));
        assertSent(7, 0, id, 0);
        assertEquals("stun.example", UspMessage.lastSent().getString(0));
        assertEquals(3478, UspMessage.lastSent().getUint(1, -1));
        assertEquals(3, UspMessage.lastSent().getUint(2, -1));
        UspMessage m = reply(id, 0, 100);
        // Element 10 holds the result code, which the test expects in the broadcast as
        // PARAM_STUN_RESULT 1 for EN_USTUN_RESULT_NORMAL_RSP.
        m.addUint(10, CaasStun.EN_USTUN_RESULT_NORMAL_RSP);
        UspStun.callback.onRecvMsg(m);
        idle();
        assertEquals(id, got.get(0).getIntExtra(CaasStun.PARAM_STUN_ID, -1));
        assertEquals(1, got.get(0).getIntExtra(CaasStun.PARAM_STUN_RESULT, -1));
        // stunFree releases the same id that stunAlloc returned.
        CaasStun.stunFree(id);
        assertEquals(id, UspStun.lastFreed);
    }
}
