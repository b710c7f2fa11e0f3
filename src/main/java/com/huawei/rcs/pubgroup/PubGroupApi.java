/*
 * Wraps the native SciGroup engine for public groups. Static request methods check their
 * arguments, build SciXBuffer field buffers where needed and forward the call to SciGroup. Replies
 * arrive later through groupCallBack. Each callback reads tagged fields from the reply buffer,
 * updates the local group table and member mapping store on success, and reports the outcome as a
 * LocalBroadcastManager intent keyed by the EVENT_ and PARAM_ constants. init must run first: it
 * stores the Context that every broadcast needs, installs the callback, opens the per-user
 * database and starts the engine. A later login broadcast swaps in the new user's database and
 * arms one server sync in getGroupList.
 */
package com.huawei.rcs.pubgroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciGroup;
import com.huawei.sci.SciGroupCb;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciXBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static state and methods, so there is exactly one callback registration, one stored
 * Context and one group-list flag per process, shared by every caller.
 */
public class PubGroupApi {
	/**
	 * Set by init and read by every callback to get the LocalBroadcastManager. Until init runs it
	 * is null, and broadcasts cannot be sent. destroy does not clear it.
	 */
	private static Context appContext = null;
    // set to false on login so that the next getGroupList call syncs the list with the server
    private static boolean groupListStale = true;

	/** params about intent **/
	public static final String PARAM_PUBGROUP_RESULT_CODE 	= "PARAM_PUBGROUP_RESULT_CODE";
	/**
	 * Carries the search results as a serializable List of PubGroup, added only when the search
	 * result code is 0.
	 */
	public static final String PARAM_PUBGROUP_GROUP_INFO_LIST 	= "PARAM_PUBGROUP_GROUP_INFO_LIST";
	public static final String PARAM_PUBGROUP_GROUP_ID 	= "PARAM_PUBGROUP_GROUP_ID";
	public static final String PARAM_PUBGROUP_GROUP_URL = "PARAM_PUBGROUP_GROUP_URL";
	public static final String PARAM_PUBGROUP_GROUP_NAME 	= "PARAM_PUBGROUP_GROUP_NAME";
	public static final String PARAM_PUBGROUP_OWNER_URI = "PARAM_PUBGROUP_OWNER_URI";
	public static final String PARAM_PUBGROUP_MEMBER_URI 	= "PARAM_PUBGROUP_MEMBER_URI";
	public static final String PARAM_PUBGROUP_DETAIL_INFO 	= "PARAM_PUBGROUP_DETAIL_INFO";
	public static final String PARAM_PUBGROUP_MEMBER_DISPLAY_NAME 	= "PARAM_PUBGROUP_MEMBER_DISPLAY_NAME";
	public static final String PARAM_PUBGROUP_OPINION 	= "PARAM_PUBGROUP_OPINION";
	public static final String PARAM_PUBGROUP_GROUP_STATE 	= "PARAM_PUBGROUP_GROUP_STATE";
	public static final String PARAM_PUBGROUP_MEMBER_STATE 	= "PARAM_PUBGROUP_MEMBER_STATE";
	/**
	 * Cookies are put as long values, like the result codes, so receivers must read them with
	 * getLongExtra.
	 */
	public static final String PARAM_PUBGROUP_COOKIE 	= "PARAM_PUBGROUP_COOKIE";
    /**
     * Carries a serializable List of MemberAddFailResult in the create-with-members response,
     * present only when that creation succeeded.
     */
    public static final String PARAM_PUBGROUP_ADD_MEMBER_FAIL_ARRAY 	= "PARAM_PUBGROUP_ADD_MEMBER_FAIL_ARRAY";

	/** event about intent **/
    public static final String EVENT_PUBGROUP_CREATE_GROUP_RSP 
                    = "EVENT_PUBGROUP_CREATE_GROUP_RSP";

    /**
     * Sent from sciGroupCbSearchGrpRsp. Search results are broadcast only and are never written to
     * the local table.
     */
    public static final String EVENT_PUBGROUP_SEARCH_GROUP_RSP 
                    = "EVENT_PUBGROUP_SEARCH_GROUP_RSP";
    
    public static final String EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP 
                    = "EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP";
    
    public static final String EVENT_PUBGROUP_MODIFY_GROUP_DESCRIPTION_RSP 
                    = "EVENT_PUBGROUP_MODIFY_GROUP_DESCRIPTION_RSP";
    
    public static final String EVENT_PUBGROUP_MODIFY_GROUP_BULLETIN_RSP 
                    = "EVENT_PUBGROUP_MODIFY_GROUP_BULLETIN_RSP";
    
    public static final String EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP 
                    = "EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP";
    
    public static final String EVENT_PUBGROUP_INVITE_MEMBER_RSP 
        = "EVENT_PUBGROUP_INVITE_MEMBER_RSP";
    
    public static final String EVENT_PUBGROUP_DELETE_MEMBER_RSP 
        = "EVENT_PUBGROUP_DELETE_MEMBER_RSP";
    
    
    public static final String EVENT_PUBGROUP_TRANSFER_OWNER_RSP 
        = "EVENT_PUBGROUP_TRANSFER_OWNER_RSP";
    
    public static final String EVENT_PUBGROUP_ACCEPT_INVITATION_RSP 
        = "EVENT_PUBGROUP_ACCEPT_INVITATION_RSP";
 
	public static final String EVENT_PUBGROUP_REJECT_INVITATION_RSP 
		= "EVENT_PUBGROUP_REJECT_INVITATION_RSP";

    public static final String EVENT_PUBGROUP_JOIN_GROUP_RSP 
        = "EVENT_PUBGROUP_JOIN_GROUP_RSP";

    public static final String EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP 
        = "EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP";

    public static final String EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP 
        = "EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP";

    public static final String EVENT_PUBGROUP_EXIT_GROUP_RSP 
        = "EVENT_PUBGROUP_EXIT_GROUP_RSP";

    public static final String EVENT_PUBGROUP_DISMISS_GROUP_RSP 
        = "EVENT_PUBGROUP_DISMISS_GROUP_RSP";
    

	public static final String EVENT_PUBGROUP_INVITE_INCOMING
		= "EVENT_PUBGROUP_INVITE_INCOMING";

	public static final String EVENT_PUBGROUP_INVITE_RESULT
		= "EVENT_PUBGROUP_INVITE_RESULT";


	public static final String EVENT_PUBGROUP_JOIN_INCOMING
		= "EVENT_PUBGROUP_JOIN_INCOMING";


	public static final String EVENT_PUBGROUP_GROUP_INFO_CHANGED
		= "EVENT_PUBGROUP_GROUP_INFO_CHANGED";


	public static final String EVENT_PUBGROUP_MEMBER_ENTER
		= "EVENT_PUBGROUP_MEMBER_ENTER";


	public static final String EVENT_PUBGROUP_MEMBER_LEAVE
		= "EVENT_PUBGROUP_MEMBER_LEAVE";


	/**
	 * The action string is EVENT_PUBGROUP_MEMBER_DELETED, not the constant's own name, so
	 * receivers must register with this constant rather than with a literal built from its name.
	 */
	public static final String EVENT_PUBGROUP_SELF_DELETED
		= "EVENT_PUBGROUP_MEMBER_DELETED";

	/**
	 * Sent when the engine reports an owner change. That callback updates nothing locally, unlike
	 * the transfer-owner response (command 9), which rewrites the stored creator.
	 */
	public static final String EVENT_PUBGROUP_OWNER_TRANSFERED
		= "EVENT_PUBGROUP_OWNER_TRANSFERED";
	public static final String EVENT_PUBGROUP_JOIN_RESULT
		= "EVENT_PUBGROUP_JOIN_RESULT";


	public static final String EVENT_PUBGROUP_MEMBER_STATE_CHANGED
		= "EVENT_PUBGROUP_MEMBER_STATE_CHANGED";

	public static final String EVENT_PUBGROUP_GROUP_DISMISSED
		= "EVENT_PUBGROUP_GROUP_DISMISSED";

    public static final String EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP 
        = "EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP";

    
    /**
     * Sent after a member's display name is stored. It carries the group id, member URI and new
     * name.
     */
    public static final String EVENT_PUBGROUP_DISPLAY_NAME_CHANGE 
        = "EVENT_PUBGROUP_DISPLAY_NAME_CHANGE";

    /**
     * Sent by sciGroupCbModifyGroupInfoRsp with the result code and the group id resolved from the
     * local table. Unlike the single-field responses, it has no cookie.
     */
    public static final String EVENT_PUBGROUP_MODIFY_GROUP_INFO_RSP 
        = "EVENT_PUBGROUP_MODIFY_GROUP_INFO_RSP";
    
    public static final String EVENT_PUBGROUP_CREATE_GROUP_WITH_MEMBER_RSP 
        = "EVENT_PUBGROUP_CREATE_GROUP_WITH_MEMBER_RSP";
    

	/**
	 *@brief permit type
	 */
	public static final int PUBGROUP_PERMIT_TYPE_ADMIN_PERMIT 		=0;
	/**
	 * sciGroupCbModifyGroupInfoRsp stores a permit type only when it lies in the range 0 to 2
	 * spanned by these three values.
	 */
	public static final int PUBGROUP_PERMIT_TYPE_APPROVE			=1;
	public static final int PUBGROUP_PERMIT_TYPE_FORBIDDEN 			=2;
	
	/**
	 *@brief the member status
	 */
	public static final int PUBGROUP_MEMBER_STATUS_ACTIVE 		=0;
	/**
	 * Search results mark their single owner entry with status 0, the active value.
	 */
	public static final int PUBGROUP_MEMBER_STATUS_PENDING 		=1;
	
	/**
	 *@brief the group state 
	 */
	public static final int PUBGROUP_GROUP_STATE_ADD    =0;
	/**
	 * sciGroupCbQueryGrpRsp upserts the group for states 0 and 1 and deletes it for state 2. Any
	 * other state changes nothing but is still broadcast.
	 */
	public static final int PUBGROUP_GROUP_STATE_UPDATE =1;
	public static final int PUBGROUP_GROUP_STATE_DELETE =2;
	
	/**
	 *@brief the result of join group
	 */
	public static final int PUBGROUP_OPINION_NOT_FOUND 	        =0;
	/**
	 * sciGroupCbInviteMemberRsp treats only opinion 1 as agreement. Any other value removes a
	 * stored member.
	 */
	public static final int PUBGROUP_OPINION_AGREE 				=1;
	public static final int PUBGROUP_OPINION_NO_AGREE 			=2;
	

    /**
     * searchGroup maps by-name to (0, key, 0), by-id to (1, key, 1) and all to (0, key, 2) in its
     * call to SciGroup.searchGrp. Any other value is rejected before a request is made.
     */
    public static final int PUBGROUP_SEARCH_KEY_BY_NAME		=0;
    public static final int PUBGROUP_SEARCH_KEY_BY_ID 		=1;
    public static final int PUBGROUP_SEARCH_KEY_BY_ALL		=2;
    
    /**
	 *@brief the state of the user
	 */
	public static final int PUBGROUP_MEMBER_STATE_ONLINE   	=0;
	/**
	 * sciGroupCbMemberStateChanged passes the state on as read, without checking it against this
	 * range.
	 */
	public static final int PUBGROUP_MEMBER_STATE_BUSY 		=1;
	public static final int PUBGROUP_MEMBER_STATE_AWAY		=2;
	public static final int PUBGROUP_MEMBER_STATE_CALLING 	=3;
	public static final int PUBGROUP_MEMBER_STATE_OFFLINE 	=4;
	

	/** major cfg type**/
    public static final int PUBGROUP_CFG_MAJOR_SERVER_IP                 = 0;
    public static final int PUBGROUP_CFG_MAJOR_SERVER_PORT             = 1;
    public static final int PUBGROUP_CFG_MAJOR_URI                         = 2;
    public static final int PUBGROUP_CFG_MAJOR_HTTP_TYPE                 = 3;
    public static final int PUBGROUP_CFG_MAJOR_ALL	 				     = 4;
    /**
     * setConfig also turns on PubGroupDbHelper.withMappingTable for this type when the value is
     * anything but null or "0". The flag makes query responses store member display names.
     */
    public static final int PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP	 = 5;
    /**
     * Both limits equal Integer.MAX_VALUE and are not passed to SciGroup anywhere in this class.
     */
    public static final int PUBGROUP_CFG_MAJOR_BUTT                      = 0x7FFFFFFF;
    public static final int PUBGROUP_CFG_MINOR_BUTT                      = 0x7FFFFFFF;
    

	/*****  Interface result code **/
    /** OK **/
    public static final int PUBGROUP_RESULT_CODE_ERR_NO	= 0;
    
    /**
     * Codes reported by SciGroup in result-code fields. Broadcasts carry them as long values under
     * PARAM_PUBGROUP_RESULT_CODE.
     */
    public static final int PUBGROUP_RESULT_ERR_CONN_FAIL	= 1;
    public static final int PUBGROUP_RESULT_ERR_CONN_TIMEOUT	= 2;
    public static final int PUBGROUP_RESULT_ERR_SERV_DISCED	= 3;
    public static final int PUBGROUP_RESULT_ERR_SEND_FAIL	= 4;
    public static final int PUBGROUP_RESULT_ERR_WAIT_RSP_TIMEOUT	= 5;
    public static final int PUBGROUP_RESULT_ERR_IN_REQING	= 6;
    public static final int PUBGROUP_RESULT_ERR_AUTH_FAILED= 7;
    public static final int PUBGROUP_RESULT_ERR_SERV_ERR	= 8;
    
    /**
     * Codes from 9 upward report group-rule refusals rather than transport failures. This class
     * only forwards them and never branches on any specific one.
     */
    public static final int PUBGROUP_RESULT_ERR_CREATE_GRP_EXCEED_MAX_NUM	= 9;
    public static final int PUBGROUP_RESULT_ERR_ADD_GRP_MEMBER_EXCEED_MAX_NUM	= 10;
    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_MODIFY_GRP_ATTR	= 11;
    public static final int PUBGROUP_RESULT_ERR_MODIFY_NOT_EXIST_GRP_ATTR	= 12;
    public static final int PUBGROUP_RESULT_ERR_INVITED_USER_IS_NOT_SAME_CORP	= 13;
    public static final int PUBGROUP_RESULT_ERR_JOIN_GRP_MEMBER_EXCEED_MAX	    = 14;
    public static final int PUBGROUP_RESULT_ERR_NOT_GRP_MEMBER_TO_QUIT_GRP	    = 15;
    public static final int PUBGROUP_RESULT_ERR_DELETE_NOT_EXIST_GRP_MEMBER	    = 16;
    public static final int PUBGROUP_RESULT_ERR_DELETE_NOT_EXIST_GRP	    = 17;
    public static final int PUBGROUP_RESULT_ERR_INVITE_USER_EXCEED_MAX_NUM	    = 18;
    public static final int PUBGROUP_RESULT_ERR_MEMBER_APPLIED_OR_INVITED_NOT_EXIST	    = 19;
    public static final int PUBGROUP_RESULT_ERR_FORBIDDEN_TO_TANSFER_OWNER_TO_SELF	    = 20;
    public static final int PUBGROUP_RESULT_ERR_USER_NOT_EXIST	    = 21;
    
    public static final int PUBGROUP_RESULT_ERR_INVALID_PARAMETER                     = 22;
    public static final int PUBGROUP_RESULT_ERR_CREATOR_NOT_EXIST                     = 23;
    public static final int PUBGROUP_RESULT_ERR_GRP_ATTR_NOT_ALLOWED_TO_MODIFY        = 24;
    public static final int PUBGROUP_RESULT_ERR_MODIFY_NOT_EXIST_GRP                  = 25;
    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_DELETE_GRP           = 26;
    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_QUERY_GRP            = 27;
    public static final int PUBGROUP_RESULT_ERR_FORBIDDEN_TO_TANSFER_OWNER_TO_INACTIVE_MEMBER = 28;
    public static final int PUBGROUP_RESULT_ERR_GRP_MEMBER_ALREADY_EXIST              = 29;
    public static final int PUBGROUP_RESULT_ERR_GRP_OWNER_NOT_ALLOWED_QUIT_GRP        = 30;
    public static final int PUBGROUP_RESULT_ERR_INVITER_IS_NOT_OWNER        = 31;
    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_APPLY_JOIN_GRP        = 32;
    public static final int PUBGROUP_RESULT_ERR_USR_IS_ACTIVE_MEMBER        = 33;
    public static final int PUBGROUP_RESULT_ERR_USR_IS_NOT_EXIST_WHEN_ACCEPT_APPLICATION        = 34;
    public static final int PUBGROUP_RESULT_ERR_OWNER_NOT_ALLOWED_TO_DELETE_SELF        = 35;
    public static final int PUBGROUP_RESULT_ERR_QUERY_NOT_EXIST_GRP        = 36;
    public static final int PUBGROUP_RESULT_ERR_JOIN_GRP_SUCCESS        = 37;
    public static final int PUBGROUP_RESULT_ERR_JOIN_GRP_WAIT_ADMIN_AGREE    = 38;
    public static final int PUBGROUP_RESULT_ERR_OTHERS    = 39;
	
    /**
     * Rebuilds the database connection when the login status extra becomes 1. Any other value, or
     * a missing extra (read as -1), leaves the current database untouched.
     */
    private static BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver listens on the local broadcast action registered in init, so only
            // in-process senders reach it.
            int status = intent.getIntExtra("new_status", -1);
            if(1 == status) {
                // The file name is derived exactly as in init: last user name plus
                // "_PubGroupDatabase", passed through SciSys.encryptData, with ".db" appended.
                // Each user therefore gets a separate store.
                String userName = LoginApi.getLastUserName();
                String databaseName = userName + "_PubGroupDatabase";
                String encryptedDatabaseName  = SciSys.encryptData(databaseName);
                encryptedDatabaseName  += ".db";
                // Reset comes before getInstance. The existing table and DAO singletons are then
                // repointed with setDbHelper, so all later reads and writes through them go to
                // this user's file.
                PubGroupDbHelper.resetInstance();
                PubGroupDbHelper dbHelper = PubGroupDbHelper.getInstance(context, encryptedDatabaseName);
                PubGroupTable.getInstance().setDbHelper(dbHelper);
                PubGroupMappingDao.getInstance().setDbHelper(dbHelper);
                // Arms the next getGroupList call to send the server sync request. That call sets
                // the flag back to true, so the sync happens once per login.
                groupListStale = false;
            }
        }
    };
    
    /**
     * Must be called before any other method. Every callback broadcasts through the Context stored
     * here, and the DAO singletons used everywhere are created here.
     */
    public static void init(Context context){
    	appContext = context;
        
        // The callback is installed before SciGroup.initial, so it is already registered when the
        // engine starts.
        SciGroupCb.setGroupCallBack(groupCallBack);
 
        String userName = LoginApi.getLastUserName();
        String databaseName = userName + "_PubGroupDatabase";
        String encryptedDatabaseName  = SciSys.encryptData(databaseName);
        encryptedDatabaseName  += ".db";
        PubGroupDbHelper dbHelper = PubGroupDbHelper.getInstance(context, encryptedDatabaseName);
        // Creates the singletons that loginStatusReceiver later only repoints with setDbHelper.
        // This is why the receiver is registered after them.
        PubGroupTable.initInstance(dbHelper);
        PubGroupMappingDao.initialize(dbHelper);
        LocalBroadcastManager.getInstance(context).registerReceiver(
                loginStatusReceiver,
                new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
        
        // An engine start-up failure is only logged. init still returns normally, and requests
        // will simply go to an engine that did not initialise.
        int ret = SciGroup.initial();
        if(ret != 0) {
            LogApi.e("SA_PUBGROUP", "SciGroup.initial failed");
        }
    }
    
    /**
     * Gives other classes in the package the Context saved by init. It is null before init.
     */
    protected static Context getContext(){
        return appContext;
    }
	
	/**
	 * @brief uninit the public group
	 * 
	 */
    public static void destroy(){
    	// The null check skips unregistering when init never ran, since the receiver is registered
    	// only there. SciGroup.destroy is called in either case.
    	if(appContext != null) {
    	    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(loginStatusReceiver);
    	}
    	SciGroup.destroy();
    }

    /**
	 * @brief set public group config
	 * 
	 * @param majorType
	 * @param minorType
	 * @param configValue
	 * @return 
	 */
	public static int setConfig(int majorType,int minorType,String configValue) {
		LogApi.i("SA_PUBGROUP", "setConfig majorType:" + majorType + " minorType:"
				+ minorType + " configValue" + configValue);

		// The flag is only ever set to true here. For example, "1" or "yes" sets it, while "0" or
		// null leaves its current value, so a later "0" does not turn it off.
		if (PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP == majorType
		        && configValue != null && !"0".equals(configValue)) {
            PubGroupDbHelper.withMappingTable = true;
		}
		
		// The engine's own handling of the value is not checked. The method returns
		// PUBGROUP_RESULT_CODE_ERR_NO whenever it gets this far.
		SciGroup.setCfgValue(majorType, minorType, configValue);
		return PUBGROUP_RESULT_CODE_ERR_NO;
	}	

	/**
	 * @brief get the config of public group 
	 * 
	 * @param majorType
	 * @param minorType
	 * @return the config of public group 
	 */
	public static String getConfig(int majorType,int minorType) {
		LogApi.i("SA_PUBGROUP", "getConfig majorType:" + majorType + " minorType:"
				+ minorType);
		// Returns whatever the engine reports for the pair, without any check or caching on this
		// side.
		return SciGroup.getCfgValue(majorType, minorType);
	}

	/**
	 * @brief create a public group 
	 * 
	 * @param name
	 * @param description
	 * @param bulletin
	 * @param permitType
	 * @param cookie
	 * @return the result of creat group
	 */
	public static int create(String name,
	        String description, String bulletin, int permitType, long cookie){	
	    LogApi.i("SA_PUBGROUP", "create name:" + name + " description:"+ description+" bulletin" +bulletin + " permitType:"+ permitType);
	    
	    // Only the name is required. Description and bulletin may be null and are handed to the
	    // engine as they are.
	    if(name == null)
        {
	        LogApi.e("SA_PUBGROUP", "create name is null.");
            return 1;
        }

		// The trailing 0 means no member buffer. The overload taking a member list passes a filled
		// buffer in this slot. The outcome arrives in sciGroupCbCommonOptRsp, command 1, as
		// EVENT_PUBGROUP_CREATE_GROUP_RSP.
		return SciGroup.createGroup(name, description, bulletin, permitType, cookie, 0);
	}
	
	/**
	 * @brief query the public group 
	 * 
	 * @param groupId
	 * @return the public group 
	 */
	public static PubGroup queryGroupInfo(String groupId){	
		LogApi.i("SA_PUBGROUP", "queryGroupInfo : groupId:"+ groupId);
		// Reads only the local table with no server request, so a group not yet stored by a query
		// response returns null.
		PubGroup pubGroup = PubGroupTable.getInstance().getGroup(groupId);
		
		if(pubGroup != null)
        {
		    LogApi.i("SA_PUBGROUP", "---------group begin----------------------");	
		    LogApi.i("SA_PUBGROUP", "groupId:" + pubGroup.getGroupId());
		    LogApi.i("SA_PUBGROUP", "number:" +pubGroup.getNumber());
		    LogApi.i("SA_PUBGROUP", "name:" + pubGroup.getName());
		    LogApi.i("SA_PUBGROUP", "eTag:" + pubGroup.geteTag());
		    LogApi.i("SA_PUBGROUP", "Description:" + pubGroup.getDescription());
		    LogApi.i("SA_PUBGROUP", "Bulletin:" + pubGroup.getBulletin());
		    LogApi.i("SA_PUBGROUP", "---------group end-------------------");
        }
		
	    return pubGroup;
	}	
	
	/**
	 * @brief get public group list 
	 * 
	 * @return the list of public group 
	 */
	public static List<PubGroupSummary> getGroupList(){
	    // The buffer is needed only for the sync request, but it is created and filled with every
	    // local group even when no sync is sent.
	    long xBufId = SciXBuffer.XBufCreate("getGroupList");
	    if(0 == xBufId)
        {
	        // Returns null before reading the table, so a buffer failure looks the same to callers
	        // as an empty table.
	        LogApi.e("SA_PUBGROUP", "getGroupList : zBufId is null!");
            return null;
        }
	    
        List<PubGroup> pubGroups = PubGroupTable.getInstance().getAllGroups();
        LogApi.i("SA_PUBGROUP", "getGroupList : group count:"+ pubGroups.size()); 
        // Stays null when the table is empty. Callers get null rather than an empty list in that
        // case.
        List<PubGroupSummary> pubGroupSummaries = null; 
        if(pubGroups.size() > 0)
        {
            pubGroupSummaries = new ArrayList<PubGroupSummary>();
            for(int i =0;i<pubGroups.size();i++)
            {
                // Five tagged strings per stored group go into the buffer for the sync. For two
                // groups that is ten strings in index order, followed by a count of 2 under tag
                // 201 if a sync is sent.
                SciXBuffer.XBufAddStr(xBufId, 205, pubGroups.get(i).getGroupId());
                SciXBuffer.XBufAddStr(xBufId, 202, pubGroups.get(i).getGroupUrl());
                SciXBuffer.XBufAddStr(xBufId, 206, pubGroups.get(i).getName());
                SciXBuffer.XBufAddStr(xBufId, 203, pubGroups.get(i).geteTag());
                SciXBuffer.XBufAddStr(xBufId, 204, pubGroups.get(i).getNumber());
                LogApi.i("SA_PUBGROUP", "---------getGroupList group index:" + i + "----------------------");	
                LogApi.i("SA_PUBGROUP", "groupId:" + pubGroups.get(i).getGroupId());
                LogApi.i("SA_PUBGROUP", "number:" +pubGroups.get(i).getNumber());
                LogApi.i("SA_PUBGROUP", "name:" + pubGroups.get(i).getName());
                LogApi.i("SA_PUBGROUP", "eTag:" + pubGroups.get(i).geteTag());
                LogApi.i("SA_PUBGROUP", "Description:" + pubGroups.get(i).getDescription());
                LogApi.i("SA_PUBGROUP", "Bulletin:" + pubGroups.get(i).getBulletin());
                LogApi.i("SA_PUBGROUP", "groupUrl:" + pubGroups.get(i).getGroupUrl());
                LogApi.i("SA_PUBGROUP", "---------getGroupList group index:" + i + " end-------------------");
                // The summary copies id, name, number, description and bulletin only. URL and eTag
                // go into the buffer but not into the returned objects.
                PubGroupSummary pubGroupSummary = new PubGroupSummary();
                pubGroupSummary.setGroupId(pubGroups.get(i).getGroupId());
                pubGroupSummary.setName(pubGroups.get(i).getName());
                pubGroupSummary.setNumber(pubGroups.get(i).getNumber());
                pubGroupSummary.setDescription(pubGroups.get(i).getDescription());
                pubGroupSummary.setBulletin(pubGroups.get(i).getBulletin());
                pubGroupSummaries.add(pubGroupSummary);
            }
        }
        
        // Sends the sync only after a login has cleared the flag, then sets it again. Repeated
        // calls between logins therefore read the local table only.
        if(!groupListStale) {
            SciXBuffer.XBufAddInt(xBufId, 201, pubGroups.size());
            SciGroup.getGroupList(0, xBufId);
            groupListStale = true;
        }
        // Deleted on both paths after SciGroup.getGroupList has been given the id, so the buffer
        // is never kept past this call.
        SciXBuffer.XBufDelete(xBufId);
        
        return pubGroupSummaries;
	}
	
	/**
	 * @brief search public group
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param searchType
	 * @param key
	 * @param cookie
	 * @return the result of search group 
	 */
    public static int searchGroup(int pageIndex , int pageSize,
            int searchType, String key, long cookie){
        
        LogApi.i("SA_PUBGROUP", "searchGroup startPage:"+ pageIndex + "pageSize" + pageSize + " searchType:"+ searchType+" value:" + key);
        
        // The third and fifth arguments to searchGrp differ per search type. See the mapping noted
        // at the PUBGROUP_SEARCH_KEY_ constants.
        switch(searchType)
        {
            case PUBGROUP_SEARCH_KEY_BY_NAME:
            {
                return SciGroup.searchGrp(pageIndex, pageSize, 0, key, 0, cookie);
            }
            
            case PUBGROUP_SEARCH_KEY_BY_ID:
            {
                return SciGroup.searchGrp(pageIndex, pageSize, 1, key, 1, cookie);
            }
            
            case PUBGROUP_SEARCH_KEY_BY_ALL:
            {
                return SciGroup.searchGrp(pageIndex, pageSize, 0, key, 2, cookie);
            }
        }
        
        // An unknown type returns 1 and no response broadcast follows.
        LogApi.e("SA_PUBGROUP", "searchGroup invalid searchType:"+ searchType);
        return 1;
    }
	
	/**
	 * @brief accept invitation 
	 * 
	 * @param pcGroupId
	 * @return the result of accept invitation
	 */
	public static int acceptInvitation(String pcGroupId) {
		LogApi.i("SA_PUBGROUP", "acceptInvitation groupId:" + pcGroupId);
        
        if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "acceptInvitation groupId is null.");
            return 1;
        }

		// Passes null as the group URL. The two-argument overload requires the URL from the
		// invitation broadcast and passes it on instead.
		return SciGroup.acceptAdminInvite(null, pcGroupId, 0);
	}
	
	/**
	 * @brief reject invitation 
	 * 
	 * @param pcGroupId
	 * @return the result of reject invitation
	 */
	public static int rejectInvitation(String pcGroupId) {
		LogApi.i("SA_PUBGROUP", "rejectInvitation groupId:" +pcGroupId);
		if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "rejectInvitation groupId is null.");
            return 1;
        }
		// Same null-URL form as acceptInvitation(String). The outcome is reported under command 12
		// as EVENT_PUBGROUP_REJECT_INVITATION_RSP.
		return SciGroup.rejectAdminInvite(null, pcGroupId, 0);
	}
	
	/**
	 * @brief accept join request 
	 * 
	 * @param pcGroupId
	 * @param pcMemberUri
	 * @return the result of accept join request
	 */
	public static int acceptJoinReq(String pcMemberUri, String pcGroupId) {
		// Note the parameter order: member URI first, then group id. Both are required, and a null
		// in either returns 1 before any request.
		LogApi.i("SA_PUBGROUP", "acceptJoinReq groupId:" + pcGroupId + " uri" + pcMemberUri);
		
		if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "acceptJoinReq groupId is null.");
            return 1;
        }
		
		if(null == pcMemberUri)
        {
		    LogApi.e("SA_PUBGROUP", "acceptJoinReq uri is null.");
            return 1;
        }
		
		// The response comes back as command 14, which includes the member URI in the broadcast.
		return SciGroup.acceptJoinRequest(null, pcGroupId, pcMemberUri, 0);
	}
	
	/**
	 * @brief Reject join request
	 * 
	 * @param pcGroupId
	 * @param pcMemberUri
	 * @return the result of Reject join request
	 */
	public static int rejectJoinReq(String pcMemberUri, String pcGroupId) {
		LogApi.i("SA_PUBGROUP", "rejectJoinReq groupId:" + pcGroupId + " uri" + pcMemberUri);
		if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "rejectJoinReq groupId is null.");
            return 1;
        }
		if(null == pcMemberUri)
        {
		    LogApi.e("SA_PUBGROUP", "rejectJoinReq uri is null.");
            return 1;
        }
		// The response comes back as command 15 and likewise carries the member URI.
		return SciGroup.rejectJoinRequest(null, pcGroupId, pcMemberUri, 0);
	}
	
	/**
	 * Variant for invitations whose group URL is known, for example from PARAM_PUBGROUP_GROUP_URL
	 * of EVENT_PUBGROUP_INVITE_INCOMING. Both id and URL must be non-null.
	 */
	public static int acceptInvitation(String pcGroupId,String pcGroupUrl) {
        LogApi.i("SA_PUBGROUP", "acceptInvitation groupId:" + pcGroupId + " groupUrl:" +pcGroupUrl);
        if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "acceptInvitation groupId is null.");
            return 1;
        }
        if(pcGroupUrl == null)
        {
            LogApi.e("SA_PUBGROUP", "acceptInvitation groupUrl is null.");
            return 1;
        }

        return SciGroup.acceptAdminInvite(pcGroupUrl, pcGroupId, 0);
    }
    
    /**
     * URL-carrying counterpart of rejectInvitation(String), with the same null checks as the
     * accept variant.
     */
    public static int rejectInvitation(String pcGroupId,String pcGroupUrl) {
        LogApi.i("SA_PUBGROUP", "rejectInvitation groupId:" +pcGroupId + " groupUrl:" +pcGroupUrl);
        if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "rejectInvitation groupId is null.");
            return 1;
        }
        
        if(pcGroupUrl == null)
        {
            LogApi.e("SA_PUBGROUP", "rejectInvitation groupUrl is null.");
            return 1;
        }
        
        return SciGroup.rejectAdminInvite(pcGroupUrl, pcGroupId, 0);
    }
    
    /**
     * Takes its three values in the same order as the extras of EVENT_PUBGROUP_JOIN_INCOMING
     * provide them: member URI, group id, group URL.
     */
    public static int acceptJoinReq(String pcMemberUri, String pcGroupId,String pcGroupUrl) {
        LogApi.i("SA_PUBGROUP", "acceptJoinReq groupId:" + pcGroupId + " uri" + pcMemberUri + " groupUrl:" +pcGroupUrl);
        
        if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "acceptJoinReq groupId is null.");
            return 1;
        }
        
        if(null == pcMemberUri)
        {
            LogApi.e("SA_PUBGROUP", "acceptJoinReq uri is null.");
            return 1;
        }
        
        if(pcGroupUrl == null)
        {
            LogApi.e("SA_PUBGROUP", "acceptJoinReq groupUrl is null.");
            return 1;
        }
        
        return SciGroup.acceptJoinRequest(pcGroupUrl, pcGroupId, pcMemberUri, 0);
    }
    
    
    /**
     * URL-carrying form of rejectJoinReq. Any null argument returns 1 before the engine is called.
     */
    public static int rejectJoinReq(String pcMemberUri, String pcGroupId,String pcGroupUrl) {
        LogApi.i("SA_PUBGROUP", "rejectJoinReq groupId:" + pcGroupId + " uri" + pcMemberUri + " groupUrl:" +pcGroupUrl);
        if(pcGroupId == null)
        {
            LogApi.e("SA_PUBGROUP", "rejectJoinReq groupId is null.");
            return 1;
        }
        if(null == pcMemberUri)
        {
            LogApi.e("SA_PUBGROUP", "rejectJoinReq uri is null.");
            return 1;
        }
          
        if(pcGroupUrl == null)
        {
            LogApi.e("SA_PUBGROUP", "rejectJoinReq groupUrl is null.");
            return 1;
        }   
          
        return SciGroup.rejectJoinRequest(pcGroupUrl, pcGroupId, pcMemberUri, 0);
    }
	
	/**
	 * @brief dismiss group
	 * 
	 * @param groupId
	 * @return the result of dismiss group
	 */
	public static int dismiss(String groupId) {
		LogApi.i("SA_PUBGROUP", "dismiss");
		
		if(groupId == null)
        {
            LogApi.e("SA_PUBGROUP", "dismiss groupId is null.");
            return 1;
        }
		
		// The URL comes from the local table, so only groups already stored can be dismissed. An
		// unknown id returns 1.
		String groupUri = PubGroupTable.getInstance().getGroupUrl(groupId);
        if(groupUri == null)
        {
            LogApi.e("SA_PUBGROUP", "dismiss groupUrl is null.");
            return 1;
        }
        long xBufId = SciXBuffer.XBufCreate("dismiss");
        // When buffer creation returns 0, the id is not added and the 0 is still passed on to
        // dismissGrp as the buffer.
        if(0 != xBufId)
        {
            SciXBuffer.XBufAddStr(xBufId, 1, groupId);
        }
        
		LogApi.i("SA_PUBGROUP", "dismiss groupUrl:" +groupUri);
		// On success, the response under command 7 deletes the group and its members from the
		// local stores.
		return SciGroup.dismissGrp(groupUri, xBufId, 0);
	}
	
	/**
	 * @brief modify display name in the group
	 * 
	 * @param groupId
	 * @param pcDispName
	 * @param cookie
	 * @return the result of modify name
	 */
	public static int modifyMyDisplayName(String groupId, String pcDispName, long cookie) {
		LogApi.i("SA_PUBGROUP", "modifyMyDisplayName groupId:" + groupId + " pcDispName:"
				+ pcDispName);
		if(groupId == null)
        {
            LogApi.e("SA_PUBGROUP", "groupId is null");
            return 1;
        }
		
		// A null display name is only logged and is still sent to the engine.
		if(pcDispName == null)
        {
		    
            LogApi.i("SA_PUBGROUP", "pcDispName is null");
        }
		
		// The URL may be null when the group is not stored locally. It is passed on without a
		// check.
		String groupUri = PubGroupTable.getInstance().getGroupUrl(groupId);
		
		return SciGroup.modifyMyDisplayName(groupUri, groupId, pcDispName, cookie);
	}
	
	/**
	 * @brief create group with member
	 * 
	 * @param name
	 * @param description
	 * @param bulletin
	 * @param permitType
	 * @param memberList
	 * @param cookie
	 * @return the result of create group
	 */
	public static int create(String name, String description, String bulletin, int permitType, List<MemberAddParam> memberList, long cookie) {
		LogApi.i("SA_PUBGROUP", "create group with member name:" + name + " description:" + description + " bulletin:"+ bulletin + " permitType:"+ permitType); 
		if(name == null)
        {
            LogApi.e("SA_PUBGROUP", "create group with member name is null.");
            return 1;
        }

		// The buffer is created even when the member list is null or empty. In that case no member
		// fields are added to it.
		long xBufId = SciXBuffer.XBufCreate("Group");
		
		if( memberList != null && memberList.size() > 0)
        {
		    for(int i =0; i < memberList.size(); i++)
            {
		        String info =  memberList.get(i).getInfo();
		        // TextUtils.isEmpty covers null as well as "". Either case becomes a single space,
		        // so each member adds exactly one info string before its URI.
		        // procCommonOperateEvent later treats a lone space as no display name.
		        if(TextUtils.isEmpty(info))
                {
		            info = " ";
                }
		        // Info and URI are added in pairs, so the i-th entry under 3348 belongs to the
		        // i-th entry under 3340. For two members, one with null info, the order is " ",
		        // uri1, "x", uri2, then a count of 2 under 3357.
		        SciXBuffer.XBufAddStr(xBufId, 3348, info);
		        SciXBuffer.XBufAddStr(xBufId, 3340, memberList.get(i).getUri());
            }
		    
		    // The count is written only when at least one member was added, after all pairs.
		    SciXBuffer.XBufAddInt(xBufId, 3357, memberList.size());
        }
		
		int ret = SciGroup.createGroup(name, description, bulletin, permitType, cookie, xBufId);
		
		return ret;
	}
	
	/**
	 * Handles the response of a common group operation, updates the local tables
	 * and broadcasts the matching event.
	 * @param zBufId 
	 * @param handleMember whether the member uri is put into the broadcast
	 */
	private static int procCommonOperateEvent(long zBufId, boolean handleMember){
        // Handles every common-operation reply except creation. The first switch updates local
        // storage for successful commands, and the second picks the broadcast action. Both switch
        // on the same command type read from tag 101.
        int cmdType = 0;
        long resultCode = 0;
        String groupId = null;
        String memberUri = null;
        String memberDisplayName = null;
        long cookie = 0;
        
        // Missing fields come back as the given defaults: 0 for the numbers and null for the
        // strings. A reply without tag 101 therefore falls to the default branch of both switches.
        cmdType = SciXBuffer.XBufGetFiledIntX(zBufId, 101, 0, 0);
        
        resultCode = SciXBuffer.XBufGetFiledLongX(zBufId, 103, 0, 0);
        
        groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
        
        memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
        
        memberDisplayName = SciXBuffer.XBufGetFiledStrX(zBufId, 216, 0, null);
        
        cookie = SciXBuffer.XBufGetFiledLongX(zBufId, 100, 0, 0);

        LogApi.i("SA_PUBGROUP", "procCommonOperateEvent resultCode:" + resultCode + " groupId:" + groupId); 
        
        // Stays "" unless command 18 succeeds. That keeps the final userUri extra out of every
        // other broadcast.
        String userUri = "";
        
        switch(cmdType)
        {
	        // Each command changes local storage only when the result code is 0. Failed replies
	        // are still broadcast in the second switch, so receivers see every outcome.
	        case 2:
	        {
                if(resultCode == 0)
                {
	                LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_MODIFY_GROUP_NAME");
                    String newName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
                    PubGroupTable.getInstance().updateGroupName(groupId, newName);
                }
            
	    		break;
	        }
        
		        case 3:
		        {
	                if(resultCode == 0)
	                {
	                    LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_MODIFY_GROUP_DESCRIPTION");
	                    String newDescription = SciXBuffer.XBufGetFiledStrX(zBufId, 209, 0, null);
	                    PubGroupTable.getInstance().updateDescription(groupId, newDescription);
	                }
		    		break;
		        }
        
		        case 4:
		        {
	                if(resultCode == 0)
	                {
                        LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_MODIFY_GROUP_BULLETIN");
                        String newBulletin = SciXBuffer.XBufGetFiledStrX(zBufId, 210, 0, null);
                        PubGroupTable.getInstance().updateBulletin(groupId, newBulletin);
	                }
            
		    		break;
		        }
            
		        case 5:
		        {
	                if(resultCode == 0)
	                {
                        LogApi.i("SA_PUBGROUP", "EN_CGS_CMD_MODIFY_GROUP_PERMIT");
                        int permitType = SciXBuffer.XBufGetFiledIntX(zBufId, 213, 0, 0);
                        PubGroupTable.getInstance().updatePermitType(groupId, permitType);
	               }
	           
		    		break;
		    		
		        }
        
		        case 7:
		        {
	                if(resultCode == 0)
	                {
                        LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_DISMISS_GROUP");
                        
                        // Dismiss (7) and exit (17) both remove the group row and all its member
                        // mappings, since after either the user no longer belongs to the group.
                        PubGroupTable.getInstance().deleteGroup(groupId);
                        PubGroupMappingDao.getInstance().removeGroup(groupId);
	                }
            
		    		break;
		        }
	    
	    		case 9:
	    		{
	                if(resultCode == 0)
	                {
	                    LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_TRANSFER_OWNER");
	                    
	                    // For the transfer command, the member URI in the reply is stored as the
	                    // group's new creator.
	                    PubGroupTable.getInstance().updateCreator(groupId, memberUri);
	                }
            
	    		    break;
	    		}
        
	    		case 16:
	    		{
	    		    if(resultCode == 0)
	                {
	                    LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_DELETE_MEMBER");
	                    
	                    // Only the mapping entry is removed. The group row stays, because deleting
	                    // another member leaves the group in place.
	                    PubGroupMappingDao.getInstance().removeMember(groupId, memberUri);
	                }
	    		 
	    		    break;
	    		}
        
	    		case 17:
	    		{
	    		    if(resultCode == 0)
	                {
                        LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_EXIT_GROUP");
                        
                        PubGroupTable.getInstance().deleteGroup(groupId);
                        PubGroupMappingDao.getInstance().removeGroup(groupId);
	                }
	    		    
	    		    break;
	    		}
	    		
	    		case 18:
	    		{
	    		    if(resultCode == 0)
	                {
	                    LogApi.i("SA_PUBGROUP", "EN_GROUP_CMD_MODIFY_MY_DISPLAY_NAME");
	                    
	                    userUri = SciXBuffer.XBufGetFiledStrX(zBufId, 215, 0, null);

	                    // Loads the stored member, replaces only its display name from tag 216 and
	                    // writes it back, so the owner flag and status are kept.
	                    MemberInfo memberInfo = PubGroupMappingDao.getInstance().getMemberInfo(groupId, userUri);
                        memberInfo.setMyDisplayName(memberDisplayName);
                        PubGroupMappingDao.getInstance().updateMember(groupId, memberInfo);
	                }
	    		   
	    		    break;
	    		}
            // Commands 10 through 15 have no local effect here. Their outcomes are only broadcast.
            default:
                {
                    
                break;
                }
        }

        LogApi.i("SA_PUBGROUP", "getEventName cmdType:"+ cmdType);
        String event = null;
        
        // Command 1 is listed for completeness. sciGroupCbCommonOptRsp handles creation itself and
        // never passes it here.
        switch(cmdType)
        {
            case 1:
            {
                event = EVENT_PUBGROUP_CREATE_GROUP_RSP;
                break;
            }
        
            case 2:
            {
                event =  EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP;
                break;
            }
        
            case 3:
            {
                event =  EVENT_PUBGROUP_MODIFY_GROUP_DESCRIPTION_RSP;
                break;
            }
        
            case 4:
            {
                event =  EVENT_PUBGROUP_MODIFY_GROUP_BULLETIN_RSP;
            	break;
            }
        
            case 5:
            {
                event =  EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP;
            	break;
            }
            
            case 10:
            {
                event = EVENT_PUBGROUP_INVITE_MEMBER_RSP;
                break;
            }
        
            case 16:
            {
                event = EVENT_PUBGROUP_DELETE_MEMBER_RSP;
                break;
            }
            
            case 9:
            {
                event = EVENT_PUBGROUP_TRANSFER_OWNER_RSP;
                break;
            }
        
            case 11:
            {
                event = EVENT_PUBGROUP_ACCEPT_INVITATION_RSP;
            	break;
            }
        
            case 12:
            {
                event = EVENT_PUBGROUP_REJECT_INVITATION_RSP;
           		break;
            }
        
            case 13:
            {
                event = EVENT_PUBGROUP_JOIN_GROUP_RSP;
                break;
            }
            
            case 14:
            {
                event = EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP;
                break;
            }
        
        
            case 15:
            {
                event = EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP;
           		break;
            }
        
            case 17:
            {
                event = EVENT_PUBGROUP_EXIT_GROUP_RSP;
            	break;
            }
        
            case 7:
            {
                event = EVENT_PUBGROUP_DISMISS_GROUP_RSP;
            	break;
            }
            
            case 18:
            {
                event = EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP;
                break;
            }
        
            // An unmapped command leaves event null. The intent below is still built and sent with
            // that action.
            default:
            {
                LogApi.e("SA_PUBGROUP", "getEventName unknow cmdType:"+ cmdType);
           		break;
            }
        }
        
        Intent it = new Intent(event);
        it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
        
        // Result code and cookie are put as long values, so receivers must use getLongExtra.
        // getIntExtra would return its default instead.
        it.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
        it.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
        
        // The callback decides this per command. Invite, accept join, reject join, delete member
        // and modify display name include the URI, and the other commands leave it out.
        if(handleMember)
        {
            it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            LogApi.i("SA_PUBGROUP", "procCommonOperateEvent memberUri:" +memberUri);
        }
        
        // A lone space is the placeholder that create puts in for empty member info, so it is
        // treated like a missing name and not broadcast.
        if(memberDisplayName != null && !" ".equals(memberDisplayName))
        {
            it.putExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME, memberDisplayName);
            LogApi.i("SA_PUBGROUP", "procCommonOperateEvent memberDisplayName:" +memberDisplayName);
        }
        
        // Put after the handleMember extra under the same key, so for command 18 this value
        // replaces the member URI put above.
        if(!"".equals(userUri))
        {
            it.putExtra(PARAM_PUBGROUP_MEMBER_URI, userUri);
            LogApi.i("SA_PUBGROUP", "procCommonOperateEvent userUri:" +userUri);
        }
        
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
        
        LogApi.i("SA_PUBGROUP", "PubGroupApi sent " + event + " broadcast");
        // Always reports success to the engine. Storage updates and the broadcast are not checked
        // for failure.
        return 0;
	}
	
	/**
	 *  
	 * @brief the element of group call back
	 * 
	 */
	private static SciGroupCb.GroupCallBack groupCallBack = new SciGroupCb.GroupCallBack(){
	
		@Override
		public int sciGroupCbCommonOptRsp(long zBufId) {
			// A 0 buffer id means no reply data, so the method returns 1 and nothing is broadcast.
			if (0 == zBufId)
            {
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbCommonOptRsp evntId is null");
                return 1;
            }
			
			int cmdType = 0;
			cmdType = SciXBuffer.XBufGetFiledIntX(zBufId, 101, 0, 0);
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbCommonOptRsp groupId:" +groupId + " memberUri:" +memberUri);

			// Routes by command type read from tag 101. Creation is answered here directly, and
			// the other known commands go to procCommonOperateEvent with or without the member
			// URI.
			switch(cmdType){
			// A successful creation is not stored locally here. The broadcast carries the new
			// group's URL from tag 202 but no group id.
			case 1:
			{
			    long resultCode = SciXBuffer.XBufGetFiledLongX(zBufId,  103, 0, 0);
			    long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,  100, 0, 0);
			    String groupUrl = SciXBuffer.XBufGetFiledStrX(zBufId,  202, 0, null);
			    
			    LogApi.i("SA_PUBGROUP", "procCreatGroupEvent resultCode:" +resultCode + " groupUrl:"+ groupUrl);
			    
		        Intent it = new Intent(EVENT_PUBGROUP_CREATE_GROUP_RSP);
		        
		        it.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
		        it.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
		        it.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
		        
		        LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
		        
		        LogApi.i("SA_PUBGROUP", "PubGroupApi sent creat group rsp");
			}
			break;
			
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 9:
			case 11:
			case 12:
			case 13:
			case 17:
			{
			    // Returns whatever procCommonOperateEvent returns, so the final return below is
			    // reached only from the creation branch.
			    return procCommonOperateEvent(zBufId, false);
			}
			case 10:
	        case 14:
	        case 15:
	        case 16:
	        case 18:
	        {
	            return procCommonOperateEvent(zBufId, true);
	        }
				
			// Unknown commands return 1 with no broadcast and no storage change.
			default:
				{
					LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbCommonOptRsp unknow event type!");
					return 1;
				}
			}
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

        @Override
        public int sciGroupCbModifyGroupInfoRsp(long zBufId) {
            if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbModifyGroupInfoRsp EvntId is null");
                return 1;
            }
            
            long resultCode = SciXBuffer.XBufGetFiledLongX(zBufId,  103, 0, 0);
            
            String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId,  202, 0, null);
            
            // The group id is looked up from the local table using the URL from tag 202. A URL not
            // stored there gives an id that matches no row for the updates below.
            String groupId  = PubGroupTable.getInstance().getGroupUri(groupUri);
            LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbSearchGrpRsp resultCode:" +resultCode);
            if(resultCode == 0){
            	// Each field is optional. Only the fields present in the reply overwrite stored
            	// values, so a reply carrying just a new bulletin leaves name, description and
            	// permit type as they were.
            	String newName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
                String newDescription = SciXBuffer.XBufGetFiledStrX(zBufId, 209, 0, null);
                String newBulletin = SciXBuffer.XBufGetFiledStrX(zBufId, 210, 0, null);
                int permitType = SciXBuffer.XBufGetFiledIntX(zBufId, 213, 0, -1);
                if(newName != null){
                	PubGroupTable.getInstance().updateGroupName(groupId, newName);
                }
                if(newDescription != null){
                	PubGroupTable.getInstance().updateDescription(groupId, newDescription);
                }
                if(newBulletin != null){
                	PubGroupTable.getInstance().updateBulletin(groupId, newBulletin);
                }
                // The range 0 to 2 matches PUBGROUP_PERMIT_TYPE_*. A missing field reads as -1.
                if(permitType >= 0 && permitType <=2){
                	PubGroupTable.getInstance().updatePermitType(groupId, permitType);	
                }
            }
            
            // Broadcast whatever the result code, after any updates have been written.
            Intent it = new Intent(EVENT_PUBGROUP_MODIFY_GROUP_INFO_RSP);
            
            it.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
            it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);

            
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
            
            LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbModifyGroupInfoRsp");
            
            return 0;
        }

		@Override
		public int sciGroupCbSearchGrpRsp(long zBufId) {
			if (0 == zBufId)
            {
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbSearchGrpRsp evntId is null");
                return 1;
            }
			
			long resultCode = SciXBuffer.XBufGetFiledLongX(zBufId,  103, 0, 0);
			
			// The count bounds the indexed reads below. For a count of 3, entries 0 to 2 of each
			// tag are read and three PubGroup objects are built.
			int groupCount = SciXBuffer.XBufGetFiledIntX(zBufId, 201, 0, 0);
			
			long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,  100, 0, 0);
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbSearchGrpRsp resultCode:" +resultCode + " groupCount:" + groupCount);
			// Stays null on failure, so the broadcast then has no list extra. Success with a count
			// of 0 sends an empty list.
			List<PubGroup> pubGroups = null;
			if(0 == resultCode)
			{
			    pubGroups = new ArrayList<PubGroup>();
			    for(int i = 0; i< groupCount; i++)
	            {
	                String groupName = SciXBuffer.XBufGetFiledStrX(zBufId,  206, i, null);
	                String groupNumber = SciXBuffer.XBufGetFiledStrX(zBufId,  204, i, null);
	                String groupId = SciXBuffer.XBufGetFiledStrX(zBufId,  205, i, null);
	                String groupUrl = SciXBuffer.XBufGetFiledStrX(zBufId,  202, i, null);
	                String creator = SciXBuffer.XBufGetFiledStrX(zBufId,  212, i, null);                
	                String ownerUri = SciXBuffer.XBufGetFiledStrX(zBufId,  211, i, null);
	                String description = SciXBuffer.XBufGetFiledStrX(zBufId, 209,i, null);
	                int permitType = SciXBuffer.XBufGetFiledIntX(zBufId,  213, i, 0);
	                
	                LogApi.i("SA_PUBGROUP", "pubGroup index:" + i + " groupName:" +groupName + " groupId:"+ groupId
                        		+ " groupNumber:" +groupNumber + " creator:"+ creator + " groupUrl:" +groupUrl 
                        		+ " description:" +description + " needPermit:" +permitType);
	                PubGroup pubGroup = new PubGroup();
	                pubGroup.setName(groupName);
	                // Combines id and URL with "&". For id "g1" and URL "u1" the result id is
	                // "g1&u1", which differs from ids stored in the local table.
	                pubGroup.setGroupId(groupId + "&" + groupUrl);
	                pubGroup.setGroupUrl(groupUrl);
	                pubGroup.setNumber(groupNumber);
	                pubGroup.setCreator(creator);
	                pubGroup.setDescription(description);
	                pubGroup.setPermitType(permitType);
	                
	                // Search replies give only the owner (tag 211), so each result gets a
	                // one-entry member list holding the owner, marked active with status 0.
	                MemberInfo memberInfo = new MemberInfo();
	                memberInfo.setUri(ownerUri);
	                memberInfo.setIsOwner(true);
	                memberInfo.setStatus(0);
	                if(null == pubGroup.getMemberList())
	                {
	                    pubGroup.setMemberList(new ArrayList<MemberInfo>());
	                }
	                pubGroup.getMemberList().add(memberInfo);
	                pubGroups.add(pubGroup);
	            }
			}
			
	        Intent it = new Intent(EVENT_PUBGROUP_SEARCH_GROUP_RSP);
	        
	        it.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
	        it.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
	        
	        if(pubGroups != null)
	        {
	        	// The ArrayList is serializable, so the cast lets it travel as a single intent
	        	// extra.
	        	it.putExtra(PARAM_PUBGROUP_GROUP_INFO_LIST, (Serializable)pubGroups);
	        }
	        
	        LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
	        
	        LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbSearchGrpRsp");
	        
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbQueryGrpRsp(long zBufId) {
			if (0 == zBufId)
            {
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbQueryGrpRsp evntId is null");
                return 1;
            }
			
			long resultCode = SciXBuffer.XBufGetFiledLongX(zBufId,  103, 0, 0);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbQueryGrpRsp resultCode:" +resultCode);
			// A failed query returns 1 before reading anything else. No broadcast is sent, so
			// receivers hear nothing about failed queries.
			if (0 != resultCode) {
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbQueryGrpRsp query group failed, failed code is: " + resultCode);
				return 1;
			}
        	
        	String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
		    
		    String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
		    
		    String groupUrl = SciXBuffer.XBufGetFiledStrX(zBufId, 202, 0, null);
		    
		    String groupNumber = SciXBuffer.XBufGetFiledStrX(zBufId, 204, 0, null);
		    
		    String creator = SciXBuffer.XBufGetFiledStrX(zBufId, 212, 0, null);
		    
		    String descripton = SciXBuffer.XBufGetFiledStrX(zBufId, 209, 0, null);
		    
		    String createTime = SciXBuffer.XBufGetFiledStrX(zBufId, 207, 0, null);
		    
		    String bulletin = SciXBuffer.XBufGetFiledStrX(zBufId, 210, 0, null);
		    
		    String eTag = SciXBuffer.XBufGetFiledStrX(zBufId, 203, 0, null);
		    int permit = SciXBuffer.XBufGetFiledIntX(zBufId, 213, 0, 0);
		    // Tag 105 gives the group state that decides below whether the local row is upserted
		    // or deleted.
		    int state = SciXBuffer.XBufGetFiledIntX(zBufId, 105, 0, 0);
		    
		    LogApi.i("SA_PUBGROUP", "--------------------sciGroupCbQueryGrpRsp group info----------------------------------------");
		    LogApi.i("SA_PUBGROUP", "groupName:" + groupName);
		    LogApi.i("SA_PUBGROUP", "groupNumber:" + groupNumber);
		    LogApi.i("SA_PUBGROUP", "groupUrl:" + groupUrl);
		    LogApi.i("SA_PUBGROUP", "groupId:" + groupId);
		    LogApi.i("SA_PUBGROUP", "description:" + descripton);
		    LogApi.i("SA_PUBGROUP", "creator:" + creator);
		    LogApi.i("SA_PUBGROUP", "creatTime:" +createTime);
		    LogApi.i("SA_PUBGROUP", "bulletin:" + bulletin);
		    LogApi.i("SA_PUBGROUP", "eTag:" + eTag);
		    LogApi.i("SA_PUBGROUP", "permit:" + permit);
		    LogApi.i("SA_PUBGROUP", "state:" + state);
		    LogApi.i("SA_PUBGROUP", "--------------------sciGroupCbQueryGrpRsp group info end----------------------------------------");
		    
            // States 0 and 1 upsert the group and its members. State 2 deletes both. Any other
            // state leaves storage alone, yet the info-changed broadcast still goes out.
            switch(state)
            {
                case 1:
                case 0:
                {
                    PubGroup pubGroup = new PubGroup();
                    pubGroup.setName(groupName);
                    pubGroup.setNumber(groupNumber);
                    pubGroup.setGroupId(groupId);
                    pubGroup.setCreator(creator);
                    pubGroup.setDescription(descripton);
                    pubGroup.setCreateTime(createTime);
                    pubGroup.setBulletin(bulletin);
                    pubGroup.setPermitType(permit);
                    pubGroup.seteTag(eTag);
                    pubGroup.setGroupUrl(groupUrl);
                    
                    // Existence decides between saveGroup and insertGroup, so repeated query
                    // replies for one group update a single row instead of adding copies.
                    boolean isExist = PubGroupTable.getInstance().isGroupExist(groupId);
                    
                    if(isExist)
                    {
                        LogApi.i("SA_PUBGROUP", "sciGroupCbQueryGrpRsp update pubGroup");
                        PubGroupTable.getInstance().saveGroup(pubGroup, groupUrl);
                    }
                    else
                    {
                        LogApi.i("SA_PUBGROUP", "sciGroupCbQueryGrpRsp insert pubGroup");
                        PubGroupTable.getInstance().insertGroup(pubGroup, groupUrl);
                    }

                    // Members in the reply are upserted one by one. Stored members missing from
                    // this reply are not removed here.
                    int membersCount = SciXBuffer.XBufGetFiledIntX(zBufId, 219, 0, 0);
                    LogApi.i("SA_PUBGROUP", "sciGroupCbQueryGrpRsp memberCount" + membersCount);
                    for(int index = 0; index < membersCount; index++)
                    {
                        String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, index, null);
                        boolean isMemberOwner = SciXBuffer.XBufGetFiledBoolX(zBufId, 231, index, false);
                        int status = SciXBuffer.XBufGetFiledIntX(zBufId, 230, index, 0);
                        
                        LogApi.i("SA_PUBGROUP", "memberUri:" + memberUri + " isOwner:" +isMemberOwner + " status:"+ status);
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.setUri(memberUri);
                        memberInfo.setIsOwner(isMemberOwner);
                        memberInfo.setStatus(status);
                        
                        // Display names from tag 220 are kept only when setConfig has enabled
                        // PubGroupDbHelper.withMappingTable. Otherwise the MemberInfo is stored
                        // without one.
                        if(PubGroupDbHelper.withMappingTable){
                            memberInfo.setMyDisplayName(SciXBuffer.XBufGetFiledStrX(zBufId, 220, index, null));
                        }
                        
                        boolean isMemberExist = PubGroupMappingDao.getInstance().isMember(groupId, memberUri);                       
                        if(isMemberExist)
                        {
                            LogApi.i("SA_PUBGROUP", "sciGroupCbQueryGrpRsp update memberInfo");
                            PubGroupMappingDao.getInstance().updateMember(groupId, memberInfo);
                        }
                        else
                        {
                            LogApi.i("SA_PUBGROUP", "sciGroupCbQueryGrpRsp insert memberInfo");
                            PubGroupMappingDao.getInstance().addMember(groupId, memberInfo);
                        }
                                           
                    }

                    break;
                }
        
                case 2:
                {
                    LogApi.i("SA_PUBGROUP", "sciGroupCbQueryGrpRsp EN_GROUP_STATE_DELETE");
                    
                    // Deletes the group row and every member mapping for the group id read from
                    // tag 205.
                    PubGroupTable.getInstance().deleteGroup(groupId);
                    PubGroupMappingDao.getInstance().removeGroup(groupId);

                    break;
                }
            }

			// Carries the state as read, so receivers can tell a deletion (2) from an add or
			// update (0 or 1).
			Intent it = new Intent(EVENT_PUBGROUP_GROUP_INFO_CHANGED);
		    
		    it.putExtra(PARAM_PUBGROUP_GROUP_STATE, state);
		    it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
		    it.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
		    
		    LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
		    
		    LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbQueryGrpFinish");
	        
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbMemberStateChanged(long zBufId) {
			if (0 == zBufId)
            {
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberStateChanged evntId is null");
                return 1;
            }
			
			// Presence changes are broadcast only. Nothing about them is written to the local
			// stores.
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			
			String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
			
			int state = SciXBuffer.XBufGetFiledIntX(zBufId, 232, 0, 0);
			LogApi.i("SA_PUBGROUP", "memberUri:" + memberUri 
                    + " groupId:" +groupId + " state:"+ state);
			
			Intent it = new Intent(EVENT_PUBGROUP_MEMBER_STATE_CHANGED);
            
            it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            it.putExtra(PARAM_PUBGROUP_MEMBER_STATE, state);
            
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
            
            LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbMemberStateChanged");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbMemberLeft(long zBufId) {
			if (0 == zBufId)
            {
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberLeft evntId is null");
                return 1;
            }
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
		    String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
		    String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);

		    LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberLeft groupUri:" +groupId 
                    + " memberUri:" +memberUri + " groupName:"+ groupName);
		    
		    // The mapping entry is removed before the broadcast, so a receiver reading the member
		    // list already sees the member gone.
		    PubGroupMappingDao.getInstance().removeMember(groupId, memberUri);
		    
		    Intent it = new Intent(EVENT_PUBGROUP_MEMBER_LEAVE);
            
            it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
            
            LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbMemberLeft");
            
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}
        
        @Override
        public int sciGroupCbJoinGrpRequestIncoming(long zBufId) {
            if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbJoinGrpRequestIncoming evntId is null");
                return 1;
            }
            
            // Broadcast only. A receiver answers with acceptJoinReq or rejectJoinReq, passing the
            // member URI, group id and URL taken from these extras.
            String groupUrl = SciXBuffer.XBufGetFiledStrX(zBufId, 202, 0, null);
            String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
            String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
            String detailInfo = SciXBuffer.XBufGetFiledStrX(zBufId, 214, 0, null);
            LogApi.i("SA_PUBGROUP", "groupUrl:" +groupUrl 
                        + " groupId:" +groupId + " memberUri:"+ memberUri+ " groupName:"+ groupName+ " detailInfo" + detailInfo);
            
            Intent it = new Intent(EVENT_PUBGROUP_JOIN_INCOMING);
            
            it.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
            it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            it.putExtra(PARAM_PUBGROUP_DETAIL_INFO, detailInfo);
            
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
            
            LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbJoinGrpRequestIncoming");
            return PUBGROUP_RESULT_CODE_ERR_NO;
        }

		@Override
		public int sciGroupCbMemberEntered(long zBufId) {
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberEntered evntId is null");
                return 1;
            }
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
			int status = SciXBuffer.XBufGetFiledIntX(zBufId, 230, 0, 0);
			boolean isOwner = SciXBuffer.XBufGetFiledBoolX(zBufId, 231, 0, false);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberEntered groupId:" + groupId 
                        + " memberUri:" +memberUri + " groupName:"+ groupName);
			
			// Status and owner flag from the event are stored, but only group id, name and member
			// URI are broadcast.
			MemberInfo memberInfo = new MemberInfo();
			memberInfo.setUri(memberUri);
			memberInfo.setStatus(status);
			memberInfo.setIsOwner(isOwner);
			
			// Existence decides between update and insert, so a repeated entry event for one
			// member leaves a single mapping row.
			boolean isMember = PubGroupMappingDao.getInstance().isMember(groupId, memberUri);
            	
            if(true == isMember)
            {
                LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberEntered update member");
            	PubGroupMappingDao.getInstance().updateMember(groupId, memberInfo);
            }
            else
            {
                LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbMemberEntered insert member");
            	PubGroupMappingDao.getInstance().addMember(groupId, memberInfo);
            }  
            
            Intent it = new Intent(EVENT_PUBGROUP_MEMBER_ENTER);
			
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
			it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
			it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
			
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbMemberEntered");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbJoinGrpRsp(long zBufId) {
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbJoinGrpRsp evntId is null");
                return 1;
            }
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			// The opinion is broadcast as read, with no storage change. Members are added locally
			// only when a query reply or member-entered event lists them.
			int opinion = SciXBuffer.XBufGetFiledIntX(zBufId, 217, 0, 0);
            
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbJoinGrpRsp groupName:" +groupName 
                        + " groupId:" +groupId + " opinion:"+ opinion);
			
			Intent it = new Intent(EVENT_PUBGROUP_JOIN_RESULT);
			
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
			it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
			it.putExtra(PARAM_PUBGROUP_OPINION, opinion);
			
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbJoinGrpRsp");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbInviteMemberRsp(long zBufId) {
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbInviteMemberRsp evntId is null");
                return 1;
            }
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
			int opinion = SciXBuffer.XBufGetFiledIntX(zBufId, 217, 0, 0);
			
			// Opinion 1 stores the invitee as an active non-owner member. For example, opinion 2
			// for a member already stored removes that member. Any opinion for an unknown member
			// changes nothing.
			if(1 == opinion){
								
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setUri(memberUri);
				memberInfo.setStatus(0);
				memberInfo.setIsOwner(false);
				
				boolean isMember = PubGroupMappingDao.getInstance().isMember(groupId, memberUri);
				
				if(true == isMember){
					LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbInviteMemberRsp Agree exist update member");
					PubGroupMappingDao.getInstance().updateMember(groupId, memberInfo);
				}else{
					LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbInviteMemberRsp Agree no exist insert member");
                    PubGroupMappingDao.getInstance().addMember(groupId, memberInfo);
				}
			}else if(true == PubGroupMappingDao.getInstance().isMember(groupId, memberUri)){
				LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbInviteMemberRsp reject update member");
				PubGroupMappingDao.getInstance().removeMember(groupId, memberUri);
			}
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbInviteMemberRsp groupId:" +groupId 
                        + " groupName:" +groupName + " memberUri:"+ memberUri + " opinion:"
						+opinion);
			
			Intent it = new Intent(EVENT_PUBGROUP_INVITE_RESULT);
			
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
			it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
			it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
			it.putExtra(PARAM_PUBGROUP_OPINION, opinion);
			
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbInviteMemberRsp");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbGrpInvitationIncoming(long zBufId) {
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbGrpInvitationIncoming evntId is null");
                return 1;
            }
			
			// Broadcast only. Its group URL and id are what acceptInvitation(String, String) and
			// rejectInvitation(String, String) expect.
			String groupUrl = SciXBuffer.XBufGetFiledStrX(zBufId, 202, 0, null);
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			String detailInfo = SciXBuffer.XBufGetFiledStrX(zBufId, 214, 0, null);
			String ownerUri = SciXBuffer.XBufGetFiledStrX(zBufId, 211, 0, null);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbGrpInvitationIncoming groupUrl:" +groupUrl 
                        + " groupId:" +groupId 
						+ " groupName:" +groupName 
						+ " detailInfo:" +detailInfo 
						+ " groupOwner:" +ownerUri);
			
			Intent it = new Intent(EVENT_PUBGROUP_INVITE_INCOMING);
			
			it.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
			it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
			it.putExtra(PARAM_PUBGROUP_DETAIL_INFO, detailInfo);
			it.putExtra(PARAM_PUBGROUP_OWNER_URI, ownerUri);

			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbGrpInvitationIncoming");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbGrpDismissed(long zBufId) {
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbGrpDismissed evntId is null");
                return 1;
            }
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbGrpDismissed groupId:" +groupId 
                        + " groupName" +groupName);
			
			Intent it = new Intent(EVENT_PUBGROUP_GROUP_DISMISSED);
			
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
			it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
			
			// The row and its members are deleted before the broadcast goes out, so a receiver
			// that calls queryGroupInfo gets null.
			PubGroupTable.getInstance().deleteGroup(groupId);
			PubGroupMappingDao.getInstance().removeGroup(groupId);
			
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbGrpDismissed");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}

		@Override
		public int sciGroupCbOwnerTransfered(long zBufId) {
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbOwnerTransfered evntId is null");
                return 1;
            }
			
			// Only broadcast. The stored creator is not changed on this path.
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			
			String ownerUri = SciXBuffer.XBufGetFiledStrX(zBufId, 211, 0, null);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbOwnerTransfered groupId:" +groupId 
                        + " ownerUri:" +ownerUri);
			
			Intent it = new Intent(EVENT_PUBGROUP_OWNER_TRANSFERED);
			
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
			it.putExtra(PARAM_PUBGROUP_OWNER_URI, ownerUri);

			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbOwnerTransfered");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}
		
		
		// Removes the group and all its mappings locally, then broadcasts under
		// EVENT_PUBGROUP_SELF_DELETED. The value read from tag 205 serves as the group id for
		// both.
		public int sciGroupCbSelfDeleted(long zBufId){
			if (0 == zBufId)
            {
                LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbSelfDeleted evntId is null");
                return 1;
            }
			
			String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbSelfDeleted groupUri" +groupUri 
                        + " groupName:" + groupName);
			PubGroupTable.getInstance().deleteGroup(groupUri);
			PubGroupMappingDao.getInstance().removeGroup(groupUri);
			
			Intent it = new Intent(EVENT_PUBGROUP_SELF_DELETED);
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupUri);
			it.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
			
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbSelfDeleted");

			return PUBGROUP_RESULT_CODE_ERR_NO;
		}
		
		
		public int sciGroupCbMbNameChangeRsp(long zBufId){
			if (0 == zBufId)
			{
				LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbMbNameChangeRsp evntId is null");
				return 1;
			}
			
			// The tag-205 value is used as the group key for the mapping lookup and the broadcast
			// id. The tag-204 value, named groupId here, is only logged.
			String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId, 205, 0, null);
			
			String groupName = SciXBuffer.XBufGetFiledStrX(zBufId, 206, 0, null);
			
			String groupUrl = SciXBuffer.XBufGetFiledStrX(zBufId, 202, 0, null);
			
			String groupId = SciXBuffer.XBufGetFiledStrX(zBufId, 204, 0, null);
			
			String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, 0, null);
			
			String memberDisplayName = SciXBuffer.XBufGetFiledStrX(zBufId, 220, 0, null);
			LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbMbNameChangeRsp groupUri" +groupUri 
                        + " groupName:" + groupName + " groupUrl:" +groupUrl + " groupId:" +groupId + " memberUri:" +memberUri + " memberName:" +memberDisplayName);
			
			// Loads the stored member, changes only the display name read from tag 220 and writes
			// the whole entry back, keeping status and owner flag.
			MemberInfo member  = PubGroupMappingDao.getInstance().getMemberInfo(groupUri, memberUri);
			member.setMyDisplayName(memberDisplayName);
			PubGroupMappingDao.getInstance().updateMember(groupUri, member);
			
			Intent it = new Intent(EVENT_PUBGROUP_DISPLAY_NAME_CHANGE);
			it.putExtra(PARAM_PUBGROUP_GROUP_ID, groupUri);
			it.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
			it.putExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME, memberDisplayName);
			
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
			
			LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbMbNameChangeRsp");
			
			return PUBGROUP_RESULT_CODE_ERR_NO;
		}
		
		public int sciGroupCbCreateGrpWithMemberRsp(long zBufId){
	        if (0 == zBufId)
            {
	            LogApi.e("SA_PUBGROUP", "PubGroupApi sciGroupCbCreateGrpWithMemberRsp EvntId is null");
                return 1;
            }
	        
	        long resultCode = SciXBuffer.XBufGetFiledLongX(zBufId,  103, 0, 0);
	        
	        String groupUri = SciXBuffer.XBufGetFiledStrX(zBufId,  202, 0, null);
	        
	        long cookie = SciXBuffer.XBufGetFiledLongX(zBufId,  100, 0, 0);
	        LogApi.i("SA_PUBGROUP", "PubGroupApi sciGroupCbCreateGrpWithMemberRsp resultCode:" +resultCode);
	        
	        List<MemberAddFailResult> memberAddFailResults = null;
	        // The fail list is built only on success. Each entry pairs the URI under tag 221 with
	        // the failure text under tag 214 at the same index, so success with no failures sends
	        // an empty list.
	        if(resultCode == 0){
	        	memberAddFailResults = new ArrayList<MemberAddFailResult>();
	        	
	        	int membersCount = SciXBuffer.XBufGetFiledIntX(zBufId, 219, 0, 0);
                LogApi.i("SA_PUBGROUP", "sciGroupCbCreateGrpWithMemberRsp memberCount" + membersCount);
                for(int index = 0; index < membersCount; index++)
                {
                    String memberUri = SciXBuffer.XBufGetFiledStrX(zBufId, 221, index, null);
                    String failInfo = SciXBuffer.XBufGetFiledStrX(zBufId, 214, index, null);
                    LogApi.i("SA_PUBGROUP", "memberUri:" + memberUri + " failInfo:" +failInfo);
                    
                    MemberAddFailResult memberAddFailResult = new MemberAddFailResult();
                    memberAddFailResult.setUri(memberUri);
                    memberAddFailResult.setFailInfo(failInfo);
                    memberAddFailResults.add(memberAddFailResult);
                }                    
	        }
	        
	        // Like plain creation, the broadcast identifies the new group by URL, not by id, and
	        // nothing is written to the local table here.
	        Intent it = new Intent(EVENT_PUBGROUP_CREATE_GROUP_WITH_MEMBER_RSP);
	        
	        it.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
	        it.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUri);
	        it.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
	        
	        if(memberAddFailResults != null){
	        	it.putExtra(PARAM_PUBGROUP_ADD_MEMBER_FAIL_ARRAY, (Serializable) memberAddFailResults);
	        }
	        
	        LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
	        
	        LogApi.i("SA_PUBGROUP", "PubGroupApi sent sciGroupCbCreateGrpWithMemberRsp");
	        
	        return 0;
	    }
	};
}
