/*
 * Orders contacts for display. When both are phone entries they compare by getsIndex. Otherwise,
 * contacts that both have a highlight index list compare by its first element and then prefer the
 * shorter name. Contacts that both lack a list compare by getsIndex, and a contact without a list
 * sorts before one with a list.
 */
package com.huawei.rcs.utils;

import com.huawei.rcs.contact.ContactsInfo;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class ComparatorUtil implements Comparator<ContactsInfo>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(ContactsInfo contact_1, ContactsInfo contact_2) {
        List<Integer> indexInfo_1 = contact_1.getHlIndex();
        List<Integer> indexInfo_2 = contact_2.getHlIndex();
        
        // The phone check comes first, so two phone entries never reach the highlight-list
        // comparison.
        if (contact_1.isPhone() && contact_2.isPhone()) {
            if (contact_1.getsIndex() < contact_2.getsIndex()) {
                return -1;
            } else if (contact_1.getsIndex() > contact_2.getsIndex()) {
                return 1;
            } else {
                return 0;
            }
        }

        if (null != indexInfo_1 && null != indexInfo_2) {
            // Only element 0 is compared, so each list that is present must be non-empty.
            if (indexInfo_1.get(0).intValue() < indexInfo_2.get(0).intValue()) {
                return -1;
            } else if (indexInfo_1.get(0).intValue() > indexInfo_2.get(0).intValue()) {
                return 1;
            } else {
                // Tie on first highlight index: the shorter name wins. For example, names of
                // length 3 and 5 give -1.
                if (contact_1.getName_info().length() < contact_2.getName_info().length()) {
                    return -1;
                } else if (contact_1.getName_info().length() > contact_2.getName_info().length()){
                    return 1;
                }
                return 0;
            }
        } else if (null == indexInfo_1 && null == indexInfo_2) {
            if (contact_1.getsIndex() < contact_2.getsIndex()) {
                return -1;
            } else if (contact_1.getsIndex() > contact_2.getsIndex()) {
                return 1;
            } else {
                return 0;
            }
        } else if (null != indexInfo_1 && null == indexInfo_2){
            // A contact with a list sorts after one without; the else branch below is the mirror
            // case.
            return 1;
        } else {
            return -1;
        }
	}

}
