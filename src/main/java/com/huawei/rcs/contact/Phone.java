package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCfg;

import java.io.Serializable;

public class Phone implements Serializable{

    /**the phone's id, is different than the local contact's phone id*/
    private long id;
    /**the phone's contact id*/
    private long contactId;
    /**the phone's number from system phone book*/
    private String number;
    /** the phone's type in system phone book*/ 
    private int type;
    /** the phone's display name from system phone book*/ 
    private String displayname;

    //the following for rcs use
    /** the phone's nick name */
    private String nickName;
    //the contact's local phone sort key
    private String sortkey;
    //this phone's photo id
    private long photoid;
    //this phone's rcs status
    private int status;
    //this phone's rcs status meaning if remote addr is offline
    private int realStatus;
    /**
     * Starts at 0xFF, like status and rcsType.
     */
    private int serviceStatus;
    //The contact's RCS Type
    private int rcsType;
    //to store this phone presence info
    private Presence presence;
    //This is a local capability cache, used for when some interface received a new one.
    private Capability capability;
    //如果有搜索匹配信息，则该值不为null
    //if there is matched info,it is not null,to show the searching result
    private SearchMatchInfo searchMatchInfo;
    
    /**
     * status, serviceStatus and rcsType start at 0xFF. With rcsType 0xFF, isRcsUser returns false
     * until setRCSType runs. id, contactId, photoid and realStatus start at 0.
     */
    public Phone(String number) {
        this.number = number;
        this.displayname = "";
        this.presence = null;
        this.capability = null;
        this.status = 0xFF;
        this.serviceStatus = 0xFF;
        this.rcsType = 0xFF;
    }

    /**
     * Returns the phone ID.
     * @return the phone ID
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the phone ID.
     * @param id phone ID
     */
    protected void setId(long id) {
        this.id = id;
    }

    /**
     * get contact's id in local ContactProvider database.
     * @return the contact's id
     * @category local contact
     */
    public long getContactId() {
        return contactId;
    }

    /**
     * Set the associated contact's id
     *
     * @param contactId the contact's id
     */
    protected void setContactId(long contactId) {
        this.contactId = contactId;
    }
    
    /**
     * Returns the contact nick name.
     * @return the nick name
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * set contact nick name.
     * @param nickName the nick name
     */ 
    protected void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    /**
     * Returns the contact phone number.
     * @return the phone number
     */
    public String getNumber() {
        return number;
    }
    /**
     * set Phone number
     * @param number phone number
     */
    public void setNumber(String number){
        this.number = number;
    }
    
    /**
     * Returns JID the contact phone .
     * @return uri
     */
    public String getUri() {
        // Spaces and dashes are removed before conversion, so "138-0013 8000" becomes
        // "13800138000" first. A null number throws NullPointerException.
        String prefix = number.replaceAll(" ", "");
        prefix = prefix.replaceAll("-", "");
        String uri;
        uri = SciCfg.adjustNumberToUriX(prefix);
        return uri;
    }
    
    /**
     * Returns the contact phone type.
     * @return the phone type
     */
    public int getType() {
        return type;
    }

    /**
     * set the contact phone type.
     * @param type phone type
     */  
    protected void setType(int type) {
        this.type = type;
    }
    
    /**
     * Returns the phone sort key.
     * @return the phone sort key
     */
    public String getSortkey() {
        return sortkey;
    }

    /**
     * set the contact phone sortkey
     */
    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    /**
     * Returns the phone photo ID.
     * @return the phone photo Id
     */
    public long getPhotoid() {
        return photoid;
    }

    /**
     * set the phone photo id.
     * @param id phone photo Id
     */
    protected void setPhotoid(long id) {
        this.photoid = id;
    }
    
    protected void setStatus(int status){
        this.status = status;
    }
    
    protected void setRealStatus(int status){
        this.realStatus = status;
    }
    
    protected void setServiceStatus(int status){
        this.serviceStatus = status;
    }
    
    /**
     * get the contact RCS type.
     * @return the RCS type, this info gets from local ContactProvider database.
     */
    public int getRCSType() {
        return rcsType;
    }

    /**
     * set the contact RCS Type
     * @param type RCS type
     */  
    protected void setRCSType(int type) {
        this.rcsType = type;
    }
    
    /**
     * get the contact presence info.
     * @return the contact presence info
     * @see Presence
     */    
    public Presence getPresence() {
        return this.presence;
    }
    
    protected void setPres(Presence pres) {
        this.presence = pres;
    }
    
    /**
     * check whether the contact is RCS user.
     * @return true if the RCS type is 0 or 1
     */
    public boolean isRcsUser() {
        // Only 0 and 1 count as RCS. The initial 0xFF and every other value return false.
        if(rcsType == 0
                || rcsType == 1){
            return true;
        }
        return false;
    }
    
    /**
     * get the contact's status value.
     * @return refer to coreStatus in SCI.
     */    
    public int getStatus() {
        return status;
    }

    /**
     * get the contact's status meaning for remote addr .
     * @return return the contact's state.
     */  
    public int getRealStatus() {
        return realStatus;
    }

    /**
     * get the service status.
     * @return service status
     */
    public int getServiceStatus() {
        return serviceStatus;
    }
    
    /**
     * Get the contact's photo from system address book.
     * @return the phone photo
     */
    public Bitmap getPhoto(Context context) {
        // The photo is looked up by contactId only. photoid is not used.
        return ContactManager.getInstance().getPhoto(contactId);
    }

    /**
     * check whether the contact number is RCS user.
     * @return always 0.
     */
    public int checkRcsUser(Context context) {
        // Always returns 0, whatever happens to the capability request.
        CapabilityApi.getInstance(context).requestCapabilities(this.number);
        return 0;
    }    
    
    /**
     * query capability.
     * @return always 0.
     */
    public int queryCapability(Context context) {
        // Always returns 0, whatever happens to the option query.
        CapabilityApi.getInstance(context).optionQuery(this.number);
        return 0;
    }    
    
    /**
     * Set user data.
     * @param key
     * @param value if value is null, remove the key value pair
     * @return 0 on success, 1 if presence info or key is null
     */
    public int setUserData(Context context, String key, Object value) {
        // The presence key is the number formatted by phoneNumFomat, then reduced by getOnlyUri.
        // getUserData, addBuddy, rmvBuddy and refuseBuddy build the key in the same two steps.
        String normalizedNumber = SysApi.PhoneUtils.phoneNumFomat(this.number);
        String jidNumber = SysApi.PhoneUtils.getOnlyUri(normalizedNumber);
        PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(jidNumber);
        // Returns 1 when CapabilityApi holds no presence entry for this number, or when key is
        // null. A null value removes the key instead of storing it.
        if (presInfo == null || key == null) {
            LogApi.d("Contact_Phone", "setUserData presInfo or key is null.");
            return 1;
        } else {
            if (value != null) {
                // Changes the PresenceInfo2 held in CapabilityApi's map. Any other Phone with the
                // same number reads the same extras.
                presInfo.extras.put(key, value);
            } else {
                presInfo.extras.remove(key);
            }
        }
        return 0;
    }

    /**
     * Get user data.
     * @param key
     * @return Object
     */
    public Object getUserData(Context context, String key) {
        String normalizedNumber = SysApi.PhoneUtils.phoneNumFomat(this.number);
        String jidNumber = SysApi.PhoneUtils.getOnlyUri(normalizedNumber);
        PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(jidNumber);
        if (presInfo == null || key == null) {
            LogApi.d("Contact_Phone", "getUserData presInfo or key is null.");
            return null;
        } else {
            return presInfo.extras.get(key);
        }
    }
    
    /**
     * Set contact note name.
     * @param noteName note name
     * @param context context
     * @return the result code from CapabilityApi.
     */
    public int setNoteName(Context context, String noteName) {
        return CapabilityApi.getInstance(context).setNoteName(this.number, noteName);
    }
    
    /**
     * Add the contact to buddy list, include local handle and send the request to server.
     * @return 0 if already a buddy, otherwise the result code from CapabilityApi.
     */    
    public int addBuddy(Context context) {
        // The relation comes from this phone's presence if it is set, else from CapabilityApi's
        // cache. It stays 0 if neither has an entry.
        int friendRelation = 0;
        if (this.presence != null) {
            friendRelation = presence.getFriendRelation();
        } else {
            String normalizedNumber = SysApi.PhoneUtils.phoneNumFomat(this.number);
            String jidNumber = SysApi.PhoneUtils.getOnlyUri(normalizedNumber);
            PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(jidNumber);
            if (presInfo != null) {
                friendRelation = presInfo.friendRelation;
            } 
        }
        // Relations 1 and 2 return 0 without a request. Any other value, including 3, sends an add
        // request.
        LogApi.i("Contact_Phone", "addBuddy iFriendRelation : " + friendRelation);
        // the buddy has already been added, so there is no more operation
        if (1 == friendRelation 
                || 2 == friendRelation) {
            return 0;
            // the Refused buddy need to re-add
        } else {
            if (this.presence != null) {
                // The local relation becomes 1 before the server result is known. It stays 1 even
                // if addBuddy returns an error code.
                presence.setFriendRelation(1);
            }
            return CapabilityApi.getInstance(context).addBuddy(this.number);
        }
    }
    
    /**
     * remove the contact from BuddyList
     * @return 0 if not a buddy, otherwise the result code from CapabilityApi.
     */  
    public int rmvBuddy(Context context) {
        // Same lookup as addBuddy: local presence first, then CapabilityApi's cache, otherwise 0.
        int friendRelation = 0;
        if (this.presence != null) {
            friendRelation = presence.getFriendRelation();
        } else {
            String normalizedNumber = SysApi.PhoneUtils.phoneNumFomat(this.number);
            String jidNumber = SysApi.PhoneUtils.getOnlyUri(normalizedNumber);
            PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(jidNumber);
            if (presInfo != null) {
                friendRelation = presInfo.friendRelation;
            }
        }
        // the Remove Buddy need to remove from contact list
        if (1 == friendRelation
                || 2 == friendRelation) {
            if (this.presence != null) {
                // The local relation is reset to 0 before the server result is known.
                presence.setFriendRelation(0);
            } 
            return CapabilityApi.getInstance(context).rmvBuddy(this.number);
            // tip buddy already removed,so there is no more operation
        } else {
            return 0;
        }
    }    

    /**
     * refuse the contact's buddy request.
     * @return 0 if no request is waiting, otherwise the result code from CapabilityApi.
     */
    public int refuseBuddy(Context context) {
        // Only relation 3 sends a refusal. The local presence relation is not changed here.
        int friendRelation = 0;
        if (this.presence != null) {
            friendRelation = presence.getFriendRelation();
        } else {
            String normalizedNumber = SysApi.PhoneUtils.phoneNumFomat(this.number);
            String jidNumber = SysApi.PhoneUtils.getOnlyUri(normalizedNumber);
            PresenceInfo2 presInfo = CapabilityApi.getInstance(context).getPres().get(jidNumber);
            if (presInfo != null) {
                friendRelation = presInfo.friendRelation;
            }
        }
        //Refuse Buddy need to remove from AddBuddyWaiting list
        if (3 == friendRelation) {
            return CapabilityApi.getInstance(context).refuseBuddy(this.number);
        } else {
            return 0;
        }
    }
    
    /**
     * get this phone's presence rules.
     * @param uri
     * @return the result code from CapabilityApi.
     */
    public int getPresenceRules(Context context, String uri) {
        // The uri is passed through as given; it is not derived from this phone's number.
        return CapabilityApi.getInstance(context).getPresenceRules(uri);
    }
    
    /**
     * modify this phone's presence rules
     * @param attrFlg
     * @param uri
     * @param actPrivilege
     * @return the result code from CapabilityApi.
     */
    public int putPresenceRules(Context context, long attrFlg, String uri, int actPrivilege) {
        // attrFlg, uri and actPrivilege go to CapabilityApi unchanged. This phone's number is not
        // used.
        return CapabilityApi.getInstance(context).putPresenceRules(attrFlg, uri, actPrivilege);
    }
    
    /**
     * remove this phone's presence rules
     * @param attrFlg
     * @param uri
     * @return the result code from CapabilityApi.
     */
    public int delPresenceRules(Context context, long attrFlg, String uri) {
        return CapabilityApi.getInstance(context).delPresenceRules(attrFlg, uri);
    }
    
    /**
     * Returns contact capability by a phone.
     * @return the capability of the contact
     * @see Capability
     */
    public Capability getCapability() {
        // Null until setCapability is called.
        return capability;
    }

    protected void setCapability(Capability capability) {
        this.capability = capability;
    }
    
	
    /**
     * Returns the phone display Name.
     * @return the phone display name
     * @category local contact
     */
    public String getDisplayname() {
        return displayname;
    }

    /**
     * set the contact phone displayname
     */
    protected void setDisplayname(String displayname) {
        this.displayname = displayname;
    }
	
    protected void setSearchMatchInfo(SearchMatchInfo info) {
        this.searchMatchInfo = info;       
    }
	
    /**
     * Returns the phone Match content Begin.
     * @return the phone Match content Begin
     * @category local contact
     */
    public int getSearchMatchBegin() {
        // Returns 0 when there is no match info, which looks the same as a match starting at
        // position 0.
        if (this.searchMatchInfo == null) {
            return 0;
        }
        return searchMatchInfo.getBegin();
    }

    /**
     * Returns the phone Match content End.
     * @return the phone Match content End
     * @category local contact
     */
    public int getSearchMatchEnd() {
        if (this.searchMatchInfo == null) {
            return 0;
        }
        return searchMatchInfo.getEnd();
    }
	
    /**
     * Returns the phone MatchContent.
     * @return the phone MatchContent
     * @category local contact
     */
    public String getSearchMatchContent() {
        // Returns an empty string rather than null when there is no match info.
        if (this.searchMatchInfo == null) {
            return "";
        }
        return searchMatchInfo.getContent();
    }
}
