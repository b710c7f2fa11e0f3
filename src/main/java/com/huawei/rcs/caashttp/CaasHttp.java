/*
 * Wraps one HTTP object of the USP layer per instance. The constructor allocates the object under
 * the initial USP instance, sendMsg hands a CaasMessage to it, and close frees it. Replies come
 * back through one static callback for all instances. That callback turns each USP message into a
 * CaasMessage and sends it as a local broadcast, with the destination resource id attached as a
 * cookie. initial registers that callback and sets the broadcast manager it needs, so it must run
 * before replies are expected. The int constants are the codes these messages carry.
 */
package com.huawei.rcs.caashttp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.caassys.CaasMessage;
import com.huawei.rcs.caassys.CaasMessageHandle;
import com.huawei.rcs.caassys.CaasUspMessageHandle;
import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspHttp;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

public class CaasHttp {
	/**
	 * Kept so sendMsg can address messages by both type and id; it is also the type used for the
	 * allocation.
	 */
	private int objType = 0;
	/**
	 * close frees the object only when this is positive, so an id of zero or below never reaches
	 * objFree.
	 */
	private int objId = 0; // returned by UspHttp.objAlloc

	/**
	 * Shared by every instance and by the static callback; it stays null until initial runs, and
	 * broadcastMessage dereferences it without a check.
	 */
	private static LocalBroadcastManager broadcastManager = null;

	/**
	 * Message kinds placed in a CaasMessage; the callback uses only HTTP_MSG_CONNECT and
	 * HTTP_MSG_RSP.
	 */
	public static final int HTTP_MSG_REQ = 0;
	public static final int HTTP_MSG_NEXT_REQ = 1;
	public static final int HTTP_MSG_RSP = 2;
	public static final int HTTP_MSG_CONNECT = 3;

	/**
	 * Codes for the HTTP_IE_RSPHDR_MASK element, naming which response header to keep.
	 */
	public static final int HTTP_NEED_RSPHDR_NULL = 0;
	public static final int HTTP_NEED_RSPHDR_ETAG = 1;
	public static final int HTTP_NEED_RSPHDR_DATE = 2;

	/* broadcastreceiver usage */
	public static final String BROADCAST_HTTP_CONNECT = "com.huawei.rcs.caashttp.CaasHttp.BROADCAST_HTTP_CONNECT";
	/**
	 * Intent actions: connect notifications go out under the first, responses under this one, so
	 * receivers can register for either separately.
	 */
	public static final String BROADCAST_HTTP_MSG = "com.huawei.rcs.caashttp.CaasHttp.BROADCAST_HTTP_MSG";
	/* broadcast key define */
	public static final String BROADCAST_MSG_IE_COOKIE = "com.huawei.rcs.http.CaasHttp.BROADCAST_MSG_IE_COOKIE";
	/**
	 * Extra keys on each broadcast: the cookie is stored as an int and the message as the
	 * CaasMessage object, so receivers must read them back with these exact keys and types.
	 */
	public static final String BROADCAST_MSG_IE_CAASMSG = "com.huawei.rcs.http.CaasHttp.BROADCAST_MSG_IE_CAASMSG";

	/**
	 * Date format codes; HTTP_DATE_BUTT is one past the last valid value.
	 */
	public static final int HTTP_DATE_LOCAL = 0; /* GMT and DST */
	public static final int HTTP_DATE_UTC = 1; /* UTC */
	public static final int HTTP_DATE_BUTT = 2;

	/**
	 * Ids of the information elements in an HTTP CaasMessage. Ids run 0 to 20, then 22 to 32, with
	 * 21 unassigned and the extension header list at 118.
	 */
	public static final int HTTP_IE_METHOD = 0; /* HTTP method */
	public static final int HTTP_IE_AUTHNAME = 1; /* username */
	public static final int HTTP_IE_AUTHPASSWORD = 2; /* password */
	public static final int HTTP_IE_REQUESTURI = 3; /* request URI */
	public static final int HTTP_IE_SERVERHOST = 4; /* destination Host */
	public static final int HTTP_IE_SERVERADDR = 5; /* destination IP address */
	public static final int HTTP_IE_HTTPTYPE = 6; /*
													 * HTTP protocol, 0:HTTP,
													 * 1:HTTPS
													 */
	public static final int HTTP_IE_AUTHTYPE = 7; /* HTTP authorization type */
	public static final int HTTP_IE_AUTHWITHBODY = 8; /*
													 * without body for Digest
													 * authorization
													 */
	public static final int HTTP_IE_CONTENTTYPE = 9; /* HTTP content type */
	public static final int HTTP_IE_SUBCONTENTTYPE = 10; /*
														 * sub content type
														 * defined in RFC2616
														 */
	public static final int HTTP_IE_CONTENTBODY = 11; /* HTTP content body */
	public static final int HTTP_IE_STATCODE = 12; /* response status code */
	public static final int HTTP_IE_USERAGENT = 13; /* user agent */

	public static final int HTTP_IE_ACCESSTOKEN = 14;
	public static final int HTTP_IE_ACCESSMSISDN = 15;
	public static final int HTTP_IE_NONCE = 16;
	public static final int HTTP_IE_PORT = 17;
	public static final int HTTP_IE_SERVER_DOMAIN = 18;
	public static final int HTTP_IE_HEAD_EXTEND = 19;
	public static final int HTTP_IE_AUTHBODY = 20;
	public static final int HTTP_IE_ADD_DATE = 22; // add http_ie_date in http head

	public static final int HTTP_IE_RSPHDR_MASK = 23; // save rsp hdr for GBA
														// in response
	public static final int HTTP_IE_ETAG = 24;
	public static final int HTTP_IE_DATE = 25;
	public static final int HTTP_IE_CONTENT_LEN = 26; // if content_len is 0,
														// don't add to head
														// when needauth.
	public static final int HTTP_IE_ONLY_SENDBODY = 27; // if need_auth, only
														// send body, drop other
														// head.
	public static final int HTTP_IE_ADD_SERVERHOST = 28; // if server_host big,
															// then can set this
															// ie, which will
															// add to http head.
	public static final int HTTP_IE_ADD_ACCEPT = 29; // default add
														// Accept/Accept-Language
														// in http head. can be
														// reset by this.
	public static final int HTTP_IE_ADD_CONNECTION = 30; // default add
															// Connection:
															// close. to cancel,
															// can be reset by
															// this.
	public static final int HTTP_IE_ADD_USER_AGENT = 31; // default add
															// "User-Agent:
															// HUAWEI-HW/1.0"
	public static final int HTTP_IE_SUPPORT_204_RSP = 32; // if ban the http 204
															// rsp.

	public static final int HTTP_IE_EXTHDR = 118; /* extension head list */

	/**
	 * Values for the HTTP_IE_METHOD element.
	 */
	public static final int HTTP_METHOD_OPTIONS = 0; /* option */
	public static final int HTTP_METHOD_GET = 1; /* get */
	public static final int HTTP_METHOD_HEAD = 2; /* head */
	public static final int HTTP_METHOD_POST = 3; /* post */
	public static final int HTTP_METHOD_PUT = 4; /* put */
	public static final int HTTP_METHOD_DEL = 5; /* delete */
	public static final int HTTP_METHOD_TRACE = 6; /* trace */
	public static final int HTTP_METHOD_CONN = 7; /* connect */

	/**
	 * Values for the HTTP_IE_HTTPTYPE element, matching its 0 and 1 note.
	 */
	public static final int HTTP_TRANSTYPE_HTTP = 0; /* HTTP */
	public static final int HTTP_TRANSTYPE_HTTPS = 1; /* HTTPS */

	/**
	 * Values for the HTTP_IE_AUTHTYPE element; HTTP_AUTHEN_NONE selects no authorization.
	 */
	public static final int HTTP_AUTHEN_WWW = 0; /* WWW authorization */
	public static final int HTTP_AUTHEN_PROXY = 1; /*
												 * proxy authorization
												 */
	public static final int HTTP_AUTHEN_NONE = 2; /* no authorization */

	/**
	 * Values for the HTTP_IE_CONTENTTYPE element, the main part of a media type.
	 */
	public static final int CONTENTTYPE_DISC_TEXT = 0; /* text */
	public static final int CONTENTTYPE_DISC_IMAGE = 1; /* image */
	public static final int CONTENTTYPE_DISC_AUDIO = 2; /* audio */
	public static final int CONTENTTYPE_DISC_VIDEO = 3; /* video */
	public static final int CONTENTTYPE_DISC_APP = 4; /* application */
	public static final int CONTENTTYPE_COMP_MSG = 5; /* multi-messages */
	public static final int CONTENTTYPE_COMP_MULTI = 6; /* multipart */

	/**
	 * Values for the HTTP_IE_SUBCONTENTTYPE element, the part after the slash. From 32 up the
	 * notes give full media types, and several values share one, such as 38 and 40.
	 */
	public static final int SUBCONTENTTYPE_PLAIN = 0; /* plain */
	public static final int SUBCONTENTTYPE_HTTP = 1; /* vnd.sonly.http */
	public static final int SUBCONTENTTYPE_OCTET_STRM = 2;
	/* octet-stream */
	public static final int SUBCONTENTTYPE_XML = 3; /* xml */
	public static final int SUBCONTENTTYPE_AUTH_POLICY_XML = 4;
	/* auth_policy+xml */
	public static final int SUBCONTENTTYPE_XCAP_EL_XML = 5;
	/* xcap-el+xml */
	public static final int SUBCONTENTTYPE_XCAP_ATT_XML = 6;
	/* xcap-att+xml */
	public static final int SUBCONTENTTYPE_XCAP_NS_XML = 7;
	/* xcap-ns+xml */
	public static final int SUBCONTENTTYPE_XCAP_ERR_XML = 8;
	/* xcap-error+xml */
	public static final int SUBCONTENTTYPE_XCAP_CAPS_XML = 9;
	/* xcap-caps+xml */
	public static final int SUBCONTENTTYPE_XCAP_DIFF_XML = 10;
	/* xcap-diff+xml */
	public static final int SUBCONTENTTYPE_RES_LSTS_XML = 11;
	/* resource-lists+xml */
	public static final int SUBCONTENTTYPE_RLS_SRV_XML = 12;
	/* rls-services+xml */
	public static final int SUBCONTENTTYPE_OMA_XCAP_DIR_XML = 13;
	/* oma-xcap-directory+xml */
	public static final int SUBCONTENTTYPE_OMA_DIR_XML = 14;
	/* oma-directory+xml */
	public static final int SUBCONTENTTYPE_OMA_VND_XCAP_DIR_XML = 15;
	/* vnd.oma-xcap-directory+xml */
	public static final int SUBCONTENTTYPE_OMA_VND_GRP_USG_LST_XML = 16;
	/* vnd.oma.group-usage-list+xml */
	public static final int SUBCONTENTTYPE_OMA_VND_POC_GRPS_XML = 17;
	/* vnd.oma.poc.groups+xml */
	public static final int SUBCONTENTTYPE_OMA_VND_PRES_CTT_XML = 18;
	/* vnd.oma.pres-rules+xml */
	public static final int SUBCONTENTTYPE_OMA_VND_SEARCH_XML = 19;
	/* vnd.oma.search+xml */
	public static final int SUBCONTENTTYPE_PIDF_XML = 20;
	/* pidf+xml */
	public static final int SUBCONTENTTYPE_SOAP_XML = 21;
	/* soap+xml */
	public static final int SUBCONTENTTYPE_SYNCML_XML = 22;
	/* vnd.syncml+xml */
	public static final int SUBCONTENTTYPE_DM_XML = 23;
	/* vnd.syncml.dm+xml */
	public static final int SUBCONTENTTYPE_GZIP = 24;
	/* gzip */
	public static final int SUBCONTENTTYPE_HTTP_FT_XML = 25;
	/* vnd.sonly-serv.http-ft.xml */
	public static final int SUBCONTENTTYPE_XCAP_UT_XML = 26;
	/* xcap-ut-usage.xml */
	public static final int SUBCONTENTTYPE_X_WWW_FORM_URLENCODED_XML = 27;
	/* x-www-form-urlencoded */
	public static final int SUBCONTENTTYPE_FORM_DATA = 28;
	/* form-data */
	public static final int SUBCONTENTTYPE_XCAP_PUBGRP_XML = 29;
	/* xcap.pubgpr.xml */
	public static final int SUBCONTENTTYPE_XCAP_GRP_SEARCH_XML = 30;
	/* xcap-group_search+xml */
	public static final int SUBCONTENTTYPE_XCAP_PRV_EAB_XML = 31;
	/* xcap-provision-eab+xml */

    public static final int SUBCONTENTTYPE_IMAGE_JPEG = 32;        /* image/jpeg*/
    public static final int SUBCONTENTTYPE_IMAGE_GIF = 33;         /* image/gif */
    public static final int SUBCONTENTTYPE_IMAGE_BMP = 34;         /* image/bmp */
    public static final int SUBCONTENTTYPE_IMAGE_PNG = 35;         /* image/png */
    public static final int SUBCONTENTTYPE_AUDIO_AMR = 36;         /* audio/amr */

    public static final int SUBCONTENTTYPE_VIDEO_MPEG = 37;        /* video/mpeg*/
    public static final int SUBCONTENTTYPE_VIDEO_3GP = 38;         /* video/3gpp */
    public static final int SUBCONTENTTYPE_VIDEO_3G2 = 39;         /* video/3gpp2 */
    public static final int SUBCONTENTTYPE_VIDEO_3GPP = 40;	       /* video/3gpp */
    public static final int SUBCONTENTTYPE_VIDEO_TS = 41;         /* video/mp2t */
    public static final int SUBCONTENTTYPE_VIDEO_MP4 = 42;         /* video/mp4 */
    public static final int SUBCONTENTTYPE_VIDEO_WEBM = 43;        /* video/webm */

    public static final int SUBCONTENTTYPE_VIDEO_WVM = 44;         /* video/x-ms-wvm */
    public static final int SUBCONTENTTYPE_VIDEO_RM = 45;          /* video/vnd.rn-realvideo */
    public static final int SUBCONTENTTYPE_VIDEO_RMVB = 46;        /* application/vnd.rn-realmedia-vbr */
    public static final int SUBCONTENTTYPE_VIDEO_RV = 47;          /* application/vnd.rn-realmedia */
    public static final int SUBCONTENTTYPE_VIDEO_WMV = 48;         /* application/octet-stream */
    public static final int SUBCONTENTTYPE_VIDEO_ASF = 49;         /* video/x-ms-asf */
    public static final int SUBCONTENTTYPE_VIDEO_MPG = 50;         /* video/mpg */
    public static final int SUBCONTENTTYPE_VIDEO_M4V = 51;         /* video/mp4 */
    public static final int SUBCONTENTTYPE_VIDEO_MKV = 52;         /* video/x-matroska */
    public static final int SUBCONTENTTYPE_VIDEO_AVI = 53;         /* video/x-msvideo */
    public static final int SUBCONTENTTYPE_VIDEO_FLV = 54;         /* video/x-flv*/

	/**
	 * SUBCONTENTTYPE_EXT below follows this as the highest sub content type code.
	 */
	public static final int SUBCONTENTTYPE_JSON = 55;
	/* json */

	public static final int SUBCONTENTTYPE_EXT = 56;
	/* ext */

	private static UspSysCb callback = new UspSysCb() {
		// Runs for every message the USP HTTP layer delivers to this callback and always returns
		// 0, whether or not the message was forwarded.
		public final int onRecvMsg(UspMessage uspMsg) {
			SciLog.i("CaasHttp", "httpOnRecvMsg uspMsg.getMsg() = " + uspMsg.getMsg());
			switch (uspMsg.getMsg()) {
			case 102: // connect notification from the USP layer
				// Re-tagged with HTTP_MSG_CONNECT, so receivers see this class's code 3 and not
				// the USP code.
				broadcastMessage(uspMsg, BROADCAST_HTTP_CONNECT, HTTP_MSG_CONNECT);
				break;
			// The USP response code and HTTP_MSG_RSP share the value 2, so this case matches
			// responses directly.
			case HTTP_MSG_RSP:
				broadcastMessage(uspMsg, BROADCAST_HTTP_MSG, HTTP_MSG_RSP);
				break;
			// Any other code is only logged, so no broadcast is sent for it.
			default:
				SciLog.e("CaasHttp", "httpOnRecvMsg undeal msg " + uspMsg.getMsg());
				break;
			}
			return 0;
		}
	};

	/**
	 * Allocates the USP object right away, so each instance owns one object until close.
	 */
	public CaasHttp(int objType) {
		this.objType = objType;
		this.objId = UspHttp.objAlloc(UspSys.getInitialInstanceId(), objType);
	}

	/**
	 * Static and shared by all instances; it always returns 0.
	 */
	public static int initial(Context context) {
		SciLog.logApi("CaasHttp", "initial");
		// Registers the single static callback; every response and connect notification is routed
		// through it.
		UspHttp.setCallback(callback);
		// Broadcasts go through a manager taken from the given context, so only receivers
		// registered with the same manager get them.
		broadcastManager = LocalBroadcastManager.getInstance(context);
		return 0;
	}

	/**
	 * Passes both objType and objId, so the message is addressed to the object this instance
	 * allocated. It returns 0 whatever sendMessage does.
	 */
	public int sendMsg(CaasMessage caasMsg) {
		SciLog.logApi("CaasHttp", "send");
		CaasMessageHandle.sendMessage(caasMsg, UspSys.getInitialInstanceId(), 6, objType, objId);
		return 0;
	}

	/**
	 * objId is not changed here, so objId keeps its old value after the object is freed.
	 */
	public int close() {
		SciLog.logApi("CaasHttp", "close");
		if (objId > 0) {
			UspHttp.objFree(objId);
		}
		return 0;
	}

	/**
	 * Writes one string setting to the USP configuration of the initial instance. Unlike the other
	 * methods, it returns the result of setString and not a fixed 0.
	 */
	public static int setConfigString(int type, String valueString) {
		SciLog.logApi("CaasHttp", "setConfigInt type:" + type + " value:" + valueString);
		UspCfg config;

		config = new UspCfg(UspSys.getInitialInstanceId(), 8);
		return config.setString(type, valueString);
	}

	/**
	 * Builds a fresh CaasMessage tagged with msg, lets the USP message copy its elements into it,
	 * and broadcasts it with the cookie. It always returns 0.
	 */
	private static int broadcastMessage(UspMessage uspMsg, String boradcastAction, int msg) {
		Intent intent = new Intent(boradcastAction);

		CaasMessage msgHttp = new CaasMessage(msg);
		CaasUspMessageHandle handle = new CaasUspMessageHandle(msgHttp);

		// loopGetter walks the USP message and passes each element through the handle, which
		// stores it in msgHttp, so the CaasMessage holds the response elements before it is
		// broadcast.
		uspMsg.loopGetter(msgHttp, handle);
		// The destination resource id goes with the broadcast as the cookie; a receiver can
		// compare it with its own to pick its messages out of the shared stream.
		int cookie = uspMsg.getDstResId();
		intent.putExtra(BROADCAST_MSG_IE_COOKIE, cookie);
		intent.putExtra(BROADCAST_MSG_IE_CAASMSG, msgHttp);
		// Needs initial to have run first, since broadcastManager is null until then and this call
		// would throw.
		broadcastManager.sendBroadcast(intent);
		SciLog.logNty("CaasHttp", "BROADCAST_HTTP_MSGv, cookie: " + cookie);
		return 0;
	}
}
