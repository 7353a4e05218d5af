/*
 * Builds JSONArrays of flat JSONObjects from parallel String arrays, one object per index, for cab
 * categories, cab types and available cabs. Every put goes through getJsonObject, which logs a
 * JSONException instead of throwing it, so a key that fails is simply absent from its object.
 */
package evredor.app.jiyataxicustomer.Home;

import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

    /***
     * Get Cab Main Categories.
     * @param cids
     * @param names
     * @param images
     * @return
     */
    public static JSONArray getCabMainCategories(String[] cids, String[] names, String[] images) {

        JSONArray ja = new JSONArray();
        JSONObject J;

        // The arrays are parallel and the count comes from cids. If names or images are shorter
        // than cids, this throws ArrayIndexOutOfBoundsException, and extra entries are ignored. An
        // empty cids gives an empty array.
        for (int i=0; i<cids.length; i++) {

            J = new JSONObject();
            getJsonObject(J, Params.category_id, cids[i]);
            getJsonObject(J, Params.category_name, names[i]);
            getJsonObject(J, Params.category_url, images[i]);
            ja.put(J);
        }

        return ja;

    }

    /***
     * Get Cab Types.
     * @param tIDs
     * @param names
     * @param cIds
     * @param images
     * @return
     */
    public static JSONArray getCabTypes(String[] tIDs, String[] names, String[] cIds, String[] images) {

        JSONArray ja = new JSONArray();
        JSONObject J;

        for (int i=0; i<tIDs.length; i++) {

            J = new JSONObject();
            getJsonObject(J, Params.cab_cid, cIds[i]);
            getJsonObject(J, Params.type_id, tIDs[i]);
            getJsonObject(J, Params.type_name, names[i]);
            getJsonObject(J, Params.type_url, images[i]);
            ja.put(J);
        }

        return ja;

    }

    /***
     * Get available cabs.
     * @param typeIDs
     * @param ids
     * @param names
     * @return
     */
    public static JSONArray getAvailableCabs(String[] typeIDs,
                                             String[] ids,
                                             String[] names) {
        JSONArray ja = new JSONArray();
        JSONObject J;

        // Unlike the other builders, the count is taken from ids rather than the first parameter,
        // so typeIDs must be at least as long as ids.
        for (int i=0; i<ids.length; i++) {

            J = new JSONObject();
            getJsonObject(J, Params.type_id, typeIDs[i]);
            getJsonObject(J, Params.cab_id, ids[i]);
            getJsonObject(J, Params.cab_name, names[i]);
            ja.put(J);
        }

        return ja;
    }

    /* Create Json Object from given data. */
    public static JSONObject getJsonObject(JSONObject j, String key, String val) {
        try {
            j.put(key, val);
        } catch (JSONException e) {
            Objs.alerts.makeLog("Error", e.getMessage());
        }
        return j;
    }


}
