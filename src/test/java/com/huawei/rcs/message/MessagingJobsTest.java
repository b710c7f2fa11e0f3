package com.huawei.rcs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciShareCb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messaging module starts from the program's start (CHAT-1 with MSG-12). */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * CHAT-1: the app chooses the own SMS store before init (MSG-12), then MessagingApi.init
     * starts the IM service, registers the engine callbacks and opens the own store.
     */
    @Test
    public void chat1_initRegistersCallbacksAndOwnSmsStore() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, MessagingApi.setConfig(MessagingApi.CONFIG_MAJOR_USE_SYS_SMS_INIT, 0, "0"));
        assertEquals(0, MessagingApi.init(app));

        assertTrue(SciIm.initialised);
        assertTrue(SciImCb.callback instanceof SciImCbImpl);
        assertTrue(SciImCb.grpChatCallback instanceof GroupChatEventReceiver);
        assertTrue(SciImCb.noticeCallback instanceof ChatNoticeCallback);
        assertNotNull(SciImCb.smsCtCallback);
        assertTrue(SciShareCb.callback instanceof FileShareCallback);
        assertTrue(SciShareCb.grpShareCallback instanceof GroupShareEventReceiver);
        assertFalse(ChatManager.MessageConfig.getBool("CFG_IS_SUPT_MULTI_DEV"));

        // MSG-12: the own store serves the sms URIs; a thread made for a number is found again.
        assertFalse(SmsTable.getSystemSms());
        assertEquals("content://com.huawei.rcs.messaging/sms", SmsTable.Sms.contentUri.toString());
        long thread = MessageTable.getInstance().getOrCreateThreadId("+8613800000001");
        assertTrue(thread > 0);
        assertEquals(thread, MessageTable.getInstance().getOrCreateThreadId("+8613800000001"));
        Cursor c = app.getContentResolver().query(SmsTable.Sms.contentUri, null, null, null, null);
        assertNotNull(c);
        c.close();
    }
}
