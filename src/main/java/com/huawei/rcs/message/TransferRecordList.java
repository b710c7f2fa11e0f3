/*
 * Keeps a list of records, each holding a type, timestamp, address and body, for one session id.
 * All list access is synchronized on the instance, and readers get a copy.
 */
package com.huawei.rcs.message;

import java.util.ArrayList;
import java.util.List;

public class TransferRecordList {
    private long sessionId;
    
    public static class TransferRecord {
        int type;
        long timestamp;
        String address;
        String body;
        
        /**
         * Plain value holder whose package-private fields are set only here.
         */
        public TransferRecord(int type, long timesStamp, String address, String body){
            this.type = type;
            this.timestamp = timesStamp;
            this.address = address;
            this.body = body;
        }
        
        /**
         * The int type is widened to long on return.
         */
        public long getType(){
            return this.type;
        }
        
        public long getTimestamp(){
            return this.timestamp;
        }
        
        public String getAddress(){
            return this.address;
        }
        
        public String getBody(){
            return this.body;
        }
    }
    
    private List<TransferRecord> records = new ArrayList<TransferRecordList.TransferRecord>();
    
    public TransferRecordList(long sessionId){
        this.sessionId = sessionId;
    }
    
    public synchronized void addRecord(int type, long timesStamp, String address, String body){
        TransferRecord record = new TransferRecord(type, timesStamp, address, body);
        records.add(record);
    }
    
    /**
     * Returns a snapshot copy, so callers can iterate it without holding the lock while records
     * are added or cleared at the same time.
     */
    public synchronized List<TransferRecord> getRecords(){
        return new ArrayList<TransferRecord>(this.records);
    }
    
    public synchronized void clearRecords(){
        this.records.clear();
    }
}
