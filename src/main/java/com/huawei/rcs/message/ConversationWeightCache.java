/*
 * Caches integer weights per conversation id in two maps, one for type 0 and one for every other
 * type, stored through AccountPrefs as JSON arrays of conversationId/weight objects. Each public
 * method goes through getWeightMap, which loads both maps and the shared counter on first use.
 * Adding an id gives it the next counter value, and each change rewrites that type's array plus
 * the counter.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationWeightCache
{
    private static Logger logger =
            Logger.getLogger(ConversationWeightCache.class.getSimpleName());
    
    private static HashMap<Long, Integer> singleWeights;
    private static HashMap<Long, Integer> groupWeights;
    
    /**
     * Shared by both maps, so a later addition of either type gets a larger weight; removals never
     * lower it.
     */
    private static int currentWeight;
    
    public static Set<Long> getConversationIds(int type)
    {
        return getWeightMap(type).keySet();
    }
    
    /**
     * Returns -1 for an absent id, which toggleWeight uses as its presence test, so a stored
     * weight of -1 also reads as absent.
     */
    public static Integer getWeight(int type, long conversationId)
    {
        Integer weight = getWeightMap(type).get(conversationId);
        return (weight == null) ? -1 : weight;
    }
    
    /**
     * With currentWeight at 5, toggling an absent id stores weight 6 and saves counter 6; toggling
     * it again removes the entry and the counter stays 6.
     */
    public static void toggleWeight(int type, long conversationId)
    {
        HashMap<Long, Integer> weightMap = getWeightMap(type);
        boolean isAdd = (getWeight(type, conversationId) == -1);
        
        if (isAdd)
        {
            weightMap.put(conversationId, ++currentWeight);
        }
        else
        {
            weightMap.remove(conversationId);
        }
        
        saveData2(type);
    }
    
    public static void removeWeight(int type, long conversationId)
    {
        // Persists only when an entry was removed, so an unknown id writes nothing.
        Integer weight = getWeightMap(type).remove(conversationId);
        if (null != weight)
        {
            saveData2(type);
        }
    }
    
    // type 0 selects single chats, any other value group chats
    private static HashMap<Long, Integer> getWeightMap(int type)
    {
        loadData();
        return (type == 0) ? singleWeights : groupWeights;
    }
    
    private static void loadData()
    {
        if (null != singleWeights)
        {
            return ;
        }
        
        String singleData = AccountPrefs.loadWeightsJson(0);
        String groupData =  AccountPrefs.loadWeightsJson(1);
        currentWeight = AccountPrefs.loadCurrentWeight();

        logger.debug("initData() CURRENT_WEIGHT:" + currentWeight
                    + ", singleTopData:" + singleData
                    + ",groupTopData:" + groupData);
        
        singleWeights = new HashMap<Long, Integer>();
        groupWeights = new HashMap<Long, Integer>();
        
        if (!TextUtils.isEmpty(singleData))
        {
            singleWeights = parseWeights(singleData);
        }
    
        if (!TextUtils.isEmpty(groupData))
        {
            groupWeights = parseWeights(groupData);
        }
    }
    
    private static HashMap<Long, Integer> parseWeights(String data)
    {
        HashMap<Long, Integer> weights = new HashMap<Long, Integer>();
        
        try
        {
            JSONArray array = new JSONArray(data);
            // Walks from last to first and skips ids already seen, so for a repeated id the later
            // entry wins; a missing id (defaulting to -1) or a negative id is dropped, and a
            // missing weight becomes 0.
            for (int index = array.length() - 1; index >= 0; index--)
            {
                JSONObject jsonObject = array.getJSONObject(index);
                long conversationId = jsonObject.optLong("conversationId", -1);
                int weight = jsonObject.optInt("weight");
                
                if(conversationId < 0 || weights.containsKey(conversationId))
                {
                    continue;
                }
                
                weights.put(conversationId, weight);
            }
        }
        catch (JSONException e)
        {
            // Entries collected before the error, which come from the end of the array, are still
            // returned.
            logger.error("parse() error data:" + data, e);
        }
        
        return weights;
    }
    
    private static void saveData2(int type)
    {
        HashMap<Long, Integer> weightMap = (type == 0) ? singleWeights : groupWeights;
        
        Set<Map.Entry<Long, Integer>> entrySet = weightMap.entrySet();
        JSONArray array = new JSONArray();
        
        for (Map.Entry<Long, Integer> entry : entrySet)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("conversationId", entry.getKey());
                jsonObject.put("weight", entry.getValue());
                array.put(jsonObject);
            }
            catch (JSONException e)
            {
                logger.error("saveData() error key:" + entry.getKey() +
                        ", value:" + entry.getValue(), e);
            }
        }
        
        // The whole array replaces the stored string for this type; an entry that failed to
        // serialize is only logged and left out.
        AccountPrefs.saveWeightsJson(type, array.toString());
        AccountPrefs.saveCurrentWeight(currentWeight);
    }
}
